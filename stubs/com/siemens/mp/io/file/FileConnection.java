package com.siemens.mp.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

/**
 * Stand-in for the Siemens phones' file connection: only the members that
 * unnamed.SiemensFileAccess calls. SiemensFileSystem opens it over java.io.File.
 */
public interface FileConnection extends Connection {
    boolean exists();
    void delete() throws IOException;
    void create() throws IOException;
    void rename(String newName) throws IOException;
    InputStream openInputStream() throws IOException;
    OutputStream openOutputStream() throws IOException;
    Enumeration list(String filter, boolean includeHidden) throws IOException;
    long fileSize() throws IOException;
}
