package app.device;

import java.util.Random;

/**
 * Makes the input of a new mid unique in time: the given device text, then the current time in ms
 * and a random number.
 */
public class Clock {
    private static final Random random = new Random();

    public static String convert(String deviceText) {
        return deviceText + System.currentTimeMillis() + random.nextInt(Integer.MAX_VALUE);
    }
}
