/*
 * Builds the editor's LCDUI screens on demand: createScreen maps a text identifier to a new Form
 * or List, fills it from the public fields, adds commands and sends command events to the caller's
 * listener. Callers must assign keymap, snippets, opts and settings, and set current_dir,
 * search_query, glb_code_name or glb_style_name before asking for a screen that reads them. File
 * screens come from createFileList, which lists the roots or the current folder. Colour rows get
 * their icons from colorSwatch and createSwatch. Each call builds a fresh screen, and nothing is
 * cached between calls.
 */
package com;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import unnamed.FileAccess;

/**
 * Фабрика экранов
 */

public final class ScreenBuilder {
	
	//навигация по папкам
	public String current_dir = "";

	//find & replace
	public String search_query="";
	
	//записи
	public KeyMap keymap;
	/**
	 * Read by two screens: keys() fills the InsertCode list and get() supplies the text for
	 * EditCode.
	 */
	public SnippetStore snippets;
	/**
	 * Only its selected flag is read here, to choose the check icon for the word-wrap row.
	 */
	public PageRecord opts;
	/**
	 * Supplies colours, font size, screen size, undo count and on/off flags to the option screens;
	 * it must be set before any of them is built.
	 */
	public EditorSettings settings;
	/**
	 * glb_code_name chooses the snippet shown by EditCode and its title wording; glb_style_name
	 * labels the font colour group and decides which stored colour is preselected.
	 */
	public String glb_style_name
	    ="",glb_code_name="";

	public ScreenBuilder() {
	}
		
