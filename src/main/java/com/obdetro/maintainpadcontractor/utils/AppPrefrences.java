package com.obdetro.maintainpadcontractor.utils;

/**
 * The signed-in user's settings. The sign-in is not part of this program, so they start empty.
 */
public class AppPrefrences {
    public static String firstName = "";
    public static String lastName = "";
    public static String userId = "";
    public static String authToken = "";
    public static String admin = "";
    public static String siteId = "";
    public static String accessKey = "";
    public static String secretKey = "";
    public static boolean isStaff = false;
}
