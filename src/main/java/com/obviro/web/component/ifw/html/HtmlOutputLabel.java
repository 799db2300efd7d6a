package com.obviro.web.component.ifw.html;

/**
 * HtmlOutputLabel extends existing ICEfaces HtmlOutputLabel component
 */
public class HtmlOutputLabel extends com.icesoft.faces.component.ext.HtmlOutputLabel {

}
