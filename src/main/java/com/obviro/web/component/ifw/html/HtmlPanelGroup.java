package com.obviro.web.component.ifw.html;

/**
 * HtmlPanelGroup extends existing ICEfaces HtmlPanelGroup component
 */
public class HtmlPanelGroup extends com.icesoft.faces.component.ext.HtmlPanelGroup {
}
