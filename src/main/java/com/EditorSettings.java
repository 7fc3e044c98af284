/*
 * Holds colours, font size, flags, screen size and undo count, and converts them to and from one
 * comma-joined string of 19 integers in the fixed order of values. parse reads the numbers back by
 * position, so both sides must keep the same order. A string with fewer numbers throws partway
 * through, after the earlier fields have been set; the caller in Controller catches this.
 */
package com;

import javax.microedition.lcdui.Font;

/**
 * The editor's look and behaviour. Text colours are palette indexes 0..5 of
 * ScreenBuilder.colorSwatch; the text form is the values joined by commas, booleans as 0 or 1.
 */
public final class EditorSettings {

    public int plainColor = 0, keywordColor = 3, commentColor = 4, stringColor = 1,
            pointerColor = 5, bracesColor = 0, labelColor = 0;
    public int bgRed = 255, bgGreen = 255, bgBlue = 255;
    public int cursorRed = 0, cursorGreen = 160, cursorBlue = 255;
    /**
     * Stored as the Font size constant itself and written as its number.
     */
    public int fontSize = Font.SIZE_SMALL;
    public boolean saveLines = false, infoPanel = true;
    /** 0 until the first start sets the editor canvas's size. */
    public int screenWidth = 0, screenHeight = 0;
    public int undoCount = 20;

    private int[] values() {
        return new int[] {plainColor, keywordColor, commentColor, stringColor, pointerColor,
                bracesColor, labelColor, bgRed, bgGreen, bgBlue, cursorRed, cursorGreen,
                cursorBlue, fontSize, saveLines ? 1 : 0, infoPanel ? 1 : 0, screenWidth,
                screenHeight, undoCount};
    }

    public String toString() {
        int[] v = values();
        String out = Constants.STRING_EMPTY;
        for (int i = 0; i < v.length; i++) out += (i == 0 ? "" : ",") + v[i];
        return out;
    }

    public void parse(String in) {
        String[] s = StringUtils.split(in);
        int[] v = new int[s.length];
        for (int i = 0; i < s.length; i++) v[i] = Integer.parseInt(s[i]);
        plainColor = v[0]; keywordColor = v[1]; commentColor = v[2]; stringColor = v[3];
        pointerColor = v[4]; bracesColor = v[5]; labelColor = v[6];
        bgRed = v[7]; bgGreen = v[8]; bgBlue = v[9];
        cursorRed = v[10]; cursorGreen = v[11]; cursorBlue = v[12];
        // Only exactly 1 counts as true; any other number reads as false.
        fontSize = v[13]; saveLines = v[14] == 1; infoPanel = v[15] == 1;
        screenWidth = v[16]; screenHeight = v[17]; undoCount = v[18];
    }
}
