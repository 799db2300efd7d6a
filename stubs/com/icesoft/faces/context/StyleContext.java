/*
 * Stand-in for the ICEfaces class com.icesoft.faces.context.StyleContext, which no ICEfaces release on
 * Maven Central carries. Only the member the library calls is here: includeStyle adds a stylesheet to the
 * page the way JavascriptContext.includeLib adds a script.
 */
package com.icesoft.faces.context;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.icesoft.faces.context.effects.JavascriptContext;

public class StyleContext {

    /**
     * Links the stylesheet at the given application path into the page, once. While the page's DOM is
     * being rendered the link goes into its head; otherwise (a component built before or between
     * renders) a script call adds it to the document head on the client.
     */
    public static void includeStyle(String path, FacesContext facesContext) {
        if (facesContext == null || path == null) {
            return;
        }
        String href = facesContext.getApplication().getViewHandler().getResourceURL(facesContext, path);
        ResponseWriter writer = facesContext.getResponseWriter();
        if (writer instanceof DOMResponseWriter) {
            Document document = ((DOMResponseWriter) writer).getDocument();
            if (document != null && document.getDocumentElement() != null) {
                Element head = ((DOMResponseWriter) writer).getHeadElement();
                NodeList links = head.getElementsByTagName("link");
                for (int i = 0; i < links.getLength(); i++) {
                    if (href.equals(((Element) links.item(i)).getAttribute("href"))) {
                        return;
                    }
                }
                Element link = document.createElement("link");
                link.setAttribute("rel", "stylesheet");
                link.setAttribute("type", "text/css");
                link.setAttribute("href", href);
                head.appendChild(link);
                return;
            }
        }
        String quoted = StringEscapeUtils.escapeJavaScript(href);
        JavascriptContext.addJavascriptCall(facesContext,
                "(function(h){var l=document.getElementsByTagName('link');"
                + "for(var i=0;i<l.length;i++){if(l[i].getAttribute('href')==h)return;}"
                + "var e=document.createElement('link');e.rel='stylesheet';e.type='text/css';e.href=h;"
                + "document.getElementsByTagName('head')[0].appendChild(e);})('" + quoted + "');");
    }
}
