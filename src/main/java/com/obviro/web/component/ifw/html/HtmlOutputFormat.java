package com.obviro.web.component.ifw.html;

/**
 * HtmlOutputFormat extends existing ICEfaces HtmlOutputFormat component
 */
public class HtmlOutputFormat extends com.icesoft.faces.component.ext.HtmlOutputFormat {
}
