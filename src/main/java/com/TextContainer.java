package com;

import java.util.Vector;

/**
 * Line-based text buffer for an editor. Invariant: lines always holds at least one String; when
 * wrapWidth > 0 each hard line break is kept as a trailing '\n' inside the line, and lines without
 * it are soft-wrapped continuations of the next row.
 */
public final class TextContainer {

	//stores the actual text for editing
	private Vector lines;
	//stores selected text, when doing a copy
	private Vector selectedLines;	
	//stack for undo operations
	private Vector undoStack;
	private int cursorRow;
	private int cursorColumn;
	private boolean overwrite;
	private boolean selecting;
	//local stores the column and row of the selection anchor
	private int selectionAnchorColumn;
	private int selectionAnchorRow;
	private int selectionLength;
	public int selectionStartColumn;
	public int selectionStartRow;
	private int searchColumn;
	private int searchRow;
	private boolean autoIndent;
	private int desiredColumn;
	private boolean modified;
	private int wrapWidth;
	private int undoLimit = 20;
	
	/**Creates an empty text object**/
	public TextContainer() {
		lines = new Vector();
		selectedLines = new Vector();
		undoStack = new Vector();
		lines.addElement(new String());
		setCursor(0, 0);	
	}
	
	public final boolean isModified() {
		return modified;
	}
	
	/**
	 * A positive width ends every row but the last with '\n' so existing rows count as hard breaks;
	 * zero strips all '\n' and joins soft-wrapped rows again, so the rows are plain text again.
	 */
	public final void setWrapWidth(int width) {
		for (int i = 0; wrapWidth > 0 && i < lines.size(); i++) {
			String curl = (String) lines.elementAt(i);
			int eolIdx;
			if ((eolIdx = curl.indexOf('\n')) != -1)
				lines.setElementAt(curl.substring(0, eolIdx) + curl.substring(eolIdx + 1), i);
			else if (i + 1 < lines.size()) {
				lines.setElementAt(curl + lines.elementAt(i + 1), i);
				lines.removeElementAt(i + 1);
				if (cursorRow == i + 1) cursorColumn += curl.length();
				if (cursorRow > i) cursorRow--;
				i--;
			}
		}
		wrapWidth = width;
		for (int i = 0; width > 0 && i + 1 < lines.size(); i++)
			lines.setElementAt(lines.elementAt(i) + "\n", i);
		setCursor(cursorRow, cursorColumn);
		wrapLines();
	}
		
	public final int getLineCount() {
		return lines.size();
	}
	
	public final int getCursorRow() {
		return cursorRow;
	}
	
	public final int getCursorColumn() {
		return cursorColumn;
	}
	
	public final void setAutoIndent(boolean autoIndent) {
		this.autoIndent = autoIndent;
	}
	
	public final boolean isOverwrite() {
		return overwrite;
	}
	
