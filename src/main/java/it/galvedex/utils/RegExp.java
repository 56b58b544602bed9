package it.galvedex.utils;

import java.util.regex.Pattern;

/**
 * Text checks with regular expressions.
 */
public class RegExp {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * True for a well-formed e-mail address, e.g. "name.surname@mail.example.com".
     */
    public static boolean controllaEmail(String email) {
        return EMAIL.matcher(email).matches();
    }
}
