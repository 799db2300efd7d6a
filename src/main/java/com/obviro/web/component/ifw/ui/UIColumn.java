/*
 * Subclasses the ICEfaces extended column component and adds no behavior of its own.
 */
package com.obviro.web.component.ifw.ui;

public class UIColumn extends com.icesoft.faces.component.ext.UIColumn {

}
