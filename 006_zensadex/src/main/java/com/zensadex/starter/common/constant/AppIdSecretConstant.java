/*
 * Holds three two-element string arrays, one per role, each with the app ID at index 0 and the
 * secret at index 1.
 */
package com.zensadex.starter.common.constant;

public class AppIdSecretConstant {
    public static final String[] STUDENT_APPID_SECRET = new String[]{"YOUR_STUDENT_APP_ID","YOUR_STUDENT_APP_SECRET"};
    public static final String[] TEACHER_APPID_SECRET = new String[]{"YOUR_TEACHER_APP_ID","YOUR_TEACHER_APP_SECRET"};
    public static final String[] ORG_APPID_SECRET = new String[]{"YOUR_ORG_APP_ID","YOUR_ORG_APP_SECRET"};
}
