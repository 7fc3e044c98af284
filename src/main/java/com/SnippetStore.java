/*
 * Keeps name-to-snippet pairs in a Hashtable and converts them to and from flat text made of name
 * and code tag pairs. parse replaces every entry by scanning the input. serialize writes the
 * entries back in the table's enumeration order, so output order can differ from input order. keys
 * returns the names after two empty slots, while get, put and remove act on the table directly.
 */
package com;

import java.util.Enumeration;
import java.util.Hashtable;

public final class SnippetStore {

    private Hashtable entries = new Hashtable();

    public final void parse(final String in) {
        entries.clear();
        // Starting empty means a code block that appears before any name tag is stored under the
        // empty key.
        String currentName = Constants.STRING_EMPTY;        
        String currentSnippet = null;
        int namestart = 0;
        int snippetstart = 0;
        final int length = in.length();
        // Tags are found by testing every position; for "<name>a</name><code>x</code>", namestart
        // is 6, the close name at 7 gives "a", snippetstart is 20, and the close code at 21 stores
        // "x" under "a".
        for (int cpos = 0; cpos < length; cpos++) {
            if (in.startsWith(Constants.XMLTAG_OPEN_NAME, cpos)) {
                namestart = cpos + Constants.XMLTAG_OPEN_NAME.length();
            } else if (in.startsWith(Constants.XMLTAG_CLOSE_NAME, cpos)) {
                currentName = in.substring(namestart, cpos);
            } else if (in.startsWith(Constants.XMLTAG_OPEN_CODE, cpos)) {
                snippetstart = cpos + Constants.XMLTAG_OPEN_CODE.length();
            } else if (in.startsWith(Constants.XMLTAG_CLOSE_CODE, cpos)) {
                currentSnippet = in.substring(snippetstart, cpos);
                // A later pair with the same name overwrites the earlier one, and a name with no
                // following code block is never stored.
                entries.put(currentName, currentSnippet);
            }
        }
    }

    public final String serialize() {
        String out = Constants.STRING_EMPTY;
        String currentKey = null;
        final Enumeration thekeys = entries.keys();
        while (thekeys.hasMoreElements()) {
            currentKey = (String) thekeys.nextElement();
            out += Constants.XMLTAG_OPEN_NAME + currentKey + Constants.XMLTAG_CLOSE_NAME;
            out += Constants.XMLTAG_OPEN_CODE + entries.get(currentKey) + Constants.XMLTAG_CLOSE_CODE;
        }
        return out;
    }

    public final String[] keys() {
        // the first two slots of the result stay empty
        final String[] out = new String[entries.size() + 2];
        // With three entries the array has length 5, and the names fill indexes 2 to 4.
        int count = 2;
        final Enumeration e = entries.keys();
        while (e.hasMoreElements()) {
            out[count] = (String)e.nextElement();
            count++;
        }
        return out;
    }

    public final String get(final String key) {
        // An empty key returns the empty string without a lookup; a missing key yields null from
        // the Hashtable.
        if (key.equals(Constants.STRING_EMPTY)) {
            return Constants.STRING_EMPTY;
        }
        return (String) entries.get(key);
    }

    /**
     * A null key or snippet makes the Hashtable throw NullPointerException.
     */
    public final void put(final String key, final String snippet) {
        if (entries.containsKey(key)) {
            entries.remove(key);
        }
        entries.put(key, snippet);
    }

    public final void remove(final String key) {
        entries.remove(key);
    }

}
