/*
 * Implements FileAccess on the Siemens FileConnection class by delegating each call to a single
 * connection that the constructor opens through Connector.
 */
package unnamed;

import com.siemens.mp.io.file.FileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

public final class SiemensFileAccess extends FileAccess {
    /**
     * Shared by every method below and set only in the constructor, so it stays fixed for the life
     * of the object.
     */
    private FileConnection connection;

    public SiemensFileAccess(String path) throws IOException {
        super(path);
        // With an empty path no connection is opened and connection stays null, so every later
        // method throws NullPointerException.
        if (super.path.length() > 0)
            connection = (FileConnection) Connector.open(super.path);
    }

    public final boolean exists() {
        return connection.exists();
    }

    public final void delete() throws IOException {
        connection.delete();
    }

    public final void create() throws IOException {
        connection.create();
    }

    public final void rename(String newName) throws IOException {
        connection.rename(newName);
    }

    public final void close() throws IOException {
        connection.close();
    }

    public final InputStream openInputStream() throws IOException {
        return connection.openInputStream();
    }

    public final OutputStream openOutputStream() throws IOException {
        return connection.openOutputStream();
    }

    public final Enumeration list(String filter, boolean includeHidden) throws IOException {
        // The includeHidden argument is ignored and true is always passed, so hidden entries are
        // listed too.
        return connection.list(filter, true);
    }

    public final long fileSize() throws IOException {
        return connection.fileSize();
    }
}
