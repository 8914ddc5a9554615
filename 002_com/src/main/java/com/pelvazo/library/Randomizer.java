package com.pelvazo.library;

import java.util.Random;

/** The one random number source of the application */
public final class Randomizer {

    private static Random random;

    public static synchronized Random getInstance() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }
}
