/*
 * Renders and decodes the Terminal component with the ICEfaces DOM renderer. decode reads
 * parameters sent by the client script and handles at most one key event, checking special,
 * pressed, key-code and ctrl keys in that order. It then handles backspace, tab and a finished
 * command, passing each to the Terminal. encodeBegin writes the terminal markup once per DOM
 * context and then queues a Dorado.terminal script call. On threads whose name starts with "Render
 * Thread" that call carries the escaped buffer; on other threads it carries any pending command,
 * which is then cleared.
 */
package com.obviro.web.component.terminal;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class TerminalRenderer extends DomBasicRenderer
{
	public static final Log LOG = LogFactory.getLog(TerminalRenderer.class);

	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException {
		
		String clientId = component.getClientId(context);
		if(LOG.isDebugEnabled())LOG.debug("TerminalRenderer encodeBegin client id = " + clientId);

		Terminal t = (Terminal)component;
		String buf = t.getBuffer();
		
		if(LOG.isDebugEnabled())
		{
			if(buf == null)
			{
				LOG.debug("terminal buffer is NULL");
			}
			else if(buf.length() == 0)
			{
				LOG.debug("terminal buffer is EMPTY");
			}
			else
			{
				LOG.debug("terminal buffer = " + buf);
			}
		}
		
		String response = t.getResponse();
		if(LOG.isDebugEnabled())
		{
			LOG.debug("terminal response = " + response);
		}
	
		
		// Markup is written only while the DOM context is not yet initialized; later renders reuse
		// the existing DOM and only queue the script call.
		DOMContext domContext = DOMContext.attachDOMContext(context, component);
		if (!domContext.isInitialized()) 
		{
			if(LOG.isDebugEnabled())LOG.debug("initializing dom context");
			ResponseWriter writer = context.getResponseWriter();
			
			// Builds the term_holder div holding an output div and a cmd div with a cursor span,
			// an empty span and the term_clipboard textarea; these ids are fixed strings, not
			// taken from clientId.
			writer.startElement("div", component);
            writer.writeAttribute("id", "term_holder", null);
            writer.writeAttribute("class", "terminal", null);
            writer.writeAttribute("style", "height: 99%;", null);
            writer.startElement("div", component);
        		
            writer.writeAttribute("class", "terminal-output", null);
        	writer.endElement("div");
        	
        	writer.startElement("div", component);
        	writer.writeAttribute("class", "cmd", null);
        	writer.writeAttribute("style", "width: 100%;", null);
        	writer.startElement("span", component);
        	writer.writeText("&nbsp;", null);
        	writer.writeAttribute("class", "cursor", null);
        	writer.endElement("span");
        	writer.startElement("span", component);
        	
        	
        	
        	writer.endElement("span");
        	
        	writer.startElement("textarea", component);
        	if(LOG.isDebugEnabled())LOG.debug("adding id = term_clipboard");
        	writer.writeAttribute("id", "term_clipboard", null);
        	writer.writeAttribute("class", "clipboard", null);
        	
        	writer.endElement("textarea");
        	
        	writer.endElement("div");
        	
        	writer.endElement("div");
		}
		else
		{
			if(LOG.isDebugEnabled())LOG.debug("dom context already initialized");
		}
		
		String jsCall;
		
		// Threads whose name starts with "Render Thread" send the current buffer; request threads
		// send only a pending command.
		if(Thread.currentThread().getName().startsWith("Render Thread"))
		{
			jsCall = "Dorado.terminal(\"\"";
			// A null buffer is sent as empty. Quotes, line feeds, carriage returns and backspaces
			// become _QT_, _LF_, _CR_ and _BS_ placeholders before JS escaping, so a"b is sent as
			// a_QT_b.
			String rsp  = escapeJs((buf == null ? "" : buf).replace("\"", "_QT_")
					.replace("\n", "_LF_")
					.replace("\r", "_CR_")
					.replace("\b", "_BS_"));
			if(LOG.isDebugEnabled())LOG.debug("response = " + rsp);
			jsCall += String.format(",\"%s\"", rsp);
			jsCall += ");";
			jsCall = jsCall.replace("\n", "_LF_");
			jsCall = jsCall.replace("\r", "_CR_");
			jsCall = jsCall.replace("\b", "_BS_");
			
		}
		else
		{
			String cmd = t.getCommand();
			if(cmd != null)
			{
				// Clearing the command after building the call keeps later renders from sending it
				// again.
				jsCall = "Dorado.terminal(\"\",null,\"" + escapeJs(cmd) + "\");";
				t.setCommand(null);
			}
			else
			{
				jsCall = "Dorado.terminal(\"\",null);";
			}
		}
			
		// A failure to queue the script is logged rather than thrown, so rendering carries on.
		try
		{
			if(LOG.isDebugEnabled())LOG.debug("calling javascript: " + jsCall);
			JavascriptContext.addJavascriptCall(context, jsCall);
			if(LOG.isDebugEnabled())LOG.debug("done calling javascript");
		}
		catch(Exception e)
		{
			LOG.error("Exception", e);
		}
		
		if(LOG.isDebugEnabled())LOG.debug("leaving encodeBegin");
		
		
	}

	private static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				// U+2028 and U+2029 end a line inside older JavaScript string literals, so they
				// are escaped as well.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04X", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	
	@Override
	public void decode(FacesContext context, UIComponent component) {

	    if(LOG.isDebugEnabled())LOG.debug("Entering decode component = " + component);
		super.decode(context, component);

		Terminal t = (Terminal)component;
		// Clears the previous response so that only output produced while handling this request is
		// rendered.
		t.setResponse(null);
		String clientId = t.getClientId(context);
		Map<?,?> reqMap = 
				context.getExternalContext().getRequestParameterMap();
		
		if(LOG.isDebugEnabled())LOG.debug("clientId = " + clientId);
		
	
		// Only the first matching key parameter in this chain is handled per request; backspace,
		// tab and end_cmd below are each checked on their own.
		if(reqMap.containsKey("Special.Key"))
		{
			String key = (String)reqMap.get("Special.Key");
			
			try
			{
				int keyCode = Integer.parseInt(key);
				
				// 38 and 40 are the browser key codes for up and down arrow. Other codes are
				// ignored, and a non-numeric value is logged.
				if(keyCode == 38)
				{
					t.upArrowPressed();
				}
				else if(keyCode == 40)
				{
					t.downArrowPressed();
				}
			}
			catch(Exception e)
			{
				LOG.error("Exception", e);
			}
		}
		else if(reqMap.containsKey("Pressed.Key"))
		{
			String s = (String)reqMap.get("Pressed.Key");
			if(LOG.isDebugEnabled())LOG.debug("pressed key = " + s);
			if(s != null)
			{
				// The optional command parameter goes to Terminal.keyPressed as newBuffer; when it
				// is absent it is null and only the key is passed on.
				String newCommand = (String)reqMap.get("command");
				t.keyPressed(s, newCommand);
			}
		}
		else if(reqMap.containsKey("Key.Code"))
		{
			String keyCodeString = (String)reqMap.get("Key.Code");
			try
			{
				int keyCode = Integer.parseInt(keyCodeString);
				// Turns the numeric code into a one-character string, so 65 becomes "A".
				String s = String.valueOf((char)keyCode);
				t.keyPressed(s, null);
			}
			catch(Exception e)
			{
				LOG.error("Error", e);
				
			}
		}
		else if(reqMap.containsKey("ctrlKey"))
		{
			String keyCodeString = (String)reqMap.get("ctrlKey");
			try
			{
				// Subtracting 64 maps a letter's code to its control character, so 67 ('C')
				// becomes 3, the Ctrl-C character.
				int keyCode = Integer.parseInt(keyCodeString)-64;
				String s = String.valueOf((char)keyCode);
				if(LOG.isDebugEnabled())LOG.debug("ctrl key keyCode = " + keyCode + " char = " + s);
				t.keyPressed(s, null);
			}
			catch(Exception e)
			{
				LOG.error("Error", e);
				
			}
		}
		else
		{
			if(LOG.isDebugEnabled())LOG.debug("Pressed.Key not found");
		}
		
		if(reqMap.containsKey("Backspace.Pressed"))
		{
			if(LOG.isDebugEnabled())LOG.debug("backspace found");
			t.backspacePressed();
		}
		else
		{
			if(LOG.isDebugEnabled())LOG.debug("backspace not found");
		}
		
		if(reqMap.containsKey("Tab.Pressed"))
		{
			if(LOG.isDebugEnabled())LOG.debug("tab found");
			t.tabPressed();
		}
		else
		{
			if(LOG.isDebugEnabled())LOG.debug("backspace not found");
		}
		
		
		// Handled after the key, backspace and tab events; processCommand clears the buffer and
		// sets the response that the next encode sends.
		if(reqMap.containsKey("end_cmd"))
		{
			String s = (String)reqMap.get("end_cmd");
			if(LOG.isDebugEnabled())LOG.debug("end_cmd = " + s);
			
			t.processCommand(s);
		}
		else
		{
			if(LOG.isDebugEnabled())LOG.debug("end_cmd not found");
		}
		if(LOG.isDebugEnabled())LOG.debug("Leaving decode");
	}

}
