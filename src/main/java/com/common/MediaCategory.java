package com.common;

import java.io.File;

public class MediaCategory {

    public enum Type { VIDEO, IMAGE }

    private final String path;
    private final String name;
    private final long size;
    private final long time;

    public MediaCategory(File file)
    {
        path = file.getPath();
        name = file.getName();
        size = file.length();
        time = file.lastModified();
    }

    public String getPath()
    {
        return path;
    }

    public String getName()
    {
        return name;
    }

    public long getSize()
    {
        return size;
    }

    public long getTime()
    {
        return time;
    }
}
