package com.common;

/**
 * 1: start compressing; 11: compressed, reload the lists; 12: sort by time; 13: sort by size
 */
public class CompressEvent {

    private final int type;

    public CompressEvent(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }
}
