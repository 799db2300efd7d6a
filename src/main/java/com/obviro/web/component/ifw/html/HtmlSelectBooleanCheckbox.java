package com.obviro.web.component.ifw.html;

/**
 * HtmlSelectBooleanCheckbox extends existing ICEfaces HtmlSelectBooleanCheckbox
 * component
 */
public class HtmlSelectBooleanCheckbox extends com.icesoft.faces.component.ext.HtmlSelectBooleanCheckbox {

}
