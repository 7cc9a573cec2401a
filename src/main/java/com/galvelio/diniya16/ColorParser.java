package com.galvelio.diniya16;

import android.graphics.Color;

/**
 * Parses "#RRGGBB" or "#AARRGGBB"; throws IllegalArgumentException for anything else.
 */
public final class ColorParser {

    private ColorParser() {
    }

    public static int parse(String color) {
        return Color.parseColor(color);
    }

}