	/**
	 * Создание экранов по идентификатору
	 * 
	 * @param s - идентификатор формы
	 * @param parent - обработчик команд
	 * @return Displayable
	 */
	public Displayable createScreen(String s, CommandListener parent) {
        // Each branch assigns one of these and returns it; an identifier that matches no branch
        // falls through to the error form.
        List list;        
        Form form;
        // Identifiers are compared with equals, so the wording and case must match exactly, and a
        // null s throws NullPointerException.
        if (s.equals("Новый файл")) {
        	form = new Form("Новый");
        	String[] sl = new String[] 
        	                         {"MIDlet","Canvas","Java Class",
        			                  "Java Interface"};
        	
        	ChoiceGroup cg = new ChoiceGroup("Тип файла:",ChoiceGroup.EXCLUSIVE,
        			sl,null);
        	
        	TextField tf = new TextField("Имя файла","", 128, TextField.ANY);
        	form.append(tf);
        	form.append(cg);
        	
        	form.addCommand(new Command("Создать", Command.OK, 1));
            form.addCommand(new Command("Назад", Command.BACK, 1));

            form.setCommandListener(parent);

            return form;
        } else if (s.equals("Открыть Local")) {
            // The listing depends on current_dir, so the caller must update it before rebuilding
            // this screen to move between folders.
            list = createFileList("Открыть");     
            
            Command c1 = new Command("Открыть", Command.OK, 1);

            list.addCommand(c1);
            list.addCommand(new Command("Назад", Command.BACK, 1));

            list.setCommandListener(parent);

            // Making c1 the select command means picking a row fires Открыть itself, not
            // List.SELECT_COMMAND.
            list.setSelectCommand(c1);

            return list;
        } else if (s.equals("Сохранить в Local")) {
            // No select command is set here, so picking a row in this IMPLICIT list delivers
            // List.SELECT_COMMAND to the listener rather than Сохранить.
            list = createFileList("Сохранить в");

            list.addCommand(new Command("Сохранить", Command.OK, 1));
            list.addCommand(new Command("Назад", Command.BACK, 1));

            list.setCommandListener(parent);

            return list;            
        } else if(s.equals("Кодировка")) {
		    String[] sl = new String[]{"CP1251","UTF-8"};
            // Row order fixes the indices: 0 is CP1251 and 1 is UTF-8.
            list = new List("Кодировка",Choice.IMPLICIT,sl,null);
            
			Command c1 = new Command("Выбрать", Command.OK, 1);
			list.addCommand(c1);
			list.addCommand(new Command("Назад", Command.BACK, 1));

			list.setCommandListener(parent);
			list.setSelectCommand(c1);
			return list;
		} else if (s.equals("Инфо")) {
        	form = new Form("Инфо"); 
            
        	form.append("jEdit v1.2\n"+
					"©2008 Ivan Sokolov\n"
					+"sokolov@mail.example\n" +
		"-----\n"+
		"Перевод на русский язык: Petr Lebedev");
        
        	form.addCommand(new Command("Назад", Command.BACK, 1));

        	form.setCommandListener(parent);

            return form;
        } else if (s.equals("Отменить")) {
        	form = new Form("Несохраненные изменения");
            
            form.append("В файле есть несохраненные изменения.\n"+
            		   "\nОтменить изменения?");
            
            // Да is an OK command and Нет a BACK command, so the listener can tell them apart by
            // type as well as label.
            form.addCommand(new Command("Да", Command.OK, 1));
            form.addCommand(new Command("Нет",Command.BACK,1));

            form.setCommandListener(parent);

            return form;
        	
        } else if(s.equals("FindReplace")) {
        	form = new Form("Поиск & Замена");
        	
        	// A single empty label gives each MULTIPLE group exactly one unlabeled checkbox, which
        	// works as an on/off switch.
        	String[] sl = new String[]{""};        	
        
			// Prefilled with the previous query; a stored query longer than 64 characters makes
			// this constructor throw IllegalArgumentException.
			TextField search_field = new TextField("Поиск",search_query,
					64, TextField.ANY);
			
			ChoiceGroup cg = new ChoiceGroup("Чувств. к регистру",
					Choice.MULTIPLE,sl,null);
			ChoiceGroup cg2 = new ChoiceGroup("Замена",
					Choice.MULTIPLE,sl,null);
			
			form.append(search_field);
			form.append(cg);
			form.append(cg2);
			
			TextField replace_field = new TextField("Заменить на",
					"",64,TextField.ANY);
						
			form.append(replace_field);
			
			form.addCommand(new Command("Искать", Command.OK, 1));
			form.addCommand(new Command("Назад", Command.BACK, 1));
			form.setCommandListener(parent);
			
			return form;
        } else if(s.equals("InsertCode")) {
			String[] sl = snippets.keys();
			// Slots 0 and 1 are overwritten with the two fixed actions, so keys() must return at
			// least two entries, or these assignments throw ArrayIndexOutOfBoundsException.
			sl[0]="Добавить код";
			sl[1]="импорт ...";
			
			list = new List("Вставить код",Choice.IMPLICIT,sl,null);
			
			Command c1 = new Command("Выбрать", Command.OK, 1);
			list.addCommand(c1);			
			list.addCommand(new Command("Назад", Command.BACK, 1));
			// Priorities 2 and 3 place these extra OK commands after Выбрать when the device
			// orders its menu.
			list.addCommand(new Command("Редактировать", Command.OK, 2));
			list.addCommand(new Command("Удалить",
					Command.OK, 3));
			
			list.setCommandListener(parent);
			list.setSelectCommand(c1);
			
			return list;
		} else if(s.equals("EditCode")) {			
			// The title reads Добавить when glb_code_name is blank and Редактировать otherwise;
			// the same name prefills the Имя field, which must fit 25 characters.
			form = new Form((glb_code_name.equals("")
					?"Добавить":"Редактировать")+" код");
			TextField tf = new TextField("Имя", glb_code_name, 25, TextField.ANY);
			
			form.append(tf);			
			
			// The snippet text must fit 256 characters or the constructor throws.
			TextField tf_code = new TextField("Code", snippets.get(glb_code_name), 256, TextField.ANY);			
			
            form.append(tf_code);
            form.addCommand(new Command("Сохранить", Command.OK, 1));
            form.addCommand(new Command("Назад", Command.BACK, 1));

            form.setCommandListener(parent);

            return form;
		} else if(s.equals("PackageBrowser")) { 
 		    // Created with an empty title and no rows; nothing in this method fills it.
 		    list = new List("",Choice.IMPLICIT);
 		    Command c1 = new Command("Выбрать", Command.OK, 1);
 		    list.addCommand(c1);
 		    list.addCommand(new Command("Назад", Command.BACK, 1));
 		    list.setCommandListener(parent);
 		    list.setSelectCommand(c1);

			return list;
		} else if (s.equals("Опции")) {
			Image font_icon = null;
                        
                        Image hotkeys_icon = null,chk_icon = null,unchk_icon = null,
                               scr_icon = null,undo_icon= null;

			// All icons load in one try block, so a failure leaves that icon and every later one
			// null; List.append accepts a null image, so the rows still appear without icons.
			try {
                            font_icon = Image.createImage("/img/font.png");
                            hotkeys_icon = Image.createImage("/img/hotkeys.png");
                            chk_icon = Image.createImage("/img/check.png");
                            unchk_icon= Image.createImage("/img/uncheck.png");
                            scr_icon = Image.createImage("/img/scrsize.png");
                            undo_icon = Image.createImage("/img/undo.png");
			} catch (IOException ex) {} 
                        
			// Rows are appended in a fixed order, so each option keeps the same index every time
			// the screen is built.
			list = new List("Опции", 
					Choice.IMPLICIT);
					
                        // Text colour is stored as a palette index, while background and cursor
                        // colours are raw RGB triples drawn directly.
                        list.append("Цвет текста",colorSwatch(settings.plainColor));
                        
                        list.append("Цвет фона",  createSwatch(settings.bgRed,
                                settings.bgGreen,
   			                                            settings.bgBlue));
                        
                        list.append("Цвет курсора",  
                              createSwatch(settings.cursorRed,settings.cursorGreen,
					settings.cursorBlue));
                        
			list.append("Шрифт", font_icon);
                        list.append("Клавиши", hotkeys_icon);
			// Each flag row shows the check or uncheck icon according to the current setting.
			list.append("Перенос слов",
					opts.selected?chk_icon:unchk_icon);
			list.append("Сохранять строки",
					settings.saveLines?chk_icon:unchk_icon);
                        list.append("Инфо-панель",
					settings.infoPanel?chk_icon:unchk_icon);
                        list.append("Размер экрана",scr_icon);
                        list.append("Количество отмен",undo_icon);
			Command c1 = new Command("Выбрать", Command.OK, 1);
			list.addCommand(c1);
			list.addCommand(new Command("Назад", Command.BACK, 1));

			list.setCommandListener(parent);
			list.setSelectCommand(c1);

			return list;
		} else if (s.equals("Размер экрана")) {
			form = new Form("Размер экрана");
			
			// NUMERIC fields capped at 4 characters; a stored size whose decimal text is longer
			// than 4 characters makes the constructor throw.
			TextField
					w = new TextField("Ширина экрана",settings.screenWidth+"",
							4,TextField.NUMERIC),
					h = new TextField("Высота экрана",settings.screenHeight+"",
							4,TextField.NUMERIC)
							;
			form.append(w);form.append(h);
			form.addCommand(new Command("Сохранить", Command.OK, 1));
            form.addCommand(new Command("Назад", Command.BACK, 1));

            form.setCommandListener(parent);

            return form;
		} 
		// форма ввода RGB-компонентов цвета
		else if (s.equals("Цвет фона")||s.equals("Цвет курсора")) {
			// One form serves both colours; only the settings that seed the fields differ, and the
			// 3-digit limit covers the 0 to 255 channel range.
			form = (s.equals("Цвет фона")?
                                new Form("Цвет фона"):new Form("Цвет курсора"));
                        
                        if (s.equals("Цвет фона")) {
                        TextField red = new TextField("Красный",settings.bgRed+"",
                        		3,TextField.NUMERIC),
                                  green = new TextField("Зеленый", settings.bgGreen+"",
                            		3,TextField.NUMERIC),
                                  blue = new TextField("Синий", settings.bgBlue+"",
                            		3,TextField.NUMERIC);
                    		
                        form.append(red); form.append(green); form.append(blue);
                        } else {
                            TextField red = new TextField("Красный",settings.cursorRed+"",
                            		3,TextField.NUMERIC),
                                  green = new TextField("Зеленый", settings.cursorGreen+"",
                            		3,TextField.NUMERIC),
                                  blue = new TextField("Синий", settings.cursorBlue+"",
                            		3,TextField.NUMERIC);
                    		
                        form.append(red); form.append(green); form.append(blue);
                        }
       
			form.addCommand(new Command("Сохранить", Command.OK, 1));
			form.addCommand(new Command("Назад", Command.BACK, 1));
			form.setCommandListener(parent);
			return form;
		} else if (s.equals("Выбрать шрифт")) {
			
			form = new Form("Выбор шрифта");
			ChoiceGroup font_g = new ChoiceGroup("",Choice.EXCLUSIVE);
			
			
			//размеры
			font_g.append("Маленький", null);
			font_g.append("Средний", null);
			font_g.append("Большой", null);
			
			
			// The setting is compared against the MIDP Font.SIZE_* constants; if none matches, no
			// explicit selection is made and the group keeps its default.
			if(settings.fontSize==Font.SIZE_SMALL)
			     font_g.setSelectedIndex(0, true);
			else if(settings.fontSize==Font.SIZE_MEDIUM)
				font_g.setSelectedIndex(1, true);
			else if(settings.fontSize==Font.SIZE_LARGE)
				font_g.setSelectedIndex(2, true);
			
			form.append(font_g);
			
			form.addCommand(new Command("Сохранить", Command.OK, 1));
			form.addCommand(new Command("Назад", Command.BACK, 1));
			form.setCommandListener(parent);
			
			return form;
		} else if(s.equals("Текст шрифта")) {
			list = new List("Выбрать тип текста", Choice.IMPLICIT);
			
			list.append("Обычный текст", colorSwatch(settings.plainColor));
			list.append("Ключевые слова", colorSwatch(settings.keywordColor));
			list.append("Комментарии", colorSwatch(settings.commentColor));
			list.append("Строки", colorSwatch(settings.stringColor));
			list.append("Указатели", colorSwatch(settings.pointerColor));
			
			Command c1 = new Command("Выбрать", Command.OK, 1);
			
			list.addCommand(c1);
			list.addCommand(new Command("Назад", Command.BACK, 1));
			list.setCommandListener(parent);
			list.setSelectCommand(c1);
			
			return list;
		} else if(s.equals("Цвет шрифта")) {
			form = new Form("Выбрать цвет текста");
			
			// Row order must match the colorSwatch indices 0 to 5, because the selected row index
			// is the stored colour value.
			ChoiceGroup font_g = new ChoiceGroup(glb_style_name,Choice.EXCLUSIVE);
			
			font_g.append("Черный",    colorSwatch(0));
			font_g.append("Красный",   colorSwatch(1));
			font_g.append("Серый",     colorSwatch(2));
			font_g.append("Синий",     colorSwatch(3));
			font_g.append("Зеленый",   colorSwatch(4));
			font_g.append("Оранжевый", colorSwatch(5));
			
			// Each stored colour is used directly as a row index; a value outside 0 to 5 makes
			// setSelectedIndex throw IndexOutOfBoundsException, and a name matching no branch
			// leaves the default selection.
			if(glb_style_name.toLowerCase().equals("обычный текст"))
				font_g.setSelectedIndex(settings.plainColor,true);
			else if(glb_style_name.toLowerCase().equals("ключевые слова"))
			    font_g.setSelectedIndex(settings.keywordColor,true);
			else if(glb_style_name.toLowerCase().equals("строки"))
			    font_g.setSelectedIndex(settings.stringColor,true);
			else if(glb_style_name.toLowerCase().equals("комментарии"))
			    font_g.setSelectedIndex(settings.commentColor,true);
			else if(glb_style_name.toLowerCase().equals("braces"))
			    font_g.setSelectedIndex(settings.bracesColor,true);
			else if(glb_style_name.toLowerCase().equals("метки"))
			    font_g.setSelectedIndex(settings.labelColor,true);
			else if(glb_style_name.toLowerCase().equals("указатели"))
			    font_g.setSelectedIndex(settings.pointerColor,true);
			
			form.append(font_g);
			
			form.addCommand(new Command("Сохранить", Command.OK, 1));
			form.addCommand(new Command("Назад", Command.BACK, 1));
			form.setCommandListener(parent);
			
			return form;
		}
		else if(s.equals("KB Map")) {			
			// Rows come straight from keymap.names(), in the order that method returns them.
			list = new List("Клавиши",Choice.IMPLICIT,
					keymap.names(),null);

			Command c1 = new Command("Выбрать", Command.OK, 1);
			list.addCommand(c1);
			// Two OK commands share this list; the listener has to tell them apart by label or
			// priority.
			list.addCommand(new Command("Сохранить", Command.OK, 2));
			list.addCommand(new Command("Назад", Command.BACK, 1));

			list.setCommandListener(parent);
			list.setSelectCommand(c1);

			return list;
		}
		else if(s.equals("Количество отмен")) {
			form = new Form("Количество отмен");
			
			// A stored undo count with more than 3 digits makes this constructor throw
			// IllegalArgumentException.
			TextField undo_count = new TextField("Количество", ""+settings.undoCount, 3,
					TextField.NUMERIC);
			
			form.append(undo_count);
			
			form.addCommand(new Command("Сохранить", Command.OK, 1));
			form.addCommand(new Command("Назад", Command.BACK, 1));
			form.setCommandListener(parent);
			
			return form;
		}
		else 
		{
			//default
			form = new Form("Ошибка");

			form.append("Error while loading screen: " + s);

			return form;
		}
	}  
	    

