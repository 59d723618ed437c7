/*
 * reshape is an identity function. Whatever string comes in, null included, goes out unchanged, so
 * callers may pass text through it whether or not the setting is on.
 */
package com.app.weatherclock;

/**
 * Arabic-script shaping for devices whose text engine draws Persian letters unjoined
 * (ConversationClass.reshape calls it only when the reshape setting is on). Every Android release
 * the app runs on (minSdkVersion 16) joins and orders Persian letters itself, and nothing sets
 * the reshape setting, so no shaping is needed and the text is returned as it is.
 */
public class PersianReshape {

    public static String reshape(String text) {
        return text;
    }
}
