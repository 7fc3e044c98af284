package com;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class EditorTest extends MidletTest {

    @Test
    public void startsWithEditorAndTypes() throws Exception {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        for (int i = 0; i < 100 && display.getCurrent() != controller.canvas; i++) Thread.sleep(10);
        assertSame(controller.canvas, display.getCurrent());
        keys("ab");
        assertEquals("ab", text());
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
}
