/*
 * Shared string constants: the empty string, tag delimiters, and the name and code tags that
 * snippet text is read from and written to.
 */
package com;

public final class Constants {

    public static final String STRING_EMPTY = "";

    public static final String CHAR_OPENINGTAG = "<";
    public static final String CHAR_CLOSETAGOPENING = "</";
    public static final String CHAR_CLOSINGTAG = ">";

    public static final String XMLTAG_OPEN_NAME = "<name>";
    public static final String XMLTAG_CLOSE_NAME = "</name>";
    public static final String XMLTAG_OPEN_CODE = "<code>";
    public static final String XMLTAG_CLOSE_CODE = "</code>";

    /**
     * Private so that no instance is ever created.
     */
    private Constants() {}

}
