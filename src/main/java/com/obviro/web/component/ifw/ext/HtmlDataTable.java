/*
 * Extends the ICEfaces data table to use its own renderer type. scrollingEnabled switches it back
 * to the ICEfaces table renderer. It also adds two shrink flags and column widths posted back by
 * the client. decode splits the Column.Widths request parameter on plus signs and keeps the parts
 * for getColumnWidthsReSized.
 */
package com.obviro.web.component.ifw.ext;

import java.util.Map;

import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;

public class HtmlDataTable extends com.icesoft.faces.component.ext.HtmlDataTable {

	public static final String RENDERER_TYPE = "com.obviro.faces.Table";

	private static final String COLUMN_WIDTHS = "Column.Widths";

	/**
	 * The flag is boxed so that it can stay unset, and isShrinkToSize reads null as false.
	 */
	Boolean shrinkToSize;
	boolean shrinkToExact;
	
	private String[] columnWidthsReSized = null;

	public HtmlDataTable() {
		setRendererType(RENDERER_TYPE);
	}

	public void scrollingEnabled() {
		setRendererType("com.icesoft.faces.Table");
	}

	public boolean isShrinkToSize() {
		return shrinkToSize != null && shrinkToSize;
	}

	public void setShrinkToSize(Boolean shrinkToSize) {
		this.shrinkToSize = shrinkToSize;
	}

	public boolean isShrinkToExact() {
		return shrinkToExact;
	}

	public void setShrinkToExact(boolean shrinkToExact) {
		this.shrinkToExact = shrinkToExact;
	}

	@Override
	public void decode(FacesContext facesContext) {
		Map<String, String> map = facesContext.getExternalContext().getRequestParameterMap();

		if (map.containsKey(COLUMN_WIDTHS)) {
			String widthsConcat = map.get(COLUMN_WIDTHS).toString();
			columnWidthsReSized = StringUtils.split(widthsConcat, "+");
		}
	}
	
	public String[] getColumnWidthsReSized () {
		return columnWidthsReSized;
	}
}
