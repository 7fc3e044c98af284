package com;

/**
 * The editor's actions in order, each with the key code that runs it; its text form is the key
 * codes joined by commas.
 */
public final class KeyMap {

    private static final String[] NAMES = {"Вверх", "Вниз", "Влево", "Вправо",
            "В начало строки", "В конец строки", "Новая строка", "Удалить назад", "Удалить",
            "Выделение", "Копировать", "Вырезать", "Вставить", "Отступ вправо", "Отступ влево",
            "Дополнить слово", "Отмена", "Вставка/Замена", "Правка строки"};

    /**
     * Index i holds the key of NAMES[i]. A 0 marks an action left without a key.
     */
    private final int[] keys = {-1, -2, -3, -4, '1', '3', -5, -8, 127, '*', '7', '8', '9', '6',
            '4', '0', '#', '2', '5'};

    public String[] names() {
        return NAMES;
    }

    /** Returns the index of the action bound to the key code, or -1. */
    public int action(int keyCode) {
        for (int i = 0; i < keys.length; i++)
            if (keys[i] == keyCode) return i;
        return -1;
    }

    /** Binds the key to the action; an action that held the key loses it, so a key has one action. */
    public void bind(int action, int keyCode) {
        int old = action(keyCode);
        // The previous holder gets 0, so a bound key runs just one action.
        if (old != -1) keys[old] = 0;
        keys[action] = keyCode;
    }

    public String toString() {
        String out = Constants.STRING_EMPTY;
        for (int i = 0; i < keys.length; i++) out += (i == 0 ? "" : ",") + keys[i];
        return out;
    }

    public void parse(String in) {
        String[] codes = StringUtils.split(in);
        // A shorter text keeps the remaining defaults, and extra codes are ignored.
        for (int i = 0; i < codes.length && i < keys.length; i++) keys[i] = Integer.parseInt(codes[i]);
    }
}
