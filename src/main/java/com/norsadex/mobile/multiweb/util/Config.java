/*
 * Holds public, mutable static settings: a base web address, an empty API address and three flags.
 */
package com.norsadex.mobile.multiweb.util;

public class Config  {

    public static String BaseUrl = "https://webapp.example";

    public static String APIUrl = "";

    /**
     * Unassigned static booleans default to false.
     */
    public static boolean useSwipeRefresh;
    public static boolean useProgressBar;
    public static boolean useTabStyle;
}
