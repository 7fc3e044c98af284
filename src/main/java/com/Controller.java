/*
 * Routes the commands of the editor canvas and of every screen that ScreenBuilder builds through
 * commandAction. It dispatches on the id of the last shown screen rather than on the Displayable
 * passed in, so show has to record screenId and screen before any command of a new screen arrives.
 * The class holds the text, file name, path and encoding that the handlers share. It keeps the
 * settings, the wrap flag, the last file position, the key map and the snippets in three records
 * of one record store: load reads them from the constructor, and they are written back whenever
 * one of them changes. Open, save and new file all call remember, so the row of the file being
 * left is stored before the text is replaced.
 */
package com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import unnamed.FileAccess;

/**
 * Владеет текстом, экранами и записями; обрабатывает команды всех экранов по их надписи и
 * идентификатору экрана, показанного последним.
 */
public final class Controller implements CommandListener {

	/**
	 * Screen id under which the canvas is shown; commandAction passes the commands of this screen
	 * to editorCommand.
	 */
	private static final String EDITOR = "";
	private static final String STORE = "jEdit";
	/**
	 * Fixed record ids; write adds empty records until the wanted id exists, so writing record 3
	 * into a new store also creates records 1 and 2.
	 */
	private static final int SETTINGS_RECORD = 1, KEYMAP_RECORD = 2, SNIPPETS_RECORD = 3;

	/**
	 * These labels also serve as the keys that editorCommand compares against. Any label it does
	 * not match, such as Кодировка, Опции or Инфо, opens a screen with the same id.
	 */
	private static final String[] EDITOR_COMMANDS = {"Открыть", "Сохранить", "Новый файл",
			"Поиск", "Вставить код", "Кодировка", "Опции", "Инфо"};

	// экраны пунктов списка "Опции" по индексу; null - переключатель
	private static final String[] OPTION_SCREENS = {"Текст шрифта", "Цвет фона",
			"Цвет курсора", "Выбрать шрифт", "KB Map", null, null, null, "Размер экрана",
			"Количество отмен"};

	/**
	 * Filled into the PackageBrowser list by show; picking an entry inserts an import of that
	 * package with .* and a new row.
	 */
	private static final String[] PACKAGES = {"java.io", "java.lang", "java.util",
			"javax.microedition.io", "javax.microedition.io.file", "javax.microedition.lcdui",
			"javax.microedition.lcdui.game", "javax.microedition.media",
			"javax.microedition.media.control", "javax.microedition.midlet",
			"javax.microedition.pki", "javax.microedition.rms"};

	/**
	 * Needed for Display.getDisplay and for notifyDestroyed on exit.
	 */
	private final jEdit midlet;
	final TextContainer text = new TextContainer();
	final ScreenBuilder builder = new ScreenBuilder();
	final EditorCanvas canvas;

	/**
	 * The last shown screen and its id; commandAction and the field, choice and selected helpers
	 * all read these instead of their arguments.
	 */
	Displayable screen;
	String screenId = EDITOR;
	// команда редактора, ждущая ответа на "Отменить"
	private String pending;
	/**
	 * One encoding both decodes opened files and encodes saved ones; the Кодировка list changes
	 * it.
	 */
	private String encoding = "CP1251";
	/**
	 * Shown in the info panel and used as the target name by save.
	 */
	String fileName = "Untitled.java";
	// полный путь открытого или сохраненного файла
	private String filePath;

	public Controller(jEdit midlet) {
		this.midlet = midlet;
		builder.keymap = new KeyMap();
		builder.snippets = new SnippetStore();
		builder.settings = new EditorSettings();
		builder.opts = new PageRecord();
		canvas = new EditorCanvas(this);
		// A priority of i + 1 keeps the menu in the order of EDITOR_COMMANDS.
		for (int i = 0; i < EDITOR_COMMANDS.length; i++)
			canvas.addCommand(new Command(EDITOR_COMMANDS[i], Command.SCREEN, i + 1));
		canvas.addCommand(new Command("Выход", Command.EXIT, 1));
		canvas.setCommandListener(this);
		FileAccess.detectApi();
		text.setAutoIndent(true);
		// load fills the keymap, snippets, settings and opts objects created above, so it must
		// come after them.
		load();
	}

	public void start() {
		EditorSettings s = builder.settings;
		// A width of 0 means no size was stored, so the canvas size is taken; a stored size wins
		// over the real canvas.
		if (s.screenWidth == 0) {
			s.screenWidth = canvas.getWidth();
			s.screenHeight = canvas.getHeight();
		}
		// applyWrap divides screenWidth, so it has to run after the size is known.
		applyWrap();
		showEditor();
	}

