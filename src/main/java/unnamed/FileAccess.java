/*
 * Chooses a file-system backend at run time and hides it behind one abstract interface. detectApi
 * probes for the JSR-75 FileConnection class, then the Siemens one, and stores the result in the
 * shared static apiLevel. open and listRoots read that level to pick Jsr75FileAccess,
 * SiemensFileAccess or the matching FileSystemRegistry. apiLevel starts at 0, so detectApi has to
 * run first or both of them fail.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public abstract class FileAccess {
    public String path;
    // 0 = no file API, 1 = JSR-75, 2 = Siemens
    public static int apiLevel = 0;

    public static FileAccess open(String path)
            throws IOException {

        // Any level other than 0 and 2, including 1, falls through to the JSR-75 backend.
        if(apiLevel == 0)
            throw new IOException();
        else if(apiLevel == 2)
            return new SiemensFileAccess(path);
        return new Jsr75FileAccess(path);
    }

    public FileAccess(String path) {
        this.path = path;
    }

    abstract public boolean exists();
    abstract public void delete() throws IOException;
    abstract public void create() throws IOException;
    abstract public void rename(String newName) throws IOException;
    abstract public void close() throws IOException;

    abstract public InputStream openInputStream() throws IOException;
    abstract public OutputStream openOutputStream() throws IOException;

    abstract public long fileSize() throws IOException;

    public static Enumeration listRoots() {
        try{
            if(apiLevel == 0)
                throw new IOException();
            else if(apiLevel == 2)
                return com.siemens.mp.io.file.FileSystemRegistry.listRoots();
            else
                return javax.microedition.io.file.FileSystemRegistry.listRoots();
	} catch(Throwable e) {
          // Every failure, including the IOException raised for level 0, leaves as an unchecked
          // throw even though no exception is declared.
          throw sneakyRethrow(e);
        }
    }

    abstract public Enumeration list(String str, boolean b) throws IOException;

    public static void detectApi() {
        apiLevel = 0;
        try {
            // JSR-75 is tried first, so it wins when both classes are present.
            Class c = Class.forName("javax.microedition.io.file.FileConnection");
            if(c != null) {
                apiLevel = 1;
                return;
            }
        } catch (ClassNotFoundException e) {
        }

        try {
            Class c = Class.forName("com.siemens.mp.io.file.FileConnection");
            if(c != null) {
                apiLevel = 2;
                return;
            }
        } catch (ClassNotFoundException e) {
        }
    }

	/**
	 * The cast to T is erased, so the original Throwable is thrown unchanged; the RuntimeException
	 * return type only lets callers write throw so the compiler sees the path end.
	 */
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
