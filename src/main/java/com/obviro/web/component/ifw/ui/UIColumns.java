/*
 * Subclasses the ICEfaces extended columns component and adds no behavior of its own.
 */
package com.obviro.web.component.ifw.ui;

public class UIColumns extends com.icesoft.faces.component.ext.UIColumns {

}
