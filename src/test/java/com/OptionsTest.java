/*
 * Changes editor options through the option screens and checks their effects on painting,
 * validation, wrapping, key bindings, undo and the record store. The MIDlet is shared across
 * tests, so each test that changes a setting restores it in a finally block.
 */
package com;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class OptionsTest extends MidletTest {

    /**
     * Steps back until the editor canvas shows, so it can be called from any depth before opening
     * item from the options list.
     */
    static void option(int item) {
        while (controller.screen != controller.canvas) command("Назад");
        command("Опции");
        pick(item, "Выбрать");
    }

    static void keywordColour(int palette) {
        option(0);
        pick(1, "Выбрать");
        ((ChoiceGroup) ((Form) controller.screen).get(0)).setSelectedIndex(palette, true);
        command("Сохранить");
    }

    @Test
    public void chosenKeywordColourIsPainted() {
        keywordColour(1);
        assertEquals("Текст шрифта", controller.screenId);
        command("Назад");
        command("Назад");
        try {
            keys("int");
            boolean red = false;
            // Splits each ARGB pixel into red, green and blue, and counts it as red when green
            // equals blue and red exceeds blue by more than 60. For example, 0xFFC03030 gives 192,
            // 48, 48, which counts.
            for (int p : painted()) red |= (p >> 8 & 255) == (p & 255) && (p >> 16 & 255) > (p & 255) + 60;
            assertTrue(red);
        } finally {
            // Puts back palette 3, since the shared MIDlet would otherwise keep palette 1.
            keywordColour(3);
        }
    }

    @Test
    public void backgroundAbove255Alerts() throws Exception {
        option(1);
        fill(0, "300");
        command("Сохранить");
        assertTrue(alerted());
        // 300 is outside 0 to 255, so saving alerts and bgRed keeps its earlier 255.
        assertEquals(255, controller.builder.settings.bgRed);
    }

    @Test
    public void wordWrapOnThenOffKeepsTheText() {
        keys("int alpha = beta + gamma + delta + epsilon + zeta;");
        keys(-5, -5);
        keys("}");
        String unwrapped = text(), saved = controller.text.toString();
        option(5);
        try {
            assertTrue(controller.builder.opts.selected);
            // Wrapping splits the long line into more lines, while toString still gives the
            // unchanged text.
            assertTrue(controller.text.getLineCount() > 3);
            assertEquals(saved, controller.text.toString());
        } finally {
            // The options list is still showing, so picking item 5 again turns wrapping off
            // without going back.
            pick(5, "Выбрать");
        }
        assertEquals(unwrapped, text());
    }

    @Test
    public void keyBoundOnKbMapRunsItsAction() {
        option(4);
        pick(7, "Выбрать");
        controller.canvas.keyPressed('z');
        assertEquals("KB Map", controller.screenId);
        command("Сохранить");
        command("Назад");
        try {
            keys("abz");
            // Typing "ab" and then "z", now bound to action 7, leaves "a", so that action removed
            // the "b".
            assertEquals("a", text());
        } finally {
            controller.builder.keymap.bind(7, -8);
        }
    }

    @Test
    public void undoCountLimitsUndo() throws Exception {
        option(9);
        fill(0, "1");
        command("Сохранить");
        command("Назад");
        try {
            keys("abc");
            // With an undo count of 1, only one of the two "#" presses changes the text, leaving
            // "ab".
            keys('#', '#');
            assertEquals("ab", text());
        } finally {
            option(9);
            fill(0, "20");
            command("Сохранить");
        }
    }

    @Test
    public void settingsAndKeysComeBackFromTheRecordStore() {
        option(3);
        ((ChoiceGroup) ((Form) controller.screen).get(0)).setSelectedIndex(2, true);
        command("Сохранить");
        option(4);
        pick(0, "Выбрать");
        controller.canvas.keyPressed('u');
        command("Сохранить");
        EditorSettings s = controller.builder.settings;
        // Spoils the in-memory values so that load() must restore them from the record store.
        // Font.SIZE_MEDIUM is 0, which differs from the SIZE_LARGE expected after the reload.
        s.fontSize = 0;
        controller.builder.keymap.bind(0, -1);
        controller.load();
        try {
            assertEquals(javax.microedition.lcdui.Font.SIZE_LARGE, s.fontSize);
            assertEquals(0, controller.builder.keymap.action('u'));
        } finally {
            option(3);
            ((ChoiceGroup) ((Form) controller.screen).get(0)).setSelectedIndex(0, true);
            command("Сохранить");
            // Rebinds action 0 in memory, and the key-map save below then writes that binding back
            // to the record store.
            controller.builder.keymap.bind(0, -1);
            option(4);
            command("Сохранить");
        }
    }
}
