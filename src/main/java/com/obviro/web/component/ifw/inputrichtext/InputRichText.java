/*
 * Subclass of the ICEfaces rich text input component that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.inputrichtext;

public class InputRichText extends com.icesoft.faces.component.inputrichtext.InputRichText {

}
