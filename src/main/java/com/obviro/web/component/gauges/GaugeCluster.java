/*
 * A JSF component that groups several Gauge objects so they render as one cluster. Height, width,
 * sizes, vertical alignment and gauges are each read from a local field first. When that field is
 * null, the value comes from a value expression of the same name, with defaults of 0 for width and
 * height, MIDDLE for alignment, and null for sizes and gauges. getAdjustedSize and getValues
 * derive the container size and the comma-joined values that GaugeClusterRenderer sends to the
 * client script. saveState and restoreState keep the local fields in a six-slot array.
 */
package com.obviro.web.component.gauges;

import com.obviro.web.component.gauges.style.VerticalAlignment;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

public class GaugeCluster extends UIComponentBase {
	public static final String COMPONENT_TYPE = "com.obviro.faces.GaugeCluster";
	public static final String COMPONENT_FAMILY = "javax.faces.GaugeCluster";
	/**
	 * Extra pixels added to the summed gauge sizes when the cluster width is derived.
	 */
	private static final int HORIZONTAL_PADDING = 10;
	private Integer height;
	private Integer width;
	private List<Gauge> gauges;
	private VerticalAlignment alignment;
	private int[] sizes;

	public GaugeCluster(IGaugeBuilder builder) {
		setRendererType(COMPONENT_TYPE);
	}

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	/**
	 * The list is created on first use; once it exists, getGauges returns it and any "gauges"
	 * expression is no longer read.
	 */
	public void addGauge(Gauge gauge) {
		if (gauges == null)
			gauges = new ArrayList<Gauge>();
		gauges.add(gauge);
	}

	public int[] getSizes() {
		if (sizes != null)
			return sizes;
		ValueExpression ve = getValueExpression("sizes");
		return ve != null ? (int[]) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public JsonArray getSizesAsJson() {
		JsonArray array = new JsonArray();
		// The array is read directly, so getSizes must be non-null; the renderer checks this
		// before calling.
		for (int size : getSizes()) {
			array.add(new JsonPrimitive(size));
		}
		return array;
	}

	public VerticalAlignment getVerticalAlignment() {
		if (alignment != null)
			return alignment;
		ValueExpression ve = getValueExpression("verticalAlignment");

		return ve != null ? (VerticalAlignment) ve.getValue(getFacesContext().getELContext()) : VerticalAlignment.MIDDLE;
	}

	public Integer getHeight() {
		if (height != null)
			return height;
		ValueExpression ve = getValueExpression("height");

		// An expression must yield a non-null Integer. A result of 0 makes getAdjustedSize fall
		// back to the sizes.
		return ve != null ? ((Integer) ve.getValue(getFacesContext().getELContext())).intValue() : 0;
	}

	public List<Gauge> getGauges() {
		if (gauges != null)
			return gauges;
		ValueExpression ve = getValueExpression("gauges");
		return ve != null ? (List<Gauge>) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public Integer getWidth() {
		if (width != null)
			return width;
		ValueExpression ve = getValueExpression("width");

		return ve != null ? ((Integer) ve.getValue(getFacesContext().getELContext())).intValue() : 0;
	}

	/**
	 * An explicit width and height are used only when both are positive. Otherwise the width is
	 * the sum of sizes plus padding and the height is the largest size. For example, sizes
	 * {100,150} give {260,150}. This reads the sizes through getSizes, so the "sizes" expression applies.
	 */
	public int[] getAdjustedSize() {
		if (getWidth() > 0 && getHeight() > 0)
			return new int[] { getWidth(), getHeight() };
		int nWidth = 0;
		int nHeight = 0;
		int[] sizes = getSizes();
		// When no positive width and height are set, sizes must be non-null here, because its
		// length is read.
		for (int i = 0; i < sizes.length; i++) {
			nWidth += sizes[i];
			if (sizes[i] > nHeight)
				nHeight = sizes[i];
		}
		return new int[] { nWidth + HORIZONTAL_PADDING, nHeight };
	}

	/**
	 * Joins the gauge values with commas, as in "5,7,9". This uses getGauges, so the "gauges"
	 * expression applies.
	 */
	public String getValues() {
		StringBuilder sb = new StringBuilder();
		for (Gauge g : getGauges()) {
			// An empty builder marks the first gauge, which gets no leading comma; later gauges
			// are each preceded by one.
			if (sb.length() <= 0) {
				sb.append(g.getValue() + "");
			} else
				sb.append("," + g.getValue());
		}
		return sb.toString();
	}

	/**
	 * Varargs, so setSizes(100, 150) stores {100, 150}, one size per gauge.
	 */
	public void setSizes(int... sizes) {
		this.sizes = sizes;
	}

	public void setVerticalAlignment(VerticalAlignment alignment) {
		this.alignment = alignment;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setGauges(List<Gauge> gauges) {
		this.gauges = gauges;
	}

	@Override
	public Object saveState(FacesContext context) {
		// Slot 0 holds the parent state, and slots 1 to 5 must match the order read back in
		// restoreState.
		Object values[] = new Object[6];
		values[0] = super.saveState(context);
		values[1] = alignment;
		values[2] = sizes;
		values[3] = height;
		values[4] = width;
		values[5] = gauges;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		alignment = (VerticalAlignment) values[1];
		sizes = (int[]) values[2];
		height = (Integer) values[3];
		width = (Integer) values[4];
		gauges = (List<Gauge>) values[5];
	}

}
