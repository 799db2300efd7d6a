package com.obviro.web.component.chart.line;

import com.obviro.web.component.chart.threshold.AlertThreshold;
import com.obviro.web.component.style.WebColor;

import java.util.Collections;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

/**
 * Class to hold the configuration parameters for the MiniLineChart component.
 * 
 */
public class MiniLineChart extends UIComponentBase {

	public static final String COMPONENT_TYPE = "com.obviro.faces.MiniLineChart";
	public static final String COMPONENT_FAMILY = "javax.faces.MiniLineChart";

	// Member variables.
	private Boolean vertical;
	private Double value;
	private Integer width;
	private Integer height;
	private WebColor color;
	private String style;
	private String title;
	private Boolean labelDisplay;
	private boolean isTitleValueDisabled;
	private List<AlertThreshold> thresholds;

	/**
	 * Constructor.
	 */
	public MiniLineChart() {
		// The renderer type reuses the component type string, so the renderer must be registered
		// under that same identifier.
		setRendererType(COMPONENT_TYPE);
	}

	/**
	 * @see javax.faces.component.UIComponent#getFamily()
	 */
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	/**
	 * Checks if the mini line is vertical.
	 */
	public boolean isVertical() {
		// A value set locally always takes precedence over the "vertical" expression; with
		// neither, the line is horizontal.
		if (vertical != null) {
			return vertical;
		}
		ValueExpression ve = getValueExpression("vertical");
		return ve != null ? (Boolean) ve.getValue(getFacesContext().getELContext()) : false;
	}

	public void setVertical(boolean isVertical) {
		this.vertical = isVertical;
	}

	/**
	 * Gets the mini line chart width.
	 */
	public int getWidth() {
		if (width != null) {
			return width;
		}
		ValueExpression ve = getValueExpression("width");
		// Default width is 100 pixels when neither a local value nor an expression exists.
		return ve != null ? (Integer) ve.getValue(getFacesContext().getELContext()) : 100;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Gets the mini line chart height.
	 */
	public int getHeight() {
		if (height != null) {
			return height;
		}
		ValueExpression ve = getValueExpression("height");
		// Default height is 16 pixels in the same fallback case.
		return ve != null ? (Integer) ve.getValue(getFacesContext().getELContext()) : 16;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Gets the current mini line chart filled value.
	 */
	public double getValue() {
		if (value != null) {
			return value;
		}
		ValueExpression ve = getValueExpression("value");
		if (ve != null) {
			// A String-typed expression is parsed by hand so values such as "42.5%" or "" still
			// yield a number; any unparsable text becomes 0 rather than failing the render.
			if (String.class.isAssignableFrom(ve.getExpectedType())) {
				String v = (String) ve.getValue(getFacesContext().getELContext());
				// An empty string counts as 0; a null result from the expression is not handled
				// here and would throw on isEmpty.
				if (v.isEmpty()) {
					return 0;
				}
				try {
					if (v.endsWith("%")) {
						// A trailing percent sign is dropped, so "75%" parses as 75.0, the same
						// scale the renderer treats as a percentage of the bar.
						return Double.parseDouble(v.substring(0, v.length() - 1));
					}
					return Double.parseDouble(v);
				} catch (NumberFormatException ex) {
					return 0;
				}
			} else {
				// Non-String expressions must evaluate to a Number, such as a Double or an
				// Integer.
				return ((Number) ve.getValue(getFacesContext().getELContext())).doubleValue();
			}
		}

		return 0;
	}

	public void setValue(double value) {
		this.value = value;
	}

	/**
	 * Gets the inline style.
	 */
	public String getStyle() {
		if (style != null) {
			return style;
		}
		ValueExpression ve = getValueExpression("style");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Check if must display value on the mini line chart.
	 */
	public Boolean isLabelDisplay() {
		if (labelDisplay != null) {
			return labelDisplay;
		}
		ValueExpression ve = getValueExpression("labelDisplay");
		// May return null when nothing is configured, so callers that unbox it need a value to be
		// set.
		return ve != null ? (Boolean) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setLabelDisplay(boolean labelDisplay) {
		this.labelDisplay = labelDisplay;
	}

	/**
	 * Gets the mini line chart title (tooltip).
	 */
	public String getTitle() {
		if (title != null) {
			return title;
		}
		ValueExpression ve = getValueExpression("title");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsTitleValueDisabled(boolean isTitleValueDisabled) {
		this.isTitleValueDisabled = isTitleValueDisabled;
	}

	public boolean isTitleValueDisabled() {
		return this.isTitleValueDisabled;
	}

	/**
	 * Gets the mini line chart color. Default color is black.
	 */
	public WebColor getColor() {
		if (color != null) {
			return color;
		}
		ValueExpression ve = getValueExpression("color");
		return ve != null ? (WebColor) ve.getValue(getFacesContext().getELContext()) : WebColor.BLACK;
	}

	public void setColor(WebColor color) {
		this.color = color;
	}

	/**
	 * Get the threshold(s) list. If several thresholds are defined, the mini
	 * line is colored dynamically according the current value and one of the
	 * threshold color.
	 */
	public List<AlertThreshold> getThresholds() {
		if (thresholds != null) {
			return thresholds;
		}
		ValueExpression ve = getValueExpression("thresholds");
		return ve != null ? (List<AlertThreshold>) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setThresholds(List<AlertThreshold> thresholds) {
		this.thresholds = thresholds;
		// Thresholds are sorted once on set so the renderer can walk them in ascending order; the
		// list passed in is sorted in place, and lists coming from the expression are not sorted
		// here.
		if (thresholds != null)
			Collections.sort(this.thresholds);
	}

	/**
	 * @see javax.faces.component.StateHolder#saveState(javax.faces.context.FacesContext)
	 */
	public Object saveState(FacesContext context) {
		// Slot order here must match restoreState exactly; index 0 holds the superclass state and
		// each later index one field, so adding a field means growing the array and appending in
		// both methods.
		Object[] values = new Object[11];

		values[0] = super.saveState(context);
		values[1] = vertical;
		values[2] = value;
		values[3] = width;
		values[4] = height;
		values[5] = color;
		values[6] = style;
		values[7] = title;
		values[8] = labelDisplay;
		values[9] = thresholds;
		values[10] = isTitleValueDisabled;
		return values;
	}

	/**
	 * @see javax.faces.component.StateHolder#restoreState(javax.faces.context.FacesContext,
	 *      java.lang.Object)
	 */
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		// Casts rely on saveState having written the same types at the same indices;
		// isTitleValueDisabled is unboxed, so a null in slot 10 would throw.
		super.restoreState(context, values[0]);
		vertical = (Boolean) values[1];
		value = (Double) values[2];
		width = (Integer) values[3];
		height = (Integer) values[4];
		color = (WebColor) values[5];
		style = (String) values[6];
		title = (String) values[7];
		labelDisplay = (Boolean) values[8];
		thresholds = (List<AlertThreshold>) values[9];
		isTitleValueDisabled = (Boolean) values[10];
	}
}
