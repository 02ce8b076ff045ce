/*
 * Wraps a file together with its length and last-modified time. Both are read once at
 * construction, so later changes to the file do not show in getSize or getTime.
 */
package com.common;

import java.io.File;

public class MediaCategory {

    /**
     * The ordinal of this enum is the type argument given to VideoCompressFrag.newInstance.
     */
    public enum Type { VIDEO, IMAGE }

    private final File file;
    private final long size, time;

    public MediaCategory(File file) {
        this.file = file;
        size = file.length();
        time = file.lastModified();
    }

    public String getPath() {
        return file.getPath();
    }

    public String getName() {
        return file.getName();
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }
}
