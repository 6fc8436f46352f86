/*
 * String keys that name the parameters of multi-slot goals: alarms, email, SMS, and a shared
 * "from" key.
 */
package com.google.android.voicesearch.speechservice;

/**
 * Constants for filling multi-slot goal parameters.
 */

public class MultislotActionConstants {

    // SET_ALARM constants
    public static final String SET_ALARM_HOUR = "hour";
    public static final String SET_ALARM_LABEL = "label";
    public static final String SET_ALARM_MINUTES = "minutes";
    public static final String SET_ALARM_MINUTES_FROM_NOW = "minutes_from_now";

    // SEND_EMAIL constants
    public static final String SEND_EMAIL_TO = "to";
    public static final String SEND_EMAIL_CC = "cc";
    public static final String SEND_EMAIL_BCC = "bcc";
    public static final String SEND_EMAIL_SUBJECT = "subject";
    public static final String SEND_EMAIL_MESSAGE = "message";

    // SEND_SMS constants
    public static final String SEND_SMS_TO = "to";
    /**
     * These values equal SEND_EMAIL_TO and SEND_EMAIL_MESSAGE, so a key alone does not show which
     * goal it belongs to.
     */
    public static final String SEND_SMS_MESSAGE = "message";

    // Used by multiple goals
    public static final String GENERAL_FROM = "from";
}
