/*
 * Renders a FileDiff as a div holding a "please wait" placeholder, then queues a JavaScript call.
 * That call loads the "filediff" module and passes it a JSON object. The object carries the root
 * id, the two file URLs with their query type switched to a JSON variant, a readable label for
 * each file and a timestamped diff URL.
 */
package com.obviro.web.component.diff;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Formatter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class FileDiffRenderer extends DomBasicRenderer {
	protected final static Log LOG = LogFactory.getLog(FileDiffRenderer.class);
	
	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent)
			throws IOException {
		DOMContext domContext = DOMContext.attachDOMContext(facesContext,
				uiComponent);			
		
		FileDiff fileDiff = (FileDiff) uiComponent;		
		
		// The root div is created only when the DOM context is new, and it gets the client id with
		// the suffix "fd".
		if (!domContext.isInitialized()) {			
			Element root = domContext.createRootElement("div");
			domContext.setRootNode(root);
			root.setAttribute("id", createId(fileDiff,"fd"));
			root.setAttribute("class", "yui3-skin-sam diffoutput");
		}
		
		Element root = (Element) domContext.getRootNode();
		
		Element waiter = domContext.createElement("div");
		waiter.setAttribute("id", createId(fileDiff,"fd-waiter"));
		waiter.setTextContent("Please wait: Comparing Files...");
		root.appendChild(waiter);
		
		// Only the exact substring "?type=config&" is rewritten. For example,
		// "view?type=config&filename=a.xml" becomes "view?type=config_JSON&filename=a.xml", and
		// URLs without that substring pass through unchanged.
		String file1url = fileDiff.getFile1().replace("?type=config&", "?type=config_JSON&");
		String file2url = fileDiff.getFile2().replace("?type=config&", "?type=config_JSON&");
		String file1name = createFileName(file1url);
		String file2name = createFileName(file2url);
		String diffURL = fileDiff.getDiffURL().replace("?type=config&", "?type=diffconfig_JSON&");		
    	JsonObject args = new JsonObject();        	
    	args.add("rootId", new JsonPrimitive(createId(fileDiff,"fd"))); //$NON-NLS-1$
    	args.add("file1url", new JsonPrimitive(file1url)); //$NON-NLS-1$
    	args.add("file2url", new JsonPrimitive(file2url)); //$NON-NLS-1$
    	args.add("file1name", new JsonPrimitive(file1name)); //$NON-NLS-1$
    	args.add("file2name", new JsonPrimitive(file2name)); //$NON-NLS-1$
    	// Appending the current time in milliseconds gives the diff URL a different query on each
    	// render.
    	args.add("diffURL", new JsonPrimitive(diffURL+"&tstamp=" + System.currentTimeMillis())); //$NON-NLS-1$
    	Formatter f = new Formatter();			
		// args.toString() is substituted as a JSON literal, so the script calls buildView with an
		// object argument.
		f.format("AUI().use(\"filediff\", function(A){A.fd.buildView(%s)});",args.toString()); //$NON-NLS-1$			

    	// The Formatter is closed in finally, so it is released even if queuing the script throws.
    	try {
			JavascriptContext.addJavascriptCall(facesContext, f.toString());
		}
		finally{
			f.close();
		}
		

	}
	/**
	 * Builds a label from the query's "filename" and "version" parameters. For example,
	 * "x?type=config_JSON&filename=a.xml$$$&version=3" gives "File Name: a.xml, Version: 3". A
	 * missing parameter prints as "null".
	 */
	private String createFileName(String pUrl){
		String filename = null;
		String version = null;
		String[] parts = pUrl.split("&"); //$NON-NLS-1$
		for(String part:parts){
			if(part.split("=")[0].equals("filename")){ //$NON-NLS-1$ //$NON-NLS-2$
				filename = part.split("=")[1]; //$NON-NLS-1$
				// A trailing "$$$" is stripped from the file name before it is shown.
				if(filename.endsWith("$$$")){ //$NON-NLS-1$
					filename = filename.substring(0,filename.length()-3);
				}
			}else if(part.split("=")[0].equals("version")){ //$NON-NLS-1$ //$NON-NLS-2$
				version = part.split("=")[1]; //$NON-NLS-1$
			}
		}
		
		return "File Name: " + filename + ", Version: " + version; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Joins the component's client id and the suffix with ':', so "form:diff" and "fd" give
	 * "form:diff:fd".
	 */
	private String createId(UIComponent component, String id){
		return component.getClientId(FacesContext.getCurrentInstance()) + ':' + id;
	}

	@Override
	public boolean getRendersChildren() {
		return false;
	}
}
