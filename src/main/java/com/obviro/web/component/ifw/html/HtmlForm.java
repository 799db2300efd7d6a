package com.obviro.web.component.ifw.html;

/**
 * HtmlForm extends existing ICEfaces HtmlForm component
 */
public class HtmlForm extends com.icesoft.faces.component.ext.HtmlForm {
}
