/*
 * Builds a string of count random decimal digits, each from 0 to 9, using a new Random on every
 * call; a count of zero or less gives an empty string.
 */
package app.core;

import java.util.Random;

public class RandomDigits {
    
    public static String randomDigits(int count){
        StringBuilder strVal = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < count; i++) {
            strVal.append(rand.nextInt(10));
        }
        return strVal.toString();
    }
}
