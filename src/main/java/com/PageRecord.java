/*
 * Public mutable record; text fields start empty, position at -1, selected false.
 */
package com;

public final class PageRecord {
    public String title = Constants.STRING_EMPTY;
    public String summary = Constants.STRING_EMPTY;
    public int position = -1;
    public boolean selected = false;
    public String body = Constants.STRING_EMPTY;


}
