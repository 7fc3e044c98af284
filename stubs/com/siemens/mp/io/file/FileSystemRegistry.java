package com.siemens.mp.io.file;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the Siemens phones' file-system registry: the roots are the folders under
 * <user.home>/.microemulator/filesystem/, named "c/", "e/" and so on.
 */
public final class FileSystemRegistry {

    private FileSystemRegistry() {}

    static File base() {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem");
    }

    public static Enumeration listRoots() {
        Vector roots = new Vector();
        File[] files = base().listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            if (files[i].isDirectory()) roots.addElement(files[i].getName() + "/");
        return roots.elements();
    }
}
