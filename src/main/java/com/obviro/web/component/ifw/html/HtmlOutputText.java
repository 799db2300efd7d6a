package com.obviro.web.component.ifw.html;

/**
 * HtmlOutputText extends existing ICEfaces HtmlOutputText component
 */
public class HtmlOutputText extends com.icesoft.faces.component.ext.HtmlOutputText {

}
