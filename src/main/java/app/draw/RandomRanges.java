/*
 * Picks a pseudo-random byte between min and max inclusive from the remainder of Random.nextInt.
 */
package app.draw;

import java.util.Random;

public final class RandomRanges {
    public static byte nextByteInRange(Random r, int min, int max) {
        int n = max - min + 1;
        byte i = (byte) Math.abs(r.nextInt() % n);
        return (byte) (min + i);
    }
}
