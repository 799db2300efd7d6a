package com.obviro.web.component.ifw.html;

/**
 * HtmlInputSecret extends existing ICEfaces HtmlInputSecret component
 */
public class HtmlInputSecret extends com.icesoft.faces.component.ext.HtmlInputSecret {

}
