/*
 * Checks an address against Android's built-in email pattern; null is invalid.
 */
package com.telraria.magicbox.common.validation;

import android.util.Patterns;

public class ValidationUtil {

    public static boolean isValidEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
