/*
 * Reverses a string one char at a time, so abc becomes cba; null or empty input gives an empty
 * string, and a surrogate pair comes out with its halves swapped.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.text.TextUtils;

public class StringReverser {
    public static String reverse(String original){
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(original)){
            for(int i = original.length() - 1; i > -1; i--){
                sb.append(String.valueOf(original.charAt(i)));
            }
            return sb.toString();
        } else {
            return sb.toString();
        }
    }

}
