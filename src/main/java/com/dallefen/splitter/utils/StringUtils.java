/*
 * Returns the text before the last occurrence of pattern, so "a.b.c" with "." gives "a.b". If
 * pattern is absent or input is null, input is returned unchanged.
 */
package com.dallefen.splitter.utils;

public class StringUtils {
    public  static String substringBeforeLast(String input, String pattern){
        try{
            return input.substring(0,input.lastIndexOf(pattern));
        }
        catch(Exception e){
            return input;
        }
    }
}
