package com.obviro.web.component.ifw.html;

/**
 * HtmlInputHidden extends existing ICEfaces HtmlInputHidden component
 */
public class HtmlInputHidden extends com.icesoft.faces.component.ext.HtmlInputHidden {

}
