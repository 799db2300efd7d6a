package com.obviro.web.component.ifw.html;

/**
 * HtmlMessages extends existing ICEfaces HtmlMessages component
 */
public class HtmlMessages extends com.icesoft.faces.component.ext.HtmlMessages {

}
