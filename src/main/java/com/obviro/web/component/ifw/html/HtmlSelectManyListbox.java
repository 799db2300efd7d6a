package com.obviro.web.component.ifw.html;

/**
 * HtmlSelectManyListbox extends existing ICEfaces HtmlSelectManyListbox
 * component
 */
public class HtmlSelectManyListbox extends com.icesoft.faces.component.ext.HtmlSelectManyListbox {

}
