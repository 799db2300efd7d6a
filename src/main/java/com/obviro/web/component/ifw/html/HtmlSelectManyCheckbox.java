package com.obviro.web.component.ifw.html;

/**
 * HtmlSelectManyCheckbox extends existing ICEfaces HtmlSelectManyCheckbox
 * component
 */
public class HtmlSelectManyCheckbox extends com.icesoft.faces.component.ext.HtmlSelectManyCheckbox {

}
