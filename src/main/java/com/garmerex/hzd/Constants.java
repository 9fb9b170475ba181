/*
 * String keys for preferences and pages, kept in one place so writers and readers use identical
 * names.
 */
package com.garmerex.hzd;

public class Constants {

    public static final String PREFS_LOCALE = "locale";

    public static String BADGE_ID ="badge_id";
    public static final String PREFERENCE_RATE_THIS_APP_COUNTER = "rate_counter";
    public static final String PREFERENCE_DONT_RATE = "dont_rate";
    public static final String QUIZ_PAGE = "quiz_page";
}
