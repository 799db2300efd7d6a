/*
 * The back end that a Terminal forwards keystrokes, backspace, tab, arrow keys and finished
 * commands to; the String that processCommand returns becomes the terminal's response.
 */
package com.obviro.web.component.terminal;

public interface ITerminalView {
	
	public String inputReceived(String buffer);
	
	public void keyPressed(String c);
	
	public String processCommand(String s);
	
	public String backspacePressed(int numChars);

	public void tabPressed();
	
	public void downArrowPressed();
	
	public void upArrowPressed();
	
	public void addToKeyBuffer(String keyPressed);
	
}
