/*
 * Counts null and "" as empty; a blank string such as " " is not empty.
 */
package com.obrozo.config;

public class Tools {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
