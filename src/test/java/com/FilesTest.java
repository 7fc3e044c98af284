/*
 * Tests file open, save, folder navigation, encodings, new-file templates, the unsaved-changes
 * prompt, saved cursor rows, and the file API selected by FileAccess.apiLevel 2. It works on the
 * emulator's file system in the user's home folder, writing into its c/docs folder directly. Each
 * test starts with no folder chosen and CP1251 selected, and helpers pick list items by their
 * text.
 */
package com;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.microemu.microedition.ImplFactory;

import com.siemens.mp.io.file.SiemensFileSystem;

import unnamed.FileAccess;
import org.junit.Test;

public class FilesTest extends MidletTest {

    /**
     * The folder that the lists reach as c/docs/.
     */
    static final File DOCS = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/docs");

    @Before
    public void folders() throws Exception {
        DOCS.mkdirs();
        // Clears the folder so that open navigates from the root list.
        controller.builder.current_dir = "";
        useEncoding("CP1251");
    }

    static void useEncoding(String name) {
        command("Кодировка");
        choose(name, "Выбрать");
    }

    /** Picks the list item with this text. */
    static void choose(String item, String label) {
        List list = (List) controller.screen;
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(item)) {
                pick(i, label);
                return;
            }
        fail(item + " not listed");
    }

    static void open(String name) {
        command("Открыть");
        // Navigates to c/docs/ only when no folder is chosen yet; later opens reuse the current
        // folder.
        if (controller.builder.current_dir.equals("")) {
            choose("c/", "Открыть");
            choose("docs/", "Открыть");
        }
        choose(name, "Открыть");
    }

    static File write(String name, String text, String encoding) throws Exception {
        File f = new File(DOCS, name);
        Files.write(f.toPath(), text.getBytes(encoding));
        return f;
    }

    @Test
    public void opensUtf8AndCp1251() throws Exception {
        write("U.java", "class Привет {\r\n}", "UTF-8");
        write("W.java", "// Пока\r\n", "CP1251");
        useEncoding("UTF-8");
        open("U.java");
        // The file's \r\n appears as a single row break.
        assertEquals("class Привет {|}", text());
        useEncoding("CP1251");
        open("W.java");
        assertEquals("// Пока|", text());
        assertEquals("W.java", controller.fileName);
    }

    @Test
    public void saveWritesTheTextAndRoundTripIsIdentical() throws Exception {
        File f = write("R.java", "a\r\n\r\n  b", "CP1251");
        open("R.java");
        // The first Сохранить opens the save list, and the second one, given on that list, writes
        // the file into the current folder.
        command("Сохранить");
        command("Сохранить");
        assertEquals("a\r\n\r\n  b", new String(Files.readAllBytes(f.toPath()), "CP1251"));
        keys("ж");
        command("Сохранить");
        command("Сохранить");
        assertEquals("жa\r\n\r\n  b", new String(Files.readAllBytes(f.toPath()), "CP1251"));
        assertFalse(controller.text.isModified());
        // After the save the text is unmodified. Selecting two rows down to the end, copying with
        // '7' and pasting with '9' marks it modified again.
        keys('*', -2, -2, '3', '7', '9');
        assertTrue(controller.text.isModified());
    }

    @Test
    public void foldersGoUpAndDownAndSaveAtRootsAlerts() throws Exception {
        command("Сохранить");
        // fileCommand treats any command other than Сохранить as picking the item, so an empty
        // label is enough.
        choose("c/", "");
        choose("docs/", "");
        assertEquals("c/docs/", controller.builder.current_dir);
        choose("../", "");
        choose("../", "");
        assertEquals("", controller.builder.current_dir);
        command("Сохранить");
        assertTrue(alerted());
        assertEquals("Сохранить в Local", controller.screenId);
    }

    @Test
    public void unreadableFileAlertsAndKeepsText() throws Exception {
        File f = write("Gone.java", "x", "CP1251");
        keys("keep");
        command("Открыть");
        // Да confirms dropping the typed text before the open list appears.
        command("Да");
        choose("c/", "Открыть");
        choose("docs/", "Открыть");
        // The file is deleted after it was listed, so reading it fails; openFile has not yet
        // touched the text.
        f.delete();
        choose("Gone.java", "Открыть");
        assertTrue(alerted());
        assertEquals("keep", text());
    }

    @Test
    public void newMidletFromTemplate() throws Exception {
        command("Новый файл");
        // An empty class name alerts, and the form stays open for fill.
        command("Создать");
        assertTrue(alerted());
        fill(0, "Hello");
        command("Создать");
        assertEquals("Hello.java", controller.fileName);
        assertTrue(text().contains("public class Hello extends MIDlet {"));
        assertTrue(text().contains("public void startApp() {"));
    }

    @Test
    public void unsavedChangesAskFirst() {
        keys("x");
        command("Открыть");
        assertEquals("Отменить", controller.screenId);
        command("Нет");
        assertSame(controller.canvas, controller.screen);
        assertEquals("x", text());
        command("Открыть");
        command("Да");
        assertEquals("Открыть Local", controller.screenId);
    }

    @Test
    public void savedLinesReturnTheCursorToItsRow() throws Exception {
        write("L.java", "a\r\nb\r\nc", "CP1251");
        command("Опции");
        // Item 6 toggles the saving of rows. The finally block toggles it back, because the
        // settings are written to the record store.
        pick(6, "Выбрать");
        command("Назад");
        try {
            open("L.java");
            // Moves to row 2; the second open calls remember and then restores that row.
            keys(-2, -2);
            open("L.java");
            assertEquals(2, controller.text.getCursorRow());
        } finally {
            command("Опции");
            pick(6, "Выбрать");
        }
    }

    @Test
    public void siemensFileApiOpensAndSaves() throws Exception {
        SiemensFileSystem siemens = new SiemensFileSystem();
        siemens.registerImplementation(null);
        // Forces the second file API after registering its implementation; the finally block
        // unregisters it and runs detectApi again.
        FileAccess.apiLevel = 2;
        try {
            File f = write("S.java", "a\r\nb", "CP1251");
            open("S.java");
            assertEquals("a|b", text());
            keys("x");
            command("Сохранить");
            command("Сохранить");
            assertEquals("xa\r\nb", new String(Files.readAllBytes(f.toPath()), "CP1251"));
        } finally {
            ImplFactory.unregistedGCF("file", siemens);
            FileAccess.detectApi();
        }
    }
}
