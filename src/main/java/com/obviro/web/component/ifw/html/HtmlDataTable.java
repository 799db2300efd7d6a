/*
 * A data table that inherits all of its behavior unchanged from the ICEfaces data table.
 */
package com.obviro.web.component.ifw.html;

public class HtmlDataTable extends com.icesoft.faces.component.ext.HtmlDataTable {
}