	public final void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}
	
	/**Returns the number of selected characters**/
	public final int getSelectionLength() {
		return selectionLength;
	}
	
	/**Returns true if there's an active selection**/
	public final boolean isSelecting() {
		return selecting;
	}
	
	/**Clears the text object**/
	public final void clear() {
		setCursor(0, 0);
		undoStack.removeAllElements();
		lines.removeAllElements();
		lines.addElement(new String());	
		setSelecting(false);
		overwrite = false;
		desiredColumn = 0;
		selectionAnchorColumn = 0;
		selectionAnchorRow = 0;
		searchColumn = 0;
		searchRow = 0;
		modified = false;
		wrapWidth = 0;
		System.gc();
	}
		
	/**Appends the given data string to the text object**/
	public final void appendData(String data) {
		try {
			int btIdx, nextIdx = 0;
			while ((btIdx = data.indexOf('\n', nextIdx)) != -1) {
				String line = (String) lines.elementAt(lines.size() - 1);
				String tail;
				// btIdx > 0 guards charAt(btIdx - 1) when data starts with '\n'.
				if (btIdx > 0 && data.charAt(btIdx - 1) == '\r') {
					tail = data.substring(nextIdx, btIdx - 1);
					if (wrapWidth > 0) tail += '\n';
				}
				else
					if (wrapWidth > 0)
						tail = data.substring(nextIdx, btIdx + 1);
					else
						tail = data.substring(nextIdx, btIdx);
				lines.setElementAt(line + tail, lines.size() - 1);
				lines.addElement(new String());
				nextIdx = btIdx + 1;
			}
			String line = (String) lines.elementAt(lines.size() - 1);
			// The text after the last '\n' (possibly empty) becomes the new last line, so data
			// ending in '\n' leaves an empty final row.
			lines.setElementAt(line + data.substring(nextIdx), lines.size() - 1);	
		}
		catch (Throwable t) {
			throw new AppException("TextContainer::appendData()", t);
		}
		if (wrapWidth > 0) wrapLines();
	}
	
	/** Returns the stored text as a single string with lines separated by \r\n.
	 * When using this method the modified flag will be cleared**/
	public final String toString() {
		String result = "";
		try {
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				// Unwrapped: "\r\n" stands between rows, so a single empty row yields "".
				if (wrapWidth == 0)
					result += line + (i + 1 < lines.size() ? "\r\n" : "");
				else {
					//insert newlines if file is wrapped
					int eolIdx;
					// Wrapped: the first '\n' not already preceded by '\r' becomes "\r\n";
					// soft-wrapped rows carry no '\n' and are joined directly to the next row.
					while ((eolIdx = line.indexOf('\n')) != -1)
						if (eolIdx == 0 || line.charAt(eolIdx - 1) != '\r')
							line = line.substring(0, eolIdx) + "\r\n" + 
								   line.substring(eolIdx + 1);
						else break;
					result += line;
				}
			}
		}
		catch (Throwable e) {
			throw new AppException("TextContainer::toString()", e);
		}
		modified = false;
		return result;
	}
	
	/**Returns an array of strings from the stored text.**/
	public final String [] getLines(int start, int len) {
		if (start < 0) start = 0;
		int c = lines.size();
		String [] result = null;
		if ((start + len) > c) result = new String [c - start];
		else result = new String [len];				
		for (int i = 0, j = start; i < result.length; i++, j++) 
			result[i] = (String) lines.elementAt(j);						
		return result;
	}	
	
	/**Replaces the line with the given index**/
	public final void replaceLine(int line, String newLine) {
		if (line >= 0 && line < lines.size()) {
			// A newLine with no '\n' replaces the row in one undo step; otherwise it is split into
			// several rows.
			if (newLine.indexOf('\n') == -1) {
				String oldLine = (String) lines.elementAt(line);
				recordEdit(new EditRecord(EditRecord.REPLACE_LINE, oldLine, line, 0));
				// in wrap mode the row keeps its hard break
				lines.setElementAt(newLine + (wrapWidth > 0 && oldLine.endsWith("\n")? "\n" : ""), line);
			}
			else {
				// The extra '\n' makes the loop also consume the final piece, so "a\nb" becomes
				// rows "a" and "b".
				newLine += '\n';
				int eolIdx, appendedLines = 0, d = 0;
				while ((eolIdx = newLine.indexOf('\n')) != -1) {
					if (appendedLines == 0) {
						recordEdit(new EditRecord(EditRecord.REPLACE_LINE, 
                                                  (String) lines.elementAt(line), line, 0));
						lines.setElementAt(newLine.substring(0, eolIdx) + (wrapWidth > 0? "\n" : ""), line);
					}
					else {
						// Undoing a DELETE_EMPTY_LINE removes the row, which is how each inserted
						// row is taken back.
						recordEdit(new EditRecord(EditRecord.DELETE_EMPTY_LINE, 
								                  "", line + appendedLines, 0));
						lines.insertElementAt(newLine.substring(0, eolIdx) + (wrapWidth > 0? "\n" : ""), 
								              line + appendedLines);
					}
					newLine = newLine.substring(eolIdx + 1);
					appendedLines++;
				}
			}
			// Keeps the cursor inside its row after the row got shorter.
			if (((String)lines.elementAt(cursorRow)).length() < cursorColumn) 
				setCursor(cursorRow, ((String) lines.elementAt(cursorRow)).length());
			if (wrapWidth > 0) wrapLines();
			modified = true;
		}
	}
	
	/**Sets the cursor to the given line and column. The column is bound by the line's length**/
	public final void setCursor(int row, int column) {
		if (row >= 0 && row < lines.size()) {	
			String line = (String) lines.elementAt(row);
			if (column > line.length()) column = line.length();
			else
				if (column < 0) column = 0;
			cursorRow = row;
			cursorColumn = column;
			
			//update selection settings, if anchor is set
			if (selecting) {
				selectionLength = 0;
				int c1 = 0, r1 = 0, c2 = 0, r2 = 0;
				// Orders anchor and cursor so (r1,c1) is the earlier position, whichever direction
				// the selection was dragged.
				if (cursorRow < selectionAnchorRow) {
					c1 = cursorColumn;
					r1 = cursorRow;
					c2 = selectionAnchorColumn;
					r2 = selectionAnchorRow;  					
				}
				else
					if (cursorRow > selectionAnchorRow) {
						c1 = selectionAnchorColumn;
						r1 = selectionAnchorRow;
						c2 = cursorColumn;
						r2 = cursorRow;  							
					}
					else {
						if (cursorColumn < selectionAnchorColumn) {
							c1 = cursorColumn;
							c2 = selectionAnchorColumn;
						}
						else {
							c1 = selectionAnchorColumn;
							c2 = cursorColumn;
						}
						r1 = cursorRow;
						r2 = cursorRow;
					}
				for (int i = r1; i <= r2 && i < lines.size(); i++) {
					line = (String) lines.elementAt(i);
					int startIdx = i == r1? c1 : 0;
					int endIdx = i == r2? c2 : line.length(); 
					// Length counts characters only, not line breaks: selecting from (0,2) to
					// (1,1) with row 0 of length 5 gives 3 + 1 = 4.
					selectionLength += (endIdx - startIdx);
				}
				selectionStartColumn = c1;
				selectionStartRow = r1;
			}
		}
	}
	
	/**Moves the cursor based on the specified direction that can be:
	 * UP, DOWN, LEFT, RIGHT, HOME or END**/
	public final void moveCursor(int direction) { 		
		switch (direction) {
			case UP: 
				if (cursorRow > 0)
					setCursor(cursorRow - 1, desiredColumn); 				
				break;
			case DOWN: 
				if (cursorRow < lines.size() - 1)
					setCursor(cursorRow + 1, desiredColumn); 					
				break;
			case LEFT: {
				if (cursorColumn == 0 && cursorRow > 0) {
					String line = (String) lines.elementAt(cursorRow - 1);
					setCursor(cursorRow - 1, line.length());	
				}
				else
					if (cursorColumn > 0)
						setCursor(cursorRow, cursorColumn - 1);
				desiredColumn = cursorColumn;
				break;
			}
			case RIGHT: {
				String line = (String) lines.elementAt(cursorRow);
				if (cursorColumn == line.length() && cursorRow + 1 < lines.size())
					setCursor(cursorRow + 1, 0);
				else
					if (cursorColumn < line.length())
						setCursor(cursorRow, cursorColumn + 1);
				desiredColumn = cursorColumn;
				break;				
			}
			case HOME: {
				//if the cursor is after first character line, move to there
				//otherwise, move to th eline's home
				String line = (String) lines.elementAt(cursorRow);
				int firstChar = 0;
				for (int i = 0; i < line.length(); i++)  {
					if (line.charAt(i) != ' ') {
						firstChar = i;
						break;
					}
				}
				// Stores the column before the jump, so a following UP or DOWN returns to where
				// the cursor was.
				desiredColumn = cursorColumn;
				// Toggles between the first non-space character and column 0; an all-space row has
				// firstChar 0.
				setCursor(cursorRow, cursorColumn == firstChar? 0 : firstChar);
				break;
			}
			case END: 				 					
				// Stores the column before the jump, not the line end.
				desiredColumn = cursorColumn;
				setCursor(cursorRow, ((String) lines.elementAt(cursorRow)).length());					
				break;
		}		
	}
	
	/**Inserts text at cursor's position.
	 * Handles overwrite mode as well**/
	public final void insert(String text) {
		if (selecting) removeSelection();
		String line = (String) lines.elementAt(cursorRow);
		//in overwrite mode drop the characters that the text replaces
		if (overwrite) 
			if (cursorColumn + text.length() > line.length()) {
				line = line.substring(0, cursorColumn);				
			}
			else {
				line = line.substring(0, cursorColumn) + 
				       line.substring(cursorColumn + text.length());
				
			}		
		lines.setElementAt(line.substring(0, cursorColumn) + text + line.substring(cursorColumn), cursorRow);		
		// Cursor moves first so the undo record stores the position after the inserted text, where
		// a backspace of the same length removes it.
		setCursor(cursorRow, cursorColumn + text.length());
		// Empty text is not recorded, so undo has nothing to delete for it.
		if (text.length() != 0) recordEdit(new EditRecord(EditRecord.DELETE_CHAR, text, cursorRow, cursorColumn));
		if (wrapWidth > 0) wrapLines();
		modified = true;
	}
	
	/**Deletes 'count' characters from the cursor's position.
	 * If count is negative than backspace is emuated, that is
	 * characters preceeding the cursor are removed.
	 * If current selection is > 0 characters in the selection
	 * are removed and count is ignored**/
	public final void deleteChars(int count) {
		if (selecting) {
			removeSelection();
			return;
		}
		String line = (String) lines.elementAt(cursorRow);
		if (count < 0) {			
			// Backspace at column 0 joins the row to the previous one, dropping the previous row's
			// trailing '\n' in wrap mode.
			if (cursorColumn == 0 && cursorRow > 0) {
				//if it was a return remove the newline character at the end
				String previousLine = (String) lines.elementAt(cursorRow - 1);
				recordEdit(new EditRecord(EditRecord.DELETE_LINE, line, cursorRow, 0));
				recordEdit(new EditRecord(EditRecord.REPLACE_LINE, previousLine, cursorRow - 1, 0));
				if (wrapWidth > 0 && previousLine.length() > 0) {
					lines.setElementAt(previousLine.substring(0, previousLine.length() - 1), cursorRow - 1);
					previousLine = (String) lines.elementAt(cursorRow - 1);
				}
				lines.removeElementAt(cursorRow);
				// Cursor moves to the old end of the previous row before the join, which then
				// writes into cursorRow.
				setCursor(cursorRow - 1, previousLine.length());				
				//concatenate line to the previous one
				lines.setElementAt(previousLine + line, cursorRow);
			}
			else
				if (cursorColumn > 0) {
					recordEdit(new EditRecord(EditRecord.INSERT_CHAR, 
							                  line.substring(cursorColumn + count, cursorColumn), 
							                  cursorRow, cursorColumn + count));
					lines.setElementAt(line.substring(0, cursorColumn + count) + 
							           line.substring(cursorColumn), cursorRow);
					// Written directly rather than through setCursor, so selection state is not
					// recomputed here.
					cursorColumn += count;
				}
		}
		else if (count > 0) {
			//if cursor is at the end of the line and not on the last, remove newline character
			if (cursorColumn == line.length() && cursorRow + 1 < lines.size()) {
				String nextLine = (String) lines.elementAt(cursorRow + 1);
				recordEdit(new EditRecord(EditRecord.DELETE_LINE, nextLine, cursorRow + 1, 0));
				recordEdit(new EditRecord(EditRecord.REPLACE_LINE, line, cursorRow, cursorColumn));
				lines.setElementAt(line + nextLine, cursorRow);
				lines.removeElementAt(cursorRow + 1);
			}
			else
				if (cursorColumn < line.length()) {
					recordEdit(new EditRecord(EditRecord.INSERT_CHAR, 
							                  line.substring(cursorColumn, cursorColumn + count), cursorRow, cursorColumn));
					lines.setElementAt(line.substring(0, cursorColumn) + 
							           line.substring(cursorColumn + count), cursorRow);
				}
		}
		if (wrapWidth > 0) wrapLines();
		modified = true;
	}
	
	/**Splits the current line at cursor and moves
	 * the cursor to the next row. If autoIndent is on
	 * it will indent the new line with the same number
	 * of spaces as the first non space character in previous line
	 * is**/
	public final void insertNewline() {
		if (selecting) removeSelection();
		String line = (String) lines.elementAt(cursorRow);
		// Two records undo the split: the later-popped REPLACE_LINE restores the original row
		// after DELETE_EMPTY_LINE removes the new row.
		recordEdit(new EditRecord(EditRecord.REPLACE_LINE, line, cursorRow, cursorColumn));
		recordEdit(new EditRecord(EditRecord.DELETE_EMPTY_LINE, "", cursorRow + 1, 0));
		String newLine = line.substring(cursorColumn);
		lines.setElementAt(line.substring(0, cursorColumn) + (wrapWidth > 0? "\n" : ""), cursorRow);
		String spaces = "";
		// Indent copies the leading spaces of the first part of the split row; a row made only of
		// spaces gives no indent.
		if (autoIndent) {			
			line = (String) lines.elementAt(cursorRow);
			for (int i = 0; i < line.length(); i++) {
				if (line.charAt(i) != ' ') {
					for (int j = 0; j < i; j++) spaces += " ";
					break;
				}
			}
		}
		lines.insertElementAt(spaces + newLine, cursorRow + 1);
		setCursor(cursorRow + 1, spaces.length());
		modified = true;
	}
	
	/**Tries to auto complete current word**/
	public final void completeWord() {
		if (cursorColumn == 0) return;
		setSelecting(false);
		boolean foundSpaces = false;
		String alphaNumeric = "abcdefghijklmnopqrstuvwxyz0123456789";
		int wordStartColumn = 0;
		
		String line = (String) lines.elementAt(cursorRow);
		//Now following steps find the word that ends at
		//cursor's position
		if (alphaNumeric.indexOf(Character.toLowerCase(line.charAt(cursorColumn - 1))) == -1)
			//char before cursor is not alphanumeric, return
			return;
		//look for the word start index
		for (int i = cursorColumn - 1; i >= 0; i--) 
			if (alphaNumeric.indexOf(Character.toLowerCase(line.charAt(i))) == -1) {
				// If no non-alphanumeric character is found, the word starts at column 0 and
				// foundSpaces stays false.
				wordStartColumn = i + 1;
				foundSpaces = true;
				break;
			}
		//take the word from its start until cursor
		String match;
		if (foundSpaces) match = line.substring(wordStartColumn, cursorColumn);
		else 
			match = line.substring(0, cursorColumn);
		
	 	int c = lines.size();
		String guess = "";			
		// Stops at the first row yielding a guess.
		for (int i = 0; i < c && guess.equals(""); i++) {
			line = (String) lines.elementAt(i);
			int idx = -1;
		  	int lastIdx = 0;
		  	while ((idx = line.indexOf(match, lastIdx)) != -1) {
		  		//determine the word beginning index
		  		int left = -1;
		  		// Starts at idx itself, so a match beginning a word finds its left boundary just
		  		// before it; left stays -1 at column 0.
		  		for (int m = idx; m >= 0; m--) 
		  			if (alphaNumeric.indexOf(Character.toLowerCase(line.charAt(m))) == -1) {
		  				left = m;
		  				break;
		  			}    		
		  		int right = line.length();
		  		for (int m = idx; m < line.length(); m++) 
		  			if (alphaNumeric.indexOf(Character.toLowerCase(line.charAt(m))) == -1) {
		  				right = m;
		  				break;
		  			}    		
		  		// Only words that start with the typed prefix count, not matches in the middle of
		  		// a word.
		  		if (line.substring(left + 1, right).startsWith(match))
		  			if (!(i == cursorRow && idx == wordStartColumn)) {
		  				guess = line.substring(left + 1, right);
		  				break;
		  			}
		  		// Continues the search after the end of the examined word.
		  		lastIdx = right + 1; 	  		
		  	}
		}	
		
		if (!guess.equals(""))
			insert(guess.substring(cursorColumn - wordStartColumn));
	}	
	
	/**Starts selecting from the current cursor position, or clears the selection**/
	public final void setSelecting(boolean selecting) {
		if (selecting) {
			selectionAnchorColumn = cursorColumn;
			selectionAnchorRow = cursorRow;
		}
		else {
			selectionLength = 0;
			selectionStartColumn = 0;
			selectionStartRow = 0;
		}
		this.selecting = selecting;
	}
	
	/**Copies the current selection**/
	public final void collectSelection() {
		if (!selecting) return;
		selectedLines.removeAllElements();
		int charCount = selectionLength, row = selectionStartRow;
		while (charCount > 0) {
			//get the selected part of this row
			String line = (String) lines.elementAt(row);
			int startIdx = 0, endIdx;
			if (row == selectionStartRow) {
				startIdx = selectionStartColumn;
				if (charCount < line.length() - selectionStartColumn)
					endIdx = charCount;				
				else
					endIdx = line.length() - selectionStartColumn;
			}
			else
				if (charCount < line.length())
					endIdx = charCount; 					
				else
					endIdx = line.length();
			// Rows contributing nothing (empty ones) are skipped and add no entry.
			if (endIdx > 0) {
				selectedLines.addElement(line.substring(startIdx, startIdx + endIdx));
				charCount -= endIdx;
			}
			row++;
		}
	}
	
	/**Pastes the selected text at cursor's position**/
	public final void paste() {
		if (selecting) removeSelection();
		int c;
		// A single copied piece is inserted as plain text; several pieces split the current row
		// and insert rows between.
		if ((c = selectedLines.size()) == 1) 
			 insert((String) selectedLines.elementAt(0));
		else if (c > 0) {			
			String endText = "";
			for (int i = 0; i < c; i++) {				
				String pasteLine = (String) selectedLines.elementAt(i);
				if (i == 0) {
					//cut the line at the cursor position
					String line = (String) lines.elementAt(cursorRow);
					recordEdit(new EditRecord(EditRecord.REPLACE_LINE, line, cursorRow, cursorColumn));
					endText = line.substring(cursorColumn);
					lines.setElementAt(line.substring(0, cursorColumn) + pasteLine, cursorRow);
				}
				else {
					//append additional lines
					lines.insertElementAt(pasteLine, cursorRow + i);
					recordEdit(new EditRecord(EditRecord.DELETE_EMPTY_LINE, pasteLine, cursorRow + i, 0));
				}
			}
			//append the unpasted part to the end of last line
			String lastLine = (String) lines.elementAt(cursorRow + selectedLines.size() - 1);
			lines.setElementAt(lastLine + endText, cursorRow + selectedLines.size() - 1);
			setCursor(cursorRow + selectedLines.size() - 1, lastLine.length());
			modified = true;
		}
	}
	
	/**Removes current selection and stores it in clipboard**/
	public final void cut() {
		if (!selecting) return;
		collectSelection();
		deleteChars(1);
	}
	
	/**Removes the selected text and split the remaining parts into
	 * seperate lines if there are any**/
	private void removeSelection() {
		if (selectionLength == 0) return;
		String leftPart = "", rightPart = "";
		Vector goners = new Vector();
		Vector undos = new Vector();
		int charCount = selectionLength, row = selectionStartRow;
		while (charCount > 0) {
			//get the selected part of this row
			String line = (String) lines.elementAt(row);
			int startIdx = 0, endIdx;
			if (row == selectionStartRow) {
				startIdx = selectionStartColumn;
				leftPart = line.substring(0, startIdx);
				if (charCount < line.length() - selectionStartColumn)
					endIdx = charCount;				
				else
					endIdx = line.length() - selectionStartColumn;
				if (endIdx > 0) 
					undos.addElement(new EditRecord(EditRecord.REPLACE_LINE, line, row, startIdx));
			}
			else {
				if (charCount < line.length())
					endIdx = charCount; 					
				else
					endIdx = line.length();
				if (endIdx > 0) 
					undos.addElement(new EditRecord(EditRecord.DELETE_LINE, line, row, 0));
			}
			if (endIdx > 0) {
				goners.addElement(new Integer(row));
				rightPart = line.substring(startIdx + endIdx);
				charCount -= endIdx;
			}
			row++;
		}
		//next step is to delete the parts inbetween 
		//and stick together what's left
		for (int i = goners.size() - 1; i >= 0; i--) 
			lines.removeElementAt(((Integer)goners.elementAt(i)).intValue());
		
		if (goners.size() > 0) {
			lines.insertElementAt(leftPart + rightPart, selectionStartRow);
			modified = true;
		}

		for (int i = undos.size() - 1; i >= 0; i--) 
			recordEdit((EditRecord) undos.elementAt(i));
		setCursor(selectionStartRow, selectionStartColumn);
		setSelecting(false);
	}
	
	/**Indents the selected lines using the specified direction.
	 * Direction can be LEFT or RIGHT**/
	public final void indentSelection(int direction) {
		if (!selecting) return;
		Vector rows = new Vector();
		int charCount = selectionLength, row = selectionStartRow, length = 0;
		while (charCount > 0) {
			//get the selected part of this row
			String line = (String) lines.elementAt(row);
			int endIdx;
			if (row == selectionStartRow) {
				if (charCount < line.length() - selectionStartColumn)
					endIdx = charCount;				
				else
					endIdx = line.length() - selectionStartColumn;
			}
			else
				if (charCount < line.length())
					endIdx = charCount; 					
				else
					endIdx = line.length();
			if (endIdx > 0) {
				rows.addElement(new Integer(row));
				charCount -= endIdx;
				length += line.length();
			}
			row++;
		}
		// The selection is widened to cover whole rows starting at column 0.
		selectionLength = length;
		selectionStartColumn = 0;
		// The undo record stores the opposite direction; zero direction is recorded as "L" though
		// nothing changes.
		String undos = direction >= 0? "L," : "R,";
		for (int i = 0; i < rows.size(); i++) {
			int curRow = ((Integer)rows.elementAt(i)).intValue();
			String line = (String) lines.elementAt(curRow);
			// a row without a leading space loses nothing, so undo must not give it one
			if (direction >= 0 || line.charAt(0) == ' ') undos += curRow + ",";			
			if (direction > 0) {
				lines.setElementAt(" " + line, curRow);
				selectionLength++;
				modified = true;
			}
			else 
				if (direction < 0)
					if (line.charAt(0) == ' ') {
						lines.setElementAt(line.substring(1), curRow);	
						selectionLength--;
						modified = true;
					}
		}

		undos = undos.substring(0, undos.length() - 1);
		recordEdit(new EditRecord(EditRecord.INDENT, undos, cursorRow, 0));
	}
	
	/**Finds the given string starting from cursor's position to the end.
	 * If found it selects it and positions cursor right after its end**/
	public final boolean find(String what, boolean matchCase) {
		for (int row = cursorRow; row < lines.size(); row++) {
			String line = (String) lines.elementAt(row);
			int idx;
			if (matchCase) 
				idx = line.indexOf(what, 
	                row != searchRow? 0 : searchColumn);
			else
				idx = line.toLowerCase().indexOf(what.toLowerCase(), 
						row != searchRow? 0 : searchColumn);
					
			searchRow = row;
			if (idx != -1) {				
				setCursor(row, idx);
				setSelecting(true);
				setCursor(row, idx + what.length());
				searchColumn = idx + what.length();
				return true;
			}
		}
		return false;
	}
	
	/**Replaces all occurences of the given string with the given replace
	 * starting from cursor's position to the end.**/
	public final void replaceAll(String what, String with, boolean matchCase) {
		for (int row = cursorRow; row < lines.size(); row++) {
			int idx = 0;
			while (idx != -1) {
				//this loop will catch these cases:
				//what: abc, replace: ab by eb, where the second replace
				//would not show up using contains test
				String line = (String) lines.elementAt(row);							
				if (matchCase)
					idx = line.indexOf(what, idx);
				else
					idx = line.toLowerCase().indexOf(what.toLowerCase(), idx);
					
				if (idx != -1) {					
					recordEdit(new EditRecord(EditRecord.REPLACE_LINE, line, row, idx));
					lines.setElementAt(line.substring(0, idx) + with + 
							           line.substring(idx + what.length()), row);
					// the search goes on after the replacement, so each match is replaced once
					idx += with.length();
					modified = true;
				}
			}
		}
		if (wrapWidth > 0) wrapLines();
	}
	
	/**Wraps all lines that are too wide to fit the page**/
	private void wrapLines() {
		for (int i = 0; i < lines.size(); i++) {
			String line; 
			int spaceIdx;
			if ((line = (String) lines.elementAt(i)).length() > wrapWidth)
				if ((spaceIdx = line.lastIndexOf(' ', wrapWidth - 1)) != -1) {
					String rightPart = line.substring(spaceIdx + 1);
					lines.setElementAt(line.substring(0, spaceIdx + 1), i);
					//if next line is a wrapped one append text to that,
					//otherwise insert as new line
					if (i + 1 < lines.size() && line.indexOf('\n') == -1) {
						String nextLine = (String) lines.elementAt(i + 1);
						lines.setElementAt(rightPart + nextLine, i + 1);
					}
					else 
						lines.insertElementAt(rightPart, i + 1);
					// Keeps the cursor on the same character when it was in the moved part.
					if (cursorRow == i)
						if (cursorColumn > spaceIdx) setCursor(cursorRow + 1, cursorColumn - spaceIdx - 1);
				}
		}
	}
	
	/**Sets the limit for undo stack**/
	public final void setUndoLimit(int limit) {
		undoLimit = limit;
		if (limit == 0) undoStack.removeAllElements();
	}
	
	/**
	 * Keeps at most undoLimit records, dropping the oldest; a limit of 0 records nothing.
	 */
	private void recordEdit(EditRecord edit) {
		if (undoLimit > 0) {
			undoStack.addElement(edit);
			if (undoStack.size() > undoLimit) undoStack.removeElementAt(0);
		}
	}
	
	public final void undo() {
		if (undoStack.size() > 0) {
			EditRecord undo = (EditRecord) undoStack.lastElement();
			setCursor(undo.line, undo.offset);
			// Recording is switched off while replaying so the undo operations push no new
			// records.
			int limit = undoLimit;
			undoLimit = 0;
			if (undo.type == EditRecord.INSERT_CHAR)
				insert(undo.text);
			else
				if (undo.type == EditRecord.DELETE_CHAR)
					deleteChars(-undo.text.length());		
				else 
					if (undo.type == EditRecord.REPLACE_LINE)
						lines.setElementAt(undo.text, undo.line);
					else
						if (undo.type == EditRecord.DELETE_LINE)
							lines.insertElementAt(undo.text, undo.line);
						else
							if (undo.type == EditRecord.DELETE_EMPTY_LINE)
								lines.removeElementAt(undo.line);
							else 
								if (undo.type == EditRecord.INDENT) {
									String [] indexes = StringUtils.split(undo.text);
									byte direction = (byte) (indexes[0].equals("L")? -1 : 1);
									for (int i = 1; i < indexes.length; i++) {
										int index = Integer.parseInt(indexes[i]);
										String line = (String) lines.elementAt(index);
										if (direction > 0)
											lines.setElementAt(" " + line, index);
										else 
											if (direction < 0)
												if (line.charAt(0) == ' ') 
													lines.setElementAt(line.substring(1), index);
									}
								}
			undoLimit = limit;
			// Removes the last record, which is the one just applied since recording was off.
			undoStack.removeElementAt(undoStack.size() - 1);
		}
	}
	
	/**Direction for moving the cursor**/
	public static final int UP = 1;
	/**Direction for moving the cursor**/
	public static final int DOWN = 2;
	/**Direction for moving the cursor**/
	public static final int LEFT = 3;
	/**Direction for moving the cursor**/
	public static final int RIGHT = 4;
	/**Direction for moving the cursor**/
	public static final int HOME = 5;
	/**Direction for moving the cursor**/
	public static final int END = 6;
			
}
