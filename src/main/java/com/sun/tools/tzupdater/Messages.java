/*
 * Looks up a text in the Messages resource bundle by key and fills its numbered placeholders with
 * MessageFormat.
 */
package com.sun.tools.tzupdater;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Formats the texts of resources/Messages.properties with MessageFormat.
 */
class Messages {

    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.sun.tools.tzupdater.resources.Messages");

    /**
     * A key absent from the bundle throws MissingResourceException from getString.
     */
    static String printf(String key, Object... args) {
        return MessageFormat.format(BUNDLE.getString(key), args);
    }
}
