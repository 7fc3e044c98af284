/*
 * Adds, inserts, renames and deletes code snippets through the insert-code screens, and inserts an
 * import line. It then reads the snippet record straight from the "jEdit" record store to check
 * that the changes were stored.
 */
package com;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SnippetsTest extends MidletTest {

    static void addSnippet(String name, String code) {
        command("Вставить код");
        pick(0, "Выбрать");
        fill(0, name);
        fill(1, code);
        command("Сохранить");
    }

    static java.util.List<String> listed() {
        List list = (List) controller.screen;
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) items[i] = list.getString(i);
        return Arrays.asList(items);
    }

    static void use(String name, String label) {
        // A name missing from the list gives index -1, which makes List.setSelectedIndex throw
        // IndexOutOfBoundsException.
        pick(listed().indexOf(name), label);
    }

    @Test
    public void addInsertEditDeleteAndStore() throws Exception {
        // A snippet with an empty name is refused with an alert.
        addSnippet("", "y();");
        assertTrue(alerted());
        command("Назад");
        addSnippet("one", "x();");
        addSnippet("two", "if (a) {\n}");
        assertEquals("InsertCode", controller.screenId);
        use("one", "Выбрать");
        command("Вставить код");
        use("two", "Выбрать");
        // Both snippets go in at the cursor one after the other, and the "\n" in "two" splits it
        // into two lines.
        assertEquals("x();if (a) {|}", text());

        command("Вставить код");
        use("one", "Редактировать");
        fill(0, "uno");
        command("Сохранить");
        assertTrue(listed().contains("uno"));
        assertFalse(listed().contains("one"));
        use("uno", "Удалить");
        assertFalse(listed().contains("uno"));

        // Opening with false requires the store to exist already. Record 3 is read as UTF-8 and
        // parsed with the prefix shown, to confirm the rename and delete reached the store.
        RecordStore rs = RecordStore.openRecordStore("jEdit", false);
        SnippetStore stored = new SnippetStore();
        stored.parse("\n        " + new String(rs.getRecord(3), "UTF-8"));
        rs.closeRecordStore();
        assertEquals("if (a) {\n}", stored.get("two"));
        assertNull(stored.get("uno"));
    }

    @Test
    public void importLineIsInserted() {
        command("Вставить код");
        pick(1, "Выбрать");
        use("java.util", "Выбрать");
        // The trailing "|" shows that the import line is followed by a new, empty line.
        assertEquals("import java.util.*;|", text());
    }
}
