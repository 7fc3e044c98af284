/*
 * Draws the controller's text with syntax colours, a selection highlight, a two-pixel cursor bar
 * and an optional status row, scrolling so the cursor stays in view, and turns key presses into
 * edits through the key map. Layout follows the screen size in EditorSettings, not the canvas
 * size, and every handled key ends in a repaint. While assigning is set, painting shows only the
 * action waiting for a key, and the next key press binds to it instead of editing.
 */
package com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Редактор: рисует текст с подсветкой, курсор, выделение и инфо-панель; клавиша запускает
 * действие из KeyMap или печатает символ.
 */
final class EditorCanvas extends Canvas {

	/**
	 * Each word is padded with spaces, so indexOf of a space-padded word matches whole words only:
	 * " in " is not found even though " int " is.
	 */
	private static final String KEYWORDS = " abstract assert boolean break byte case catch char"
			+ " class const continue default do double else enum extends final finally float for"
			+ " goto if implements import instanceof int interface long native new package private"
			+ " protected public return short static strictfp switch synchronized throw throws"
			+ " transient try void volatile while true false ";
	private static final String POINTERS = " this super null ";
	// палитра ScreenBuilder.colorSwatch
	private static final int[] PALETTE = {0x000000, 0xFF0000, 0x969696, 0x0000E6, 0x007000,
			0xCE7B00};
	private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;

	private final Controller controller;
	/** The KB Map action that the next key is bound to, or -1. */
	int assigning = -1;
	// first row and column on screen
	private int top, left;
	// the selection, from (fromRow, fromColumn) up to (toRow, toColumn)
	private int fromRow, fromColumn, toRow, toColumn;

	EditorCanvas(Controller controller) {
		this.controller = controller;
	}

