/*
 * Queues a browser-side call that opens a terminal portlet, either for a managed entity or for a
 * bare IP address. Each method registers the needed script libraries, builds a parameter string
 * through PARAM, quotes a title, and hands a showPortlet(...) call to JavascriptContext. Both need
 * a current FacesContext and NVContext on the calling thread.
 */
package com.obviro.web.component.terminal;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.controllers.NVManager;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.util.JavaScriptUtil;
import com.obviro.web.component.util.PARAM;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.util.UUID;

import javax.faces.context.FacesContext;
import org.apache.commons.lang.StringEscapeUtils;

public class TerminalPortletUtils {
	static Log LOG = Logger.getLogger(TerminalPortletUtils.class);
	
	
    /**
     * Dereferences entity at once, so a null entity throws; when the summary lookup finds no entry
     * the title stays plain 'Terminal'.
     */
    public static void launchTerminal(BeanEntity entity) {
    	
    	JavaScriptUtil.includeYUILibs(FacesContext.getCurrentInstance(),
 	  			JavaScriptUtil.CHART_LIBS);
    	JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(),
				"/js/min/netview.js");
   	
    	String binding = "TerminalPortlet";
    	String params = PARAM.concatParams(
				PARAM.create("nvp", Boolean.TRUE),
				PARAM.create("domain", NVContext.getCurrent().getInstanceId()),
				PARAM.create("oid", entity.getEntityID()),
				PARAM.create("eType", entity.getEntityType()),
				PARAM.create("binding", binding));


		// The title carries its own single quotes so it lands in the script as a string literal;
		// escapeJavaScript keeps a name like O'Neil from ending it early, turning it into O\'Neil.
		String title = "'Terminal";
		BeanSummary beanSummary = NVManager.getInstance().getSummary().get(entity.getEntityID());
		if(beanSummary != null)
		{
			title += " for " + StringEscapeUtils.escapeJavaScript(beanSummary.getName());
		}
		title += "'";
		final int TERMINAL_ID = 88140;
		// Argument order is event, parameters, entity ID, title, the numeric ID, true, an empty
		// string and null.
		String js = "showPortlet(event,'" + params + "','" + entity.getEntityID() + "'," + 
				title + "," + 
				TERMINAL_ID + "," + 
				"true" + ",'',null);";
		
		JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(), js);
    }
    
    public static void launchTerminalForIP(String ipAddress, 
    		int protocol, int port, int timeout, String user, String password) {
    	// The guard skips building the message string when debug logging is off.
    	if(LOG.isDebugEnabled())LOG.debug("Entering launchTerminalForIP ip = " + ipAddress + " protocol = " + protocol);
    	JavaScriptUtil.includeYUILibs(FacesContext.getCurrentInstance(),
 	  			JavaScriptUtil.CHART_LIBS);
    	JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(),
				"/js/min/netview.js");
    
    	
    	
    	String details = protocol + "|" + port + "|" + timeout + "|" + ipAddress;
    	if(user != null)details += "|" + user;
    	if(password != null)details += "|" + password;
    	// the details, password included, stay in the session; the page gets only their key
    	String key = "terminal." + UUID.randomUUID();
    	FacesContext.getCurrentInstance().getExternalContext().getSessionMap().put(key, details);
    	
    	String binding = "TerminalPortlet";
    	String params = PARAM.concatParams(
				PARAM.create("nvp", Boolean.TRUE),
				PARAM.create("domain", NVContext.getCurrent().getInstanceId()),
				PARAM.create("oid", key),
				PARAM.create("binding", binding));

		String title = "'Terminal";
		title += " for " + StringEscapeUtils.escapeJavaScript(ipAddress);
		title += "'";
		final int TERMINAL_ID = 88140;
		// The entity ID slot is left empty here because the session key travels as oid instead.
		String js = "showPortlet(event,'" + params + "',''," + 
				title + "," + 
				TERMINAL_ID + "," + 
				"true" + ",'',null);";
		
		JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(), js);
    }
	

}
