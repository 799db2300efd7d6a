/*
 * A textarea that inherits all of its behavior unchanged from the ICEfaces textarea.
 */
package com.obviro.web.component.ifw.html;

public class HtmlInputTextarea extends com.icesoft.faces.component.ext.HtmlInputTextarea {
}
