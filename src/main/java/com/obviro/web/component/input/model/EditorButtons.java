/*
 * Enumerates editor toolbar buttons, each mapped to the command name string that getButtonName
 * returns.
 */
package com.obviro.web.component.input.model;

public enum EditorButtons
{
	SEARCH("search") ,
	UNDO("undo") ,
	JUMP("jump") ,
	INDENT_SELECTION("reindentSelection"),
	INDENT_DOCUMENT("reindent");

	final String name;
	EditorButtons(String name)
	{
		this.name = name;
	}

	public String getButtonName()
	{
		return name;
	}
}
