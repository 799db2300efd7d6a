/*
 * A JSF component that keeps terminal state between requests: the typed buffer, the latest
 * response and a pending command to push to the client. TerminalRenderer.decode calls its key,
 * backspace, tab, arrow and processCommand methods, and these forward to the ITerminalView.
 * processCommand stores the view's result as the response and clears the buffer.
 * TerminalRenderer.encodeBegin later reads the buffer, response and command to build the client
 * script call. The forwarding methods rely on the view passed to the one-argument constructor.
 */
package com.obviro.web.component.terminal;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.web.component.util.JavaScriptUtil;

import javax.el.MethodExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

public class Terminal extends UIComponentBase 
{
	public static final Log LOG = LogFactory.getLog(Terminal.class);
	public static final String COMPONENT_FAMILY = "com.obviro.faces.Terminal";
	public static final String RENDERER_TYPE = "com.obviro.faces.TerminalRenderer";

	public enum Mode {DEFAULT, SIMPLE_DESCRIPTION_AS_CONTENTS};
	public String titleColor;
	
	private String terminalWidth;
	private String value;
	
	private Mode mode = Mode.DEFAULT;
	private String buffer = "";
	private String response = null;
	
	private ITerminalView terminalView;
	private MethodExpression actionListener;
	private String command = null;
	
	/**
	 * Asks JavaScriptUtil to include the jQuery and jquery.terminal scripts; this needs an active
	 * FacesContext when the component is created.
	 */
	public Terminal(){
		this.setRendererType(RENDERER_TYPE);
		JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(), 
	 		"/support/js/jquery/jquery-1.7.1.min.js");
		JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(), 
	 		"/support/js/jquery/jquery.terminal-0.11.5.min.js");		
	}
	
	public Terminal(ITerminalView terminalView) {
		this();
		this.terminalView = terminalView;
	}
	
	@Override
	public String getFamily() {
    	return COMPONENT_FAMILY;
	}
	public MethodExpression getActionListener() {
		return actionListener;
	}

	public void setActionListener(MethodExpression actionListener) {
		this.actionListener = actionListener;
	}


	public String getTerminalWidth() {
		return terminalWidth;
	}

	public void setTerminalWidth(String terminalWidth) {
		this.terminalWidth = terminalWidth;
	}
	
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	public Mode getMode() {
		return mode;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getTitleColor() {
		return titleColor;
	}
	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}
	/**
	 * A null or empty s changes nothing. A string starting with a double quote appends only a
	 * backslash and a quote, and the rest of s is not added: appending "ab adds just the two
	 * characters \".
	 */
	public void appendBuffer(String s)
	{
		if(LOG.isDebugEnabled())LOG.debug("appendBuffer buffer = " + buffer + " append string = " + s);
		if(s != null && s.length() > 0)
		{
			if(s.charAt(0) == '"')
			{
				buffer += "\\\"";
			}
			else
			{
				buffer += s;
			}
		}
		
		if(LOG.isDebugEnabled())LOG.debug("new buffer = " + buffer);	
	}
	
	public String getBuffer() {
		return buffer;
	}
	public void setBuffer(String buffer) {
		this.buffer = buffer;
	}
	/**
	 * The view is always told that exactly one character was removed.
	 */
	public void backspacePressed() { 
		this.terminalView.backspacePressed(1);
	}
	
	public void tabPressed() { 
		this.terminalView.tabPressed();
	}
	
	/**
	 * A non-null newBuffer first goes to the view as key-buffer content and as input, and
	 * inputReceived's return value is dropped. The key s is then passed on in every case.
	 */
	public void keyPressed(String s, String newBuffer)
	{
		if(newBuffer != null)
		{
			terminalView.addToKeyBuffer(newBuffer);
			terminalView.inputReceived(newBuffer);
		}
		
		terminalView.keyPressed(s);
		if(LOG.isDebugEnabled())LOG.debug("Terminal keyPressed called inputReceived s = " + s);
	
	}
	public void downArrowPressed() { 
		this.terminalView.downArrowPressed();
	}
	
	public void upArrowPressed() { 
		this.terminalView.upArrowPressed();
	}
	
	public String getResponse() {
		return response;
	}
	
	public void setResponse(String response) { 
		if(response == null)
		{
			if(LOG.isDebugEnabled())LOG.debug("setResponse response is NULL");
		}
		else
		{
			if(LOG.isDebugEnabled())LOG.debug("setResponse response = " + response);
		}
		this.response = response;
	}
	
	/**
	 * Replaces any earlier response with the view's output for cmd and empties the typed buffer,
	 * so the next render shows the output with a fresh line.
	 */
	public void processCommand(String cmd)
	{
		String response = this.terminalView.processCommand(cmd);
		this.setBuffer("");
		if(LOG.isDebugEnabled())LOG.debug("processCommand response = " + response);
		this.setResponse(response);
	}
	
	/**
	 * Appends result to the current response. A null response, or one that is exactly a single
	 * newline, counts as empty: a response of "\n" plus "ok" gives "ok", while "a\n" plus "ok"
	 * gives "a\nok".
	 */
	public void addResult(String result)
	{
		final String NEW_LINE = "\n";
		if(LOG.isDebugEnabled())LOG.debug("addResult result = " + result);
		String response = this.getResponse();
		if(LOG.isDebugEnabled())LOG.debug("addResult got response = " + response);
		if(response == null ||
				(response.length() == NEW_LINE.length() && response.charAt(0) == NEW_LINE.charAt(0)))
		{
			response = "";
		}
		this.setResponse(response + result);
	}
	
	/**
	 * The command that encodeBegin sends to the client script once; encodeBegin then resets it to
	 * null.
	 */
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
}
