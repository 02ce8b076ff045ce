/*
 * One shared, mutable static list of MediaCategory entries for compressed videos.
 */
package com.common;

import java.util.ArrayList;
import java.util.List;

public class CompressedVideos {

    public static List<MediaCategory> compressedList = new ArrayList<>();
}
