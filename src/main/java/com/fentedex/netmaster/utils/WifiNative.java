package com.fentedex.netmaster.utils;

import java.io.File;
import java.io.IOException;

/**
 * Sizes folders for the junk scan. The other version called a native library under this name;
 * this one walks the folder tree in Java. mkillme stops the walks running at that moment, which
 * then return what they have counted; walks started later run normally.
 */
public class WifiNative {

    private static WifiNative instance;

    private volatile int generation = 0;

    public static synchronized WifiNative GetInstance() {
        if (instance == null) {
            instance = new WifiNative();
        }
        return instance;
    }

    /**
     * Bytes of every file under path, or of path itself when it is a file; 0 when it does not
     * exist. Linked folders are not followed.
     */
    public long mgetpathsize(String path) {
        return sizeOf(new File(path), generation);
    }

    public void mkillme() {
        generation++;
    }

    private long sizeOf(File file, int started) {
        if (started != generation) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        if (!file.isDirectory() || isLink(file)) {
            return 0;
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child, started);
            }
        }
        return size;
    }

    private static boolean isLink(File dir) {
        try {
            File parent = dir.getParentFile();
            File inCanonicalParent = parent == null ? dir : new File(parent.getCanonicalFile(), dir.getName());
            return !inCanonicalParent.getCanonicalFile().equals(inCanonicalParent.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }
}
