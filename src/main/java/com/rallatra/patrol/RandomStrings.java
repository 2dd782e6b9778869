/*
 * Builds random strings of letters and digits, alone or wrapped in brackets between a prefix and a
 * suffix.
 */
package com.rallatra.patrol;

import java.util.Random;

public final class RandomStrings {

    public static String randomString(final int iLength) {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < iLength; i++) {
            // Each position picks upper-case letter, lower-case letter or digit with equal odds.
            // Math.random()*25 lies in [0, 25), so rounding and adding 65 or 97 gives 'A'..'Z' or
            // 'a'..'z'.
            int type = random.nextInt(3);
            switch (type) {
                case 0:
                    sb.append((char) (Math.round(Math.random() * 25 + 65)));
                    break;
                case 1:
                    sb.append((char) (Math.round(Math.random() * 25 + 97)));
                    break;
                case 2:
                    sb.append(new Random().nextInt(10));
                    break;
            }
        }
        return sb.toString();
    }

    public static String wrapWithRandom(String prefix, int size, String suffix) {
        // E.g. prefix "id", size 3 and suffix ".log" give a result shaped like "id[a7Q].log".
        return new StringBuilder().append(prefix).append('[').append(randomString(size)).append(']').append(suffix).toString();
    }
}
