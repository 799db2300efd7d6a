package com.obviro.web.component.ifw.html;

/**
 * HtmlOutputLink extends existing ICEfaces HtmlOutputLink component
 */
public class HtmlOutputLink extends com.icesoft.faces.component.ext.HtmlOutputLink {

}
