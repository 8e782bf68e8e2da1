/*
 * Holds folder-name strings: one for a root folder and six for logs, images, thumbnails, crashes,
 * cache and raw data.
 */
package com.jalderix.mobile.app;

public class YXDirType {
    public static final String root = "yzdh";

    public static final String log = "log";
    public static final String image = "image";
    public static final String image_thumb = "thumb";
    public static final String crash = "crash";
    public static final String cache = "cache";
    public static final String raw = "raw";
}
