/*
 * Holds one undo step: a type code for the reversing action, plus the text, row and column it
 * applies to.
 */
package com;

public final class EditRecord {
	/**
	 * Each code names the action that reverses an edit, so an insert is recorded as DELETE_CHAR.
	 */
	public static final byte DELETE_CHAR = 1;
	public static final byte INSERT_CHAR = 2;
	public static final byte REPLACE_LINE = 3;
	public static final byte DELETE_LINE = 4;
	public static final byte DELETE_EMPTY_LINE = 5;	
	public static final byte INDENT = 6;	
	
	public byte type;
	public String text;
	public int line;
	public int offset;
	public EditRecord(byte type, String text, int line, int offset) {
		super();
		this.type = type;
		this.text = text;
		this.line = line;
		this.offset = offset;
	}
								   
}
