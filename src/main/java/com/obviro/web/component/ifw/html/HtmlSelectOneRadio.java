package com.obviro.web.component.ifw.html;

/**
 * HtmlSelectOneRadio extends existing ICEfaces HtmlSelectOneRadio component
 */
public class HtmlSelectOneRadio extends com.icesoft.faces.component.ext.HtmlSelectOneRadio {
}