    /**
     * Список корней файловой системы или содержимого текущей папки
     */
    private List createFileList(String s) {
        List list;
        Image drive = null;
        Image back = null;
        Image folder = null;
        Image file = null;
        try {
            drive = Image.createImage("/img/drive.png");
            back = Image.createImage("/img/openfolder.png");
            folder = Image.createImage("/img/folder.png");
            file = Image.createImage("/img/file.png");
        } catch (Throwable t) {
			}
        
        // The title starts as the folder path; at root level it is replaced with the caller's
        // label.
        list = new List(current_dir,Choice.IMPLICIT);

        // List the roots or the directory contents.
        // Prepend ".." for directories.
        Enumeration entries;
        // An empty current_dir means root level, where the drives are listed and no ../ row is
        // added.
        if (current_dir.equals("")) {
        	list.setTitle(s);              
            try {
                entries = FileAccess.listRoots();
			} catch (Exception ex) {
				entries = null;
			}
        } else {
            FileAccess fs;
            try {
                    fs = FileAccess.open("file:///" + current_dir);
                    try {
                        entries = fs.list("*",true);
                    } finally {
                        // The connection is closed in finally even if listing fails; the entries
                        // are read only after it has been closed.
                        fs.close();
                    }
                    // Added only after opening, listing and closing all succeed, so ../ is then
                    // always row 0 of a subfolder listing.
                    list.append("../", back);
            } catch (Exception e) {
                // Any failure here leaves entries null, so the list shows no entries and no ../
                // row.
                entries = null;
            }
        }
        if (entries != null) {
            while (entries.hasMoreElements()) {
                // Concatenating with an empty string turns each entry into a String without a
                // cast.
                String name = "" + entries.nextElement();
                // Names ending in a slash are roots at root level, shown with the drive icon, and
                // folders otherwise.
                if (name.endsWith("/")) {
                    list.append(name, current_dir.equals("") ? drive : folder);
                } else if (name.endsWith(".java")) {
                	list.append(name, file);
                }
            }
        }
        return list;
    }
    private static Image createSwatch(int r, int g, int b) {
        // Image.createImage(width, height) returns a mutable image, which is needed before
        // getGraphics can draw on it.
        Image im = Image.createImage(15, 15);
        Graphics g2 = im.getGraphics();

        g2.setColor(r, g, b);
        g2.fillRect(0, 0, 15, 15);
        
        g2.setColor(0, 0, 0);
        // drawRect covers width plus one pixel, so 14 draws the black outline on the outermost
        // pixels 0 to 14 of the 15-pixel square.
        g2.drawRect(0, 0, 14, 14);

        return im;
    }
    
    /**
     * Maps a palette index to a fixed RGB colour, for example index 3 gives (0, 0, 230), and
     * returns a 15-pixel swatch of it.
     */
    private Image colorSwatch(int index) { int r,g,b;
        switch(index) {
			case 0: r=0; g=0; b=0; break;
			case 1: r=255; g=0; b=0; break;
			case 2: r=150; g=150; b=150; break;
			case 3: r=0; g=0; b=230; break;
			case 4: r=0; g=112; b=0; break;
			case 5: r=206; g=123; b=0; break;
			// An index outside 0 to 5, such as 6, returns null, so the row or choice appears
			// without an icon.
			default: return null;
        }
    	
        return createSwatch(r,g,b);
    }
}
