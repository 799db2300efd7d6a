package com.obviro.web.component.ifw.html;

/**
 * HtmlRadio extends existing ICEfaces HtmlRadio component.
 */
public class HtmlRadio extends com.icesoft.faces.component.ext.HtmlRadio {
}
