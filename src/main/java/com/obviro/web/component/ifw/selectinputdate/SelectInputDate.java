/*
 * Subclass of the ICEfaces date selection input that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.selectinputdate;

public class SelectInputDate extends com.icesoft.faces.component.selectinputdate.SelectInputDate {

}
