/*
 * Draws a random true or false from a ten-slot table that holds chance true entries followed by
 * false ones.
 */
package com.dz.ad.utils;

import java.util.ArrayList;
import java.util.List;

public class RandomUtils {

    private static List<Boolean> results = new ArrayList<>();

    // true with a probability of chance out of 10
    public static  boolean rollChance(int chance){
        try {
            // The shared list is rebuilt on every call. With chance 3, slots 0 to 2 are true, so a
            // draw of 0 to 9 gives true 3 times in 10. A chance of 0 or less never gives true, and
            // 10 or more always does.
            results.clear();
            for(int i=1;i<=10;i++){
                if(i<=chance){
                    results.add(true);
                }else{
                    results.add(false);
                }
            }
            int rdm = (int)(Math.random()*10);
            if(rdm>results.size()){
                rdm = results.size();
            }
            return results.get(rdm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
