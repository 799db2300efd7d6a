/*
 * A subclass of the ICEfaces SelectInputText that adds no members and inherits all of its
 * behavior.
 */
package com.obviro.web.component.ifw.html;

public class SelectInputText extends com.icesoft.faces.component.selectinputtext.SelectInputText {
}
