package it.galvedex.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.Locale;
import java.util.Random;

/**
 * Gives a colour a random transparency, so items of the same travel differ slightly.
 */
public class RandomAlpha {

    private static final Random RANDOM = new Random();

    /**
     * Takes "#aarrggbb" (a colour resource read as a string) or "aarrggbb"
     * (Integer.toHexString of a colour) and returns "#AARRGGBB" with the same red, green and blue
     * and a random alpha from 0x80 to 0xFF, so the colour stays visible.
     */
    public static String getRandomAlpa(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        // The last six digits are red, green and blue; anything before them is the old alpha.
        String rgb = hex.length() > 6 ? hex.substring(hex.length() - 6) : hex;
        int alpha = 0x80 + RANDOM.nextInt(0x80);
        return String.format(Locale.US, "#%02X%s", alpha, rgb.toUpperCase(Locale.US));
    }

    /**
     * Paints the view's background with the colour given a random alpha (see getRandomAlpa).
     */
    public static void setRandomAlpa(Context ctx, View view, String color) {
        view.setBackgroundColor(Color.parseColor(getRandomAlpa(color)));
    }
}
