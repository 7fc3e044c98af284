/*
 * Runs searches and replacements through the search form of the shared MIDlet. It then checks
 * where the cursor and selection land, how match case changes the result, and that an empty query
 * only raises an alert.
 */
package com;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class FindTest extends MidletTest {

    /**
     * Item 0 takes the query, and the first choice of group 1 sets match case. The first choice of
     * group 2 is on exactly when a replacement is given, and only then is item 3 filled before
     * "Искать" runs the search.
     */
    static void search(String query, boolean matchCase, String replacement) {
        command("Поиск");
        Form form = (Form) controller.screen;
        fill(0, query);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, matchCase);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(0, replacement != null);
        if (replacement != null) fill(3, replacement);
        command("Искать");
    }

    @Test
    public void findTwiceSelectsTheSecondMatch() {
        keys("ab ab");
        keys('1');
        search("ab", false, null);
        // Each search leaves the cursor at the end of the match it found: the first "ab" spans
        // columns 0 to 2, and the second spans 3 to 5 with a two-character selection.
        assertEquals(2, controller.text.getCursorColumn());
        search("ab", false, null);
        assertEquals(5, controller.text.getCursorColumn());
        assertEquals(2, controller.text.getSelectionLength());
        assertSame(controller.canvas, controller.screen);
    }

    @Test
    public void matchCaseMissesOtherCase() throws Exception {
        keys("Abc");
        keys('1');
        // With match case, "aB" cannot match "Abc", so an alert shows and the cursor stays at 0.
        // "Назад" then leaves the alert before the case-insensitive retry.
        search("aB", true, null);
        assertTrue(alerted());
        assertEquals(0, controller.text.getCursorColumn());
        command("Назад");
        search("aB", false, null);
        assertEquals(2, controller.text.getCursorColumn());
    }

    @Test
    public void replaceAllWithReplacementHoldingTheQuery() {
        keys("a-A");
        keys(-5);
        keys("a");
        keys(-1);
        // Each of the three a/A becomes "xa" exactly once, so the search must go on after each
        // inserted "xa" and never match its own "a" again.
        search("A", false, "xa");
        assertEquals("xa-xa|xa", text());
    }

    @Test
    public void emptyQueryAlertsAndSearchesNothing() throws Exception {
        keys("abc");
        search("", false, null);
        assertTrue(alerted());
        assertEquals(3, controller.text.getCursorColumn());
        assertEquals("abc", text());
    }
}