	/** Reads the settings, opts, key map and snippets from the record store. */
	void load() {
		try {
			// The settings record holds the settings text, the wrap flag, the remembered path and
			// the row, in the same order that storeSettings writes them.
			byte[] b = read(SETTINGS_RECORD);
			if (b != null) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
				builder.settings.parse(in.readUTF());
				builder.opts.selected = in.readBoolean();
				builder.opts.title = in.readUTF();
				builder.opts.position = in.readInt();
			}
			if ((b = read(KEYMAP_RECORD)) != null) builder.keymap.parse(new String(b, "UTF-8"));
			if ((b = read(SNIPPETS_RECORD)) != null) builder.snippets.parse(new String(b, "UTF-8"));
		} catch (Exception e) {
			// нет записей: остаются значения по умолчанию
		}
		// Runs even after a failed read, so the default undoCount applies then.
		text.setUndoLimit(builder.settings.undoCount);
	}

	private static byte[] read(int id) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(STORE, true);
		try {
			// getNextRecordID is one past the last id ever added. With records 1 and 2 it is 3, so
			// asking for id 3 gives null instead of throwing.
			return id < rs.getNextRecordID() ? rs.getRecord(id) : null;
		} finally {
			rs.closeRecordStore();
		}
	}

	private void write(int id, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			while (rs.getNextRecordID() <= id) rs.addRecord(null, 0, 0);
			rs.setRecord(id, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			// Store failures only raise an alert; the caller carries on as if the write worked.
			alert(e.toString());
		}
	}

	private void storeSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Same layout that load reads back: UTF settings, boolean wrap, UTF path, int row.
			out.writeUTF(builder.settings.toString());
			out.writeBoolean(builder.opts.selected);
			out.writeUTF(builder.opts.title);
			out.writeInt(builder.opts.position);
			write(SETTINGS_RECORD, bytes.toByteArray());
		} catch (Exception e) {
			alert(e.toString());
		}
	}

	private void storeText(int id, String s) {
		try {
			// UTF-8 matches the decoding in load.
			write(id, s.getBytes("UTF-8"));
		} catch (Exception e) {
			alert(e.toString());
		}
	}

	/** Word wrap on: as many columns as fit screenWidth in the editor's font; off: 0. */
	private void applyWrap() {
		// Uses the settings width, not the canvas width. For example, 240 pixels with a 'w' 6
		// pixels wide gives 40 columns.
		text.setWrapWidth(builder.opts.selected
				? builder.settings.screenWidth / canvas.font().charWidth('w') : 0);
	}

	void showEditor() {
		// Any pending confirmation is dropped whenever the editor returns.
		pending = null;
		show(EDITOR, canvas);
		canvas.repaint();
	}

	void show(String id) {
		Displayable d = builder.createScreen(id, this);
		// The builder creates the list empty; the packages are appended before it is shown.
		if (id.equals("PackageBrowser"))
			for (int i = 0; i < PACKAGES.length; i++) ((List) d).append(PACKAGES[i], null);
		show(id, d);
	}

	private void show(String id, Displayable d) {
		// screenId and screen are set before setCurrent so that the first command of the new
		// screen is dispatched correctly.
		screenId = id;
		screen = d;
		Display.getDisplay(midlet).setCurrent(d);
	}

	/** Правка строки: a TextBox with the cursor's row; OK puts it back with replaceLine. */
	void editLine() {
		String row = text.getLines(text.getCursorRow(), 1)[0];
		// getLines includes the line break, which is stripped so the box shows only the row;
		// replaceLine later splits text containing line breaks into several rows.
		if (row.endsWith("\n")) row = row.substring(0, row.length() - 1);
		TextBox box = new TextBox("Правка строки", row, Math.max(1024, row.length()), TextField.ANY);
		box.addCommand(new Command("OK", Command.OK, 1));
		box.addCommand(new Command("Назад", Command.BACK, 1));
		box.setCommandListener(this);
		show("Правка строки", box);
	}

	private void alert(String message) {
		// Shown on top of the current screen, which comes back afterwards; screen and screenId are
		// not changed, so the form keeps its input.
		Display.getDisplay(midlet).setCurrent(
				new Alert("jEdit", message, null, AlertType.ERROR), screen);
	}

	/**
	 * Target of Назад and Нет; null sends the user to the editor. The null entries in
	 * OPTION_SCREENS never match, because equals returns false for null.
	 */
	private static String parentOf(String id) {
		if (id.equals("EditCode") || id.equals("PackageBrowser")) return "InsertCode";
		if (id.equals("Цвет шрифта")) return "Текст шрифта";
		for (int i = 0; i < OPTION_SCREENS.length; i++)
			if (id.equals(OPTION_SCREENS[i])) return "Опции";
		return null;
	}

	private String field(int item) {
		// Assumes the form item at this index is a TextField; a wrong type throws
		// ClassCastException, which commandAction turns into an alert.
		return ((TextField) ((Form) screen).get(item)).getString().trim();
	}

	private ChoiceGroup choice(int item) {
		return (ChoiceGroup) ((Form) screen).get(item);
	}

	private String selected() {
		List list = (List) screen;
		return list.getString(list.getSelectedIndex());
	}

	public void commandAction(Command c, Displayable d) {
		// id is captured first because handlers call show, which replaces screenId while the
		// dispatch is still under way.
		String label = c.getLabel(), id = screenId;
		try {
			// Handled before the screen dispatch, so on the Отменить screen Нет has no parent and
			// goes to showEditor, which clears pending.
			if (label.equals("Назад") || label.equals("Нет")) {
				String parent = parentOf(id);
				if (parent == null) showEditor();
				else show(parent);
			} else if (id.equals(EDITOR)) editorCommand(label);
			else if (id.equals("Отменить")) editorCommand(pending);
			else if (id.equals("Правка строки")) {
				text.replaceLine(text.getCursorRow(), ((TextBox) screen).getString());
				showEditor();
			} else if (id.equals("Новый файл")) newFile();
			else if (id.equals("Открыть Local") || id.equals("Сохранить в Local")) fileCommand(label);
			else if (id.equals("Кодировка")) {
				encoding = selected();
				showEditor();
			} else if (id.equals("FindReplace")) find();
			else if (id.equals("InsertCode") || id.equals("EditCode")) codeCommand(label);
			else if (id.equals("PackageBrowser")) {
				text.insert("import " + selected() + ".*;");
				text.insertNewline();
				showEditor();
			} else optionCommand(label);
		} catch (Exception e) {
			// Errors from any handler, including file I/O, number parsing and casts, become an
			// alert, and the current screen stays.
			alert("Ошибка: " + e);
		}
	}

	private void editorCommand(String label) {
		// Example: after typing "x", Открыть shows Отменить and stores the label; Да then
		// re-enters here with pending set and goes on to the Открыть Local list.
		if (pending == null && text.isModified() && (label.equals("Открыть")
				|| label.equals("Новый файл") || label.equals("Выход"))) {
			// show does not reset pending, so storing the label after the screen change still
			// works.
			show("Отменить");
			pending = label;
		} else if (label.equals("Выход")) {
			remember();
			midlet.notifyDestroyed();
		} else if (label.equals("Открыть")) show("Открыть Local");
		else if (label.equals("Сохранить")) show("Сохранить в Local");
		else if (label.equals("Поиск")) show("FindReplace");
		else if (label.equals("Вставить код")) show("InsertCode");
		else show(label);
	}

	/** Keeps the open file's path and cursor row in opts when Сохранять строки is on. */
	private void remember() {
		// Every caller invokes it before the text or path changes, so the row saved belongs to the
		// file being left.
		if (builder.settings.saveLines && filePath != null) {
			builder.opts.title = filePath;
			builder.opts.position = text.getCursorRow();
			storeSettings();
		}
	}

	private void newFile() {
		// Field 0 holds the class name and choice group 1 the template type.
		String name = field(0);
		if (name.length() == 0) {
			alert("Введите имя файла");
			return;
		}
		remember();
		// The text is cleared and the wrap recomputed before the skeleton is appended, so the
		// skeleton is laid out at the current width.
		text.clear();
		applyWrap();
		text.appendData(skeleton(choice(1).getSelectedIndex(), name));
		text.setCursor(0, 0);
		fileName = name + ".java";
		filePath = null;
		showEditor();
	}

	/**
	 * The type is the selected template index: 0 is a MIDlet, 1 a Canvas, 2 a class with a
	 * constructor, and any other value an interface.
	 */
	private static String skeleton(int type, String name) {
		if (type == 0)
			return "import javax.microedition.midlet.*;\n\npublic class " + name
					+ " extends MIDlet {\n\n    public void startApp() {\n    }\n\n"
					+ "    public void pauseApp() {\n    }\n\n"
					+ "    public void destroyApp(boolean unconditional) {\n    }\n}\n";
		if (type == 1)
			return "import javax.microedition.lcdui.*;\n\npublic class " + name
					+ " extends Canvas {\n\n    protected void paint(Graphics g) {\n    }\n}\n";
		if (type == 2)
			return "public class " + name + " {\n\n    public " + name + "() {\n    }\n}\n";
		return "public interface " + name + " {\n}\n";
	}

	/** Открыть, Сохранить and a picked item of the file lists. */
	private void fileCommand(String label) throws Exception {
		// Any command other than Сохранить counts as picking the selected list item.
		boolean open = screenId.equals("Открыть Local");
		if (label.equals("Сохранить")) {
			save();
			return;
		}
		// Returns before selected is called, so an empty folder list does nothing.
		if (((List) screen).size() == 0) return;
		String name = selected(), dir = builder.current_dir;
		if (name.equals("../")) {
			// Drops the trailing slash, then cuts after the previous slash. For example, "c/docs/"
			// gives "c/", and "c/" gives "" because lastIndexOf returns -1.
			dir = dir.substring(0, dir.length() - 1);
			builder.current_dir = dir.substring(0, dir.lastIndexOf('/') + 1);
		} else if (name.endsWith("/")) builder.current_dir += name;
		else if (open) {
			openFile(name);
			return;
		}
		// Rebuilds the same list for the new folder; a file picked in the save list also lands
		// here, so it only redraws the list.
		show(screenId);
	}

	private void openFile(String name) throws Exception {
		String path = "file:///" + builder.current_dir + name;
		FileAccess file = FileAccess.open(path);
		byte[] b = new byte[(int) file.fileSize()];
		InputStream in = file.openInputStream();
		int n = 0, r;
		while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) n += r;
		in.close();
		file.close();
		// The text is only replaced after the file has been read and decoded, so a failed read
		// leaves the old text.
		String data = new String(b, 0, n, encoding);
		remember();
		text.clear();
		applyWrap();
		text.appendData(data);
		fileName = name;
		filePath = path;
		// The cursor goes back to the stored row only when the file is the one that was
		// remembered.
		if (builder.settings.saveLines && path.equals(builder.opts.title))
			text.setCursor(builder.opts.position, 0);
		showEditor();
	}

	private void save() throws Exception {
		// Saving requires a chosen folder; in the root list it alerts and stays on the save
		// screen.
		if (builder.current_dir.equals("")) {
			alert("Выберите папку");
			return;
		}
		// Saves under fileName in the current folder, whichever item of the list is selected.
		String path = "file:///" + builder.current_dir + fileName;
		byte[] data = text.toString().getBytes(encoding);
		FileAccess file = FileAccess.open(path);
		// An existing file is deleted and created again, so the new content replaces the old in
		// full.
		if (file.exists()) file.delete();
		file.create();
		OutputStream out = file.openOutputStream();
		out.write(data);
		out.close();
		file.close();
		filePath = path;
		// filePath is set first, so remember stores the row under the path just written.
		remember();
		showEditor();
	}

	private void find() {
		String query = field(0);
		if (query.length() == 0) {
			alert("Введите строку поиска");
			return;
		}
		// Stored in the builder before searching, so it is kept even when nothing is found.
		builder.search_query = query;
		boolean matchCase = choice(1).isSelected(0);
		// Choice group 1, item 0 sets match case. Choice group 2, item 0 selects replace-all with
		// the text in field 3; otherwise a find is done, and a miss keeps the form open.
		if (choice(2).isSelected(0)) text.replaceAll(query, field(3), matchCase);
		else if (!text.find(query, matchCase)) {
			alert("Не найдено: " + query);
			return;
		}
		showEditor();
	}

	private void codeCommand(String label) {
		SnippetStore snippets = builder.snippets;
		if (screenId.equals("EditCode")) {
			String name = field(0);
			if (name.length() == 0) {
				alert("Введите имя");
				return;
			}
			// Removing the name that was being edited before storing under the typed name means a
			// rename replaces the entry instead of copying it.
			snippets.remove(builder.glb_code_name);
			snippets.put(name, ((TextField) ((Form) screen).get(1)).getString());
			storeText(SNIPPETS_RECORD, snippets.serialize());
			show("InsertCode");
			return;
		}
		int item = ((List) screen).getSelectedIndex();
		String name = selected();
		if (label.equals("Выбрать")) {
			// Items 0 and 1 are the new-snippet and package-browser entries; snippets start at
			// item 2, so only those can be edited or deleted.
			if (item == 0) {
				builder.glb_code_name = "";
				show("EditCode");
			} else if (item == 1) show("PackageBrowser");
			else {
				insertRows(snippets.get(name));
				showEditor();
			}
		} else if (item > 1 && label.equals("Редактировать")) {
			builder.glb_code_name = name;
			show("EditCode");
		} else if (item > 1 && label.equals("Удалить")) {
			snippets.remove(name);
			storeText(SNIPPETS_RECORD, snippets.serialize());
			show("InsertCode");
		}
	}

	/** Inserts the text at the cursor, a new row at each of its line breaks, rows as written. */
	private void insertRows(String code) {
		// Auto-indent is off so each row keeps the snippet's own leading spaces. For example, "a\n
		// b" inserts "a", a new row, then "  b" unchanged.
		text.setAutoIndent(false);
		int eol;
		while ((eol = code.indexOf('\n')) != -1) {
			text.insert(code.substring(0, eol));
			text.insertNewline();
			code = code.substring(eol + 1);
		}
		text.insert(code);
		// Restores the auto-indent that the constructor turns on.
		text.setAutoIndent(true);
	}

	private void optionCommand(String label) {
		EditorSettings s = builder.settings;
		String id = screenId;
		if (id.equals("Опции")) {
			int item = ((List) screen).getSelectedIndex();
			// Items 5, 6 and 7 have no screen and are toggles: word wrap, saving of rows, and the
			// info panel.
			if (OPTION_SCREENS[item] != null) {
				show(OPTION_SCREENS[item]);
				return;
			}
			if (item == 5) {
				builder.opts.selected = !builder.opts.selected;
				applyWrap();
			} else if (item == 6) s.saveLines = !s.saveLines;
			else s.infoPanel = !s.infoPanel;
			storeSettings();
			// The list is shown again so the user stays in Опции after a toggle.
			show(id);
		} else if (id.equals("Текст шрифта")) {
			builder.glb_style_name = selected();
			show("Цвет шрифта");
		} else if (id.equals("KB Map")) {
			if (label.equals("Сохранить")) {
				storeText(KEYMAP_RECORD, builder.keymap.toString());
				show("Опции");
			} else {
				// The canvas is shown under the KB Map id, and its next key press is bound to the
				// selected action instead of being typed.
				canvas.assigning = ((List) screen).getSelectedIndex();
				show(id, canvas);
				canvas.repaint();
			}
		} else {
			if (id.equals("Цвет шрифта")) {
				// The chosen index is stored into the colour field of the style that was picked on
				// the previous list.
				int color = choice(0).getSelectedIndex();
				String style = builder.glb_style_name;
				if (style.equals("Обычный текст")) s.plainColor = color;
				else if (style.equals("Ключевые слова")) s.keywordColor = color;
				else if (style.equals("Комментарии")) s.commentColor = color;
				else if (style.equals("Строки")) s.stringColor = color;
				else if (style.equals("Указатели")) s.pointerColor = color;
			} else if (id.equals("Выбрать шрифт")) {
				// Maps the list index 0..2 to the Font size constants.
				int[] sizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
				s.fontSize = sizes[choice(0).getSelectedIndex()];
				applyWrap();
			} else if (!numbers(id, s)) return;
			storeSettings();
			// Every id that reaches this line has a parent: Цвет шрифта goes back to Текст шрифта,
			// and the rest go back to Опции.
			show(parentOf(id));
		}
	}

	/** Reads the number fields of a form into the settings; false, with an alert, when one is wrong. */
	private boolean numbers(String id, EditorSettings s) {
		// The field count picks the rules: 2 for screen size, 1 for the undo count, and 3 for the
		// colour forms.
		int count = id.equals("Размер экрана") ? 2 : id.equals("Количество отмен") ? 1 : 3;
		int[] v = new int[count];
		for (int i = 0; i < count; i++) {
			String value = field(i);
			// An empty field becomes -1 so the range check rejects it; text that is not a number
			// throws, and commandAction turns that into an alert.
			v[i] = value.length() == 0 ? -1 : Integer.parseInt(value);
			// Negatives are always rejected, values above 255 only for colours, and 0 only for
			// screen size. So an undo count of 0 passes, while 300 on Цвет фона fails.
			if (v[i] < 0 || v[i] > 255 && count == 3 || v[i] == 0 && count == 2) {
				alert(count == 3 ? "Значения от 0 до 255" : "Введите число больше 0");
				return false;
			}
		}
		if (count == 1) {
			s.undoCount = v[0];
			text.setUndoLimit(v[0]);
		} else if (count == 2) {
			s.screenWidth = v[0];
			s.screenHeight = v[1];
			applyWrap();
		} else if (id.equals("Цвет фона")) {
			s.bgRed = v[0];
			s.bgGreen = v[1];
			s.bgBlue = v[2];
		} else {
			s.cursorRed = v[0];
			s.cursorGreen = v[1];
			s.cursorBlue = v[2];
		}
		return true;
	}
}
