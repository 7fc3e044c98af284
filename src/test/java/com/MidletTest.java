/*
 * Starts the MIDlet headless once per JVM and gives the test classes helpers that act on its
 * Controller as a user would: running commands, picking list rows, filling form fields, pressing
 * keys, and reading back text, pixels or alerts. Because the static controller outlives each test,
 * any setting a test changes carries into later tests unless that test restores it.
 */
package com;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.microemu.MIDletBridge;

/** Starts the real MIDlet headless once and drives the Controller that jEdit built. */
public abstract class MidletTest {

    /**
     * Shared by every subclass; it is null until the first test starts the emulator.
     */
    static Controller controller;

    @Before
    public void startOnce() throws Exception {
        // The emulator starts only on the first call, and the private controller field is read by
        // reflection from the running jEdit MIDlet.
        if (controller == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "com.jEdit"});
            Field f = jEdit.class.getDeclaredField("controller");
            f.setAccessible(true);
            controller = (Controller) f.get(MIDletBridge.getCurrentMIDlet());
        }
        // Every test begins on the editor with empty text, but settings, key bindings and stored
        // records are not reset here.
        controller.text.clear();
        controller.showEditor();
    }

    /** Acts, as a user would, on the screen once the Display shows it (it shows screens asynchronously). */
    static void command(String label) {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Waits at most 100 rounds of 10 ms for the Display to show the screen. If it never does,
        // the command is still sent.
        for (int i = 0; i < 100 && display.getCurrent() != controller.screen; i++) sleep();
        // The Command is newly built, so only its label, not its identity, can tell the Controller
        // which action the user chose.
        controller.commandAction(new Command(label, Command.OK, 1), controller.screen);
    }

    static void pick(int index, String label) {
        ((List) controller.screen).setSelectedIndex(index, true);
        command(label);
    }

    static void fill(int item, String value) {
        ((TextField) ((Form) controller.screen).get(item)).setString(value);
    }

    static void keys(String typed) {
        // Each char goes in as its key code, so typing "a" presses key 97.
        for (int i = 0; i < typed.length(); i++) controller.canvas.keyPressed(typed.charAt(i));
    }

    static void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) controller.canvas.keyPressed(codes[i]);
    }

    static String text() {
        String[] lines = controller.text.getLines(0, controller.text.getLineCount());
        // Joins the lines with "|", so the lines "ab" and an empty last line give "ab|".
        return String.join("|", lines);
    }

    /** The pixels of the editor's first 20 pixel rows as the canvas paints them. */
    static int[] painted() {
        EditorSettings s = controller.builder.settings;
        Image image = Image.createImage(s.screenWidth, s.screenHeight);
        controller.canvas.paint(image.getGraphics());
        int[] pixels = new int[s.screenWidth * 20];
        // Copies only the first 20 rows, with a scan length of the screen width, as ARGB ints row
        // by row.
        image.getRGB(pixels, 0, s.screenWidth, 0, 0, s.screenWidth, 20);
        return pixels;
    }

    static boolean alerted() {
        // Asks the Display rather than controller.screen, since an Alert is shown on the Display
        // directly.
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Alert;
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Wraps the interruption so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
