package com.obviro.web.component.ifw.html;

/**
 * HtmlMessage extends existing ICEfaces HtmlMessage component
 */
public class HtmlMessage extends com.icesoft.faces.component.ext.HtmlMessage {

}
