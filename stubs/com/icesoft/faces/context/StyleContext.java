/*
 * Stand-in for the ICEfaces class com.icesoft.faces.context.StyleContext, which no ICEfaces release on
 * Maven Central carries. Only the member the library calls is here: includeStyle adds a stylesheet to the
 * page the way JavascriptContext.includeLib adds a script.
 */
package com.icesoft.faces.context;

import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;

import com.icesoft.faces.context.effects.JavascriptContext;

public class StyleContext {

    /**
     * Links the stylesheet at the given application path into the page, once: a script call adds it to
     * the document head on the client. The head of the page's DOM is left as it is, because a change
     * there (which has no id) makes ICEfaces reload the whole page instead of updating it.
     */
    public static void includeStyle(String path, FacesContext facesContext) {
        if (facesContext == null || path == null) {
            return;
        }
        String href = facesContext.getApplication().getViewHandler().getResourceURL(facesContext, path);
        String quoted = StringEscapeUtils.escapeJavaScript(href);
        JavascriptContext.addJavascriptCall(facesContext,
                "(function(h){var l=document.getElementsByTagName('link');"
                + "for(var i=0;i<l.length;i++){if(l[i].getAttribute('href')==h)return;}"
                + "var e=document.createElement('link');e.rel='stylesheet';e.type='text/css';e.href=h;"
                + "document.getElementsByTagName('head')[0].appendChild(e);})('" + quoted + "');");
    }
}