	Font font() {
		return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				controller.builder.settings.fontSize);
	}

	public void paint(Graphics g) {
		EditorSettings s = controller.builder.settings;
		TextContainer t = controller.text;
		Font f = font();
		int w = s.screenWidth, h = s.screenHeight, fh = f.getHeight(), cw = f.charWidth('w');
		g.setClip(0, 0, w, h);
		g.setColor(s.bgRed, s.bgGreen, s.bgBlue);
		g.fillRect(0, 0, w, h);
		g.setFont(f);
		g.setColor(PALETTE[s.plainColor]);
		if (assigning >= 0) {
			g.drawString("Нажмите клавишу:", 0, 0, ANCHOR);
			g.drawString(controller.builder.keymap.names()[assigning], 0, fh, ANCHOR);
			return;
		}
		// The status row is taken out of the text rows, and at least one row and one column are
		// always kept.
		int rows = Math.max(1, (h - (s.infoPanel ? fh : 0)) / fh), cols = Math.max(1, w / cw);
		int row = t.getCursorRow(), column = t.getCursorColumn();
		// Example: top 0, 10 rows, cursor on row 15 gives top = max(min(0, 15), 6) = 6, putting
		// the cursor on the last visible row.
		top = Math.max(Math.min(top, row), row - rows + 1);
		left = Math.max(Math.min(left, column), column - cols + 1);

		fromRow = toRow = t.selectionStartRow;
		fromColumn = t.selectionStartColumn;
		// The selection length counts characters across rows, including line breaks, so the end is
		// found by stepping through rows. For example, start column 2 with length 5 on a first row
		// "abc\n" of length 4 gives 7, which exceeds 4, so the end becomes column 3 of row 1.
		toColumn = fromColumn + (t.isSelecting() ? t.getSelectionLength() : 0);
		String[] all = t.getLines(0, t.getLineCount());
		while (toRow + 1 < all.length && toColumn > all[toRow].length()) {
			toColumn -= all[toRow].length();
			toRow++;
		}

		boolean comment = false;
		// Rows above top are scanned with a null Graphics so that a block comment opened above the
		// view still colours the visible rows.
		for (int r = 0; r < all.length && r < top + rows; r++)
			comment = paintRow(r < top ? null : g, s, all[r], r, (r - top) * fh, cw, fh, comment);

		g.setColor(s.cursorRed, s.cursorGreen, s.cursorBlue);
		g.fillRect((column - left) * cw, (row - top) * fh, 2, fh);
		if (s.infoPanel) {
			g.setColor(PALETTE[s.plainColor]);
			g.drawLine(0, h - fh, w, h - fh);
			g.drawString((row + 1) + ":" + (column + 1) + " " + (t.isOverwrite() ? "ЗАМ" : "ВСТ")
					+ (t.isSelecting() ? " " + t.getSelectionLength() : "")
					+ (t.isModified() ? " *" : "") + " " + controller.fileName, 0, h - fh + 1, ANCHOR);
		}
	}

	/**
	 * Draws row r at y in the colours of its tokens (g null: draws nothing); returns whether a
	 * block comment is still open at its end.
	 */
	private boolean paintRow(Graphics g, EditorSettings s, String line, int r, int y, int cw,
			int fh, boolean comment) {
		int n = line.length(), i = 0;
		while (i < n) {
			char ch = line.charAt(i);
			int j, color;
			if (comment || line.startsWith("/*", i)) {
				j = line.indexOf("*/", comment ? i : i + 2);
				comment = j == -1;
				j = comment ? n : j + 2;
				color = s.commentColor;
			} else if (line.startsWith("//", i)) {
				j = n;
				color = s.commentColor;
			} else if (ch == '"' || ch == '\'') {
				// A backslash skips the following character, so an escaped quote does not end the
				// literal; an unclosed literal runs to the end of the row.
				for (j = i + 1; j < n && line.charAt(j) != ch; j++)
					if (line.charAt(j) == '\\') j++;
				j = Math.min(j + 1, n);
				color = s.stringColor;
			} else if (isWordChar(ch)) {
				for (j = i; j < n && isWordChar(line.charAt(j)); j++);
				String word = " " + line.substring(i, j) + " ";
				color = KEYWORDS.indexOf(word) != -1 ? s.keywordColor
						: POINTERS.indexOf(word) != -1 ? s.pointerColor : s.plainColor;
			} else {
				j = i + 1;
				color = s.plainColor;
			}
			for (; g != null && i < j; i++) {
				int x = (i - left) * cw;
				// Line breaks and columns scrolled off to the left take up a position but are not
				// drawn.
				if (line.charAt(i) == '\n' || x < 0) continue;
				if ((r > fromRow || r == fromRow && i >= fromColumn)
						&& (r < toRow || r == toRow && i < toColumn)) {
					g.setColor(s.cursorRed, s.cursorGreen, s.cursorBlue);
					g.fillRect(x, y, cw, fh);
				}
				g.setColor(PALETTE[color]);
				g.drawChar(line.charAt(i), x, y, ANCHOR);
			}
			// Advances past the token even when nothing was drawn.
			i = j;
		}
		return comment;
	}

	private static boolean isWordChar(char ch) {
		return ch == '_' || ch == '$' || Character.isDigit(ch) || Character.isLowerCase(ch)
				|| Character.isUpperCase(ch);
	}

	/**
	 * A held key repeats its action. MicroEmulator also reports a shifted character typed a
	 * second time (the closing '"') as a repeat, since it sees the unshifted key released.
	 */
	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	public void keyPressed(int keyCode) {
		TextContainer t = controller.text;
		// While assigning, the key is only bound, and the KB Map list comes back.
		if (assigning >= 0) {
			controller.builder.keymap.bind(assigning, keyCode);
			assigning = -1;
			controller.show("KB Map");
			return;
		}
		// Case numbers follow the order of the key map's action names; -1 for an unbound key falls
		// through to typing.
		switch (controller.builder.keymap.action(keyCode)) {
			case 0: t.moveCursor(TextContainer.UP); break;
			case 1: t.moveCursor(TextContainer.DOWN); break;
			case 2: t.moveCursor(TextContainer.LEFT); break;
			case 3: t.moveCursor(TextContainer.RIGHT); break;
			case 4: t.moveCursor(TextContainer.HOME); break;
			case 5: t.moveCursor(TextContainer.END); break;
			case 6: t.insertNewline(); break;
			case 7: t.deleteChars(-1); break;
			case 8: t.deleteChars(1); break;
			case 9: t.setSelecting(!t.isSelecting()); break;
			case 10: t.collectSelection(); t.setSelecting(false); break;
			case 11: t.cut(); break;
			case 12: t.paste(); break;
			case 13: t.indentSelection(1); break;
			case 14: t.indentSelection(-1); break;
			case 15: t.completeWord(); break;
			case 16: t.undo(); break;
			case 17: t.setOverwrite(!t.isOverwrite()); break;
			// editLine changes the screen, so no repaint is requested here.
			case 18: controller.editLine(); return;
			default:
				// Only codes from 32 up, except 127, are typed as characters; negative codes, such
				// as those of the arrow keys, are ignored.
				if (keyCode >= 32 && keyCode != 127) t.insert(String.valueOf((char) keyCode));
		}
		repaint();
	}
}
