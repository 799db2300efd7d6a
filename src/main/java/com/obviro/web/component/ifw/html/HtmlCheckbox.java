package com.obviro.web.component.ifw.html;

/**
 * HtmlCheckbox extends existing ICEfaces HtmlCheckbox component
 */
public class HtmlCheckbox extends com.icesoft.faces.component.ext.HtmlCheckbox {

}
