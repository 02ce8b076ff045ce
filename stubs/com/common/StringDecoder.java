package com.common;

// Stand-in for the app's string decoder: returns its argument as it is and decodes nothing.
public class StringDecoder {

    public static String decode(String str) {
        return str;
    }
}
