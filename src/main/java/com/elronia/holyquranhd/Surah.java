/*
 * Holds one surah list entry: a zero-based index, a display name, and the reciter folder name used
 * to find its saved file.
 */
package com.elronia.holyquranhd;

public class Surah {
    public int index;
    public String name;
    public String reciter;
    
    public Surah(int index, String name, String reciter) {
        this.index = index;
        this.name = name;
        this.reciter = reciter;
    }
}
