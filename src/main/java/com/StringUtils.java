package com;

/**
 * Splits on commas only, with no trimming or escaping.
 */
public final class StringUtils {

    public static String[] split(String input) {
        int separatorCount = 1;
        for(int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == ',') {
                separatorCount++;
            }
        }
        // One slot more than the comma count, so "a,,b" yields three entries, the middle one
        // empty.
        String[] result = new String[separatorCount];
        int separatorIndex = 0;
        int timesRun = 0;
        while((separatorIndex = input.indexOf(',')) != -1) {
            result[timesRun] = new String(input.substring(0,separatorIndex));
            input = input.substring(separatorIndex+1);
            timesRun++;
        }
        // Whatever follows the last comma fills the final slot, even when it is empty.
        result[timesRun] = new String(input);
        return result;
    }

    /**
     * Matching ignores case and returns the text between the first opening tag and the last
     * closing tag after it; it returns an empty string when either tag is absent.
     */
    public static String extractTagContent(final String tag, final String string) {
        final String openingTag = Constants.CHAR_OPENINGTAG + tag.toLowerCase() + Constants.CHAR_CLOSINGTAG;
        final String closingTag = Constants.CHAR_CLOSETAGOPENING + tag.toLowerCase() + Constants.CHAR_CLOSINGTAG;
        final String stringLower = string.toLowerCase();
        final int stringLength = string.length();
        for (int pos = 0; pos < stringLength; pos++) {
            if (stringLower.startsWith(openingTag,pos)) {
                // the closing tag is searched from the end of the string back to the opening tag
                for (int pos2 = stringLength-1; pos2 >= pos+openingTag.length(); pos2--) {
                    if (stringLower.startsWith(closingTag,pos2)) {
                        return string.substring(pos+openingTag.length(),pos2);
                    }
                }
            }
        }
        return Constants.STRING_EMPTY;
    }
}
