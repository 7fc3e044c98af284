/*
 * Drives the editor through the MidletTest helpers, using typed keys, menu commands and list
 * picks, and checks the text, where '|' in the expected strings marks a row break. The key presses
 * rely on the default key map: '1' home, '3' end, '*' selection, '7' copy, '8' cut, '9' paste, '6'
 * indent, '#' undo, '0' word completion, '2' overwrite and '5' line editing.
 */
package com;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class EditorTest extends MidletTest {

    @Test
    public void startsWithEditorAndTypes() throws Exception {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Polls up to 100 times, 10 ms apart, until the canvas is the current screen.
        for (int i = 0; i < 100 && display.getCurrent() != controller.canvas; i++) Thread.sleep(10);
        assertSame(controller.canvas, display.getCurrent());
        keys("ab");
        // A repeated key types its character again, because keyRepeated calls keyPressed.
        controller.canvas.keyRepeated('b');
        assertEquals("abb", text());
    }

    @Test
    public void everyMenuCommandOpensItsScreenAndBackReturns() {
        String[] labels = {"Открыть", "Сохранить", "Новый файл", "Поиск", "Вставить код",
                "Кодировка", "Опции", "Инфо"};
        for (String label : labels) {
            command(label);
            assertNotSame(label, controller.canvas, controller.screen);
            command("Назад");
            assertSame(label, controller.canvas, controller.screen);
        }
    }

    /**
     * Default key codes for Вверх, Влево, Вправо, Новая строка, Удалить назад and Удалить.
     */
    static final int UP = -1, LEFT = -3, RIGHT = -4, ENTER = -5, BACKSPACE = -8, DELETE = 127;

    @Test
    public void newRowKeepsIndentAndBackspaceJoinsRows() {
        keys("  ab");
        // The new row copies the two leading spaces of "  ab" because auto-indent is on.
        keys(ENTER);
        keys("c");
        assertEquals("  ab|  c", text());
        keys(LEFT, LEFT, LEFT, BACKSPACE);
        assertEquals("  ab  c", text());
        keys(DELETE, '#');
        assertEquals("  ab  c", text());
        keys('#', '#', '3', DELETE, '#', '#');
        assertEquals("  ab|  c", text());
    }

    @Test
    public void selectCopyPasteAndCut() {
        keys("abc");
        // '1' moves home and '*' starts the selection; two RIGHT presses cover "ab", '7' copies,
        // '3' moves to the end, and '9' pastes "ab" there.
        keys('1', '*', RIGHT, RIGHT, '7', '3', '9');
        assertEquals("abcab", text());
        // Three LEFT presses from the end select "cab", which '8' cuts, leaving "ab"; the next
        // step pastes it at the start.
        keys('*', LEFT, LEFT, LEFT, '8');
        assertEquals("ab", text());
        keys('1', '9');
        assertEquals("cabab", text());
        keys('*', '7', '9'); // nothing copied
        assertEquals("cabab", text());
    }

    @Test
    public void indentSelectionAndUndo() {
        keys("ab");
        keys(ENTER);
        keys("cd");
        // The selection runs from row 1 up to row 0, so '6' indents both rows by one space; a
        // single '#' then undoes both.
        keys('*', UP, '6');
        assertEquals(" ab| cd", text());
        keys('#');
        assertEquals("ab|cd", text());
    }

    @Test
    public void completeWordAndOverwrite() {
        keys("alpha al");
        // Completes "al" from the earlier word "alpha".
        keys('0');
        assertEquals("alpha alpha", text());
        // Home and then overwrite on, so "xy" replaces "al" instead of being inserted.
        keys('1', '2');
        keys("xy");
        assertEquals("xypha alpha", text());
        keys('2');
        assertFalse(controller.text.isOverwrite());
    }

    @Test
    public void editLineReplacesRowWithTwoRows() {
        keys("abc");
        // Opens the Правка строки box holding the cursor's row.
        keys('5');
        TextBox box = (TextBox) controller.screen;
        assertEquals("abc", box.getString());
        box.setString("x\ny");
        command("OK");
        assertEquals("x|y", text());
        assertSame(controller.canvas, controller.screen);
    }

    @Test
    public void paintsKeywordAndCommentInTheirColours() {
        keys("int a; // b");
        boolean keyword = false, comment = false;
        for (int p : painted()) { // text is antialiased: shades of the colour on white
            int r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
            keyword |= r == g && b > r + 60; // 0x0000E6
            comment |= r == b && g > r + 30; // 0x007000
        }
        assertTrue("keyword colour", keyword);
        assertTrue("comment colour", comment);
    }
}
