/*
 * Holds one compression's source path, output path and level, fixed at construction, for
 * CompressDbHelper.insert.
 */
package com.common;

public class CompressRecord {

    public final String sourcePath, outputPath;
    public final int level;

    public CompressRecord(String sourcePath, String outputPath, int level) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.level = level;
    }
}
