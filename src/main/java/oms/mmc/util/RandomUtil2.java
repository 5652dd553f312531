/*
 * Random-number helpers over one shared java.util.Random.
 */
package oms.mmc.util;

import java.util.Random;

/**
 * 随机数。
 */
public class RandomUtil2 {

    private static final Random RANDOM = new Random();

    /** [min, max] 之间的随机数 */
    public static long randomBetween(long min, long max) {
        if (max <= min) {
            return min;
        }
        // The range includes max, e.g. min 1 and max 3 scale nextDouble by 3 and truncate to 0..2,
        // giving 1..3.
        return min + (long) (RANDOM.nextDouble() * (max - min + 1));
    }

    /** [0, bound) 之间的随机数 */
    public static int randomInt(int bound) {
        // bound must be positive, otherwise Random.nextInt throws IllegalArgumentException.
        return RANDOM.nextInt(bound);
    }
}
