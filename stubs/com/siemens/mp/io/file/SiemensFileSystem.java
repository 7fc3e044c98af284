package com.siemens.mp.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Stand-in for a Siemens phone's file system: a MicroEmulator extension (given with
 * --impl com.siemens.mp.io.file.SiemensFileSystem) that registers the "file" connector, whose
 * connections are FileConnections over the java.io.Files under FileSystemRegistry's folder.
 */
public final class SiemensFileSystem extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("file", this);
    }

    public void notifyMIDletStart() {}

    public void notifyMIDletDestroyed() {}

    /** Opens "file:///c/dir/name" as the file c/dir/name under the registry's folder. */
    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (!name.startsWith("file:///")) throw new IOException("Invalid URL " + name);
        return new FileImpl(new File(FileSystemRegistry.base(), name.substring(8)));
    }

    private static final class FileImpl implements FileConnection {
        private final File file;

        FileImpl(File file) {
            this.file = file;
        }

        public boolean exists() {
            return file.exists();
        }

        public void delete() throws IOException {
            if (!file.delete()) throw new IOException("Cannot delete " + file);
        }

        public void create() throws IOException {
            if (!file.createNewFile()) throw new IOException("Cannot create " + file);
        }

        public void rename(String newName) throws IOException {
            if (!file.renameTo(new File(file.getParentFile(), newName)))
                throw new IOException("Cannot rename " + file);
        }

        public void close() {}

        public InputStream openInputStream() throws IOException {
            return new FileInputStream(file);
        }

        public OutputStream openOutputStream() throws IOException {
            return new FileOutputStream(file);
        }

        /** Folders end with "/"; the filter is "*" or a name, hidden files are listed too. */
        public Enumeration list(String filter, boolean includeHidden) throws IOException {
            File[] files = file.listFiles();
            if (files == null) throw new IOException("Not a folder: " + file);
            Vector names = new Vector();
            for (int i = 0; i < files.length; i++)
                if (filter.equals("*") || filter.equals(files[i].getName()))
                    names.addElement(files[i].getName() + (files[i].isDirectory() ? "/" : ""));
            return names.elements();
        }

        public long fileSize() throws IOException {
            if (!file.isFile()) throw new IOException("Not a file: " + file);
            return file.length();
        }
    }
}
