package com.obviro.web.component.ifw.html;

/**
 * HtmlSelectManyMenu extends existing ICEfaces HtmlSelectManyMenu component
 */
public class HtmlSelectManyMenu extends com.icesoft.faces.component.ext.HtmlSelectManyMenu {

}
