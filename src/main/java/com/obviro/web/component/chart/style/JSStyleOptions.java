/*
 * Fluent builder for the chart style JSON. Each setter lazily creates the section it writes to
 * (background, legend, data tip, x, y or secondary y axis), adds one key and returns the same
 * instance for chaining. Sections stay null until touched, and json() emits only the non-null
 * ones, nesting the legend and data-tip backgrounds inside their parents at that point. json()
 * writes into the stored section objects, so later setter calls still change them, and a repeated
 * json() replaces the same keys rather than duplicating them.
 */
package com.obviro.web.component.chart.style;

import com.obviro.web.component.chart.IJSOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class JSStyleOptions implements IJSOptions {

	/**
	 * Key and value names that callers can pass as the field and value arguments of the section
	 * setters, for example legend(OPT_DISPLAY, VALUE_DISPLAY_RIGHT).
	 */
	public static final String OPT_PADDING = "padding";

	public static final String OPT_SPACING = "spacing";

	public static final String OPT_LABEL_ROTATE = "labelRotation";

	public static final String OPT_TITLE_ROTATE = "titleRotation";

	public static final String OPT_DISPLAY = "display";

	public static final String VALUE_DISPLAY_NONE = "none";

	public static final String VALUE_DISPLAY_LEFT = "left";

	public static final String VALUE_DISPLAY_RIGHT = "right";

	public static final String VALUE_DISPLAY_TOP = "top";

	public static final String VALUE_DISPLAY_BOTTOM = "bottom";

	public static final String OPT_COLOR = "color";

	public static final String OPT_ALPHA = "alpha";

	/**
	 * Section names used as the top-level keys in json(); TAG_BACKGROUND also names the nested
	 * background inside legend and dataTip.
	 */
	protected static final String TAG_BACKGROUND = "background";

	protected static final String TAG_LEGEND = "legend";

	protected static final String TAG_DATATIP = "dataTip";

	protected static final String TAG_X_AXIS = "xAxis";

	protected static final String TAG_Y_AXIS = "yAxis";

	protected static final String TAG_Y2_AXIS = "secondaryYAxis";

	/**
	 * Each section stays null until its first setter call, which lets json() leave untouched
	 * sections out entirely.
	 */
	JsonObject dataTip;

	JsonObject dataTipBackground;

	JsonObject legend;

	JsonObject legendBackground;

	JsonObject xAxis;

	JsonObject yAxis;

	JsonObject yAxis2;

	/**
	 * The tick objects are attached to xAxis as soon as they are built, so they are emitted even
	 * though json() never reads these fields.
	 */
	JsonObject xAxisMajorTicks;

	JsonObject xAxisMinorTicks;

	JsonPrimitive padding;

	JsonObject background;

	public static final JSStyleOptions options() {
		return new JSStyleOptions();
	}

	public JSStyleOptions padding(int padding) {
		this.padding = new JsonPrimitive(padding);
		return this;
	}

	/**
	 * A later call with the same field replaces the earlier value, since Gson's JsonObject keeps
	 * one value per key.
	 */
	public JSStyleOptions xAxis(String field, int value) {
		if (xAxis == null) {
			xAxis = new JsonObject();
		}
		xAxis.add(field, new JsonPrimitive(value));
		return this;
	}

	/**
	 * Builds a fresh tick object on each call and stores it under majorTicks, replacing any
	 * earlier one; display is "inside" when ticksInside is true, else "outside". Example: (true,
	 * 6, 2) gives majorTicks {display:inside, length:6, size:2}.
	 */
	public JSStyleOptions xAxisMajorTicks(boolean ticksInside, int length, int size) {
		if (xAxis == null) {
			xAxis = new JsonObject();
		}
		xAxisMajorTicks = new JsonObject();
		xAxisMajorTicks.add("display", new JsonPrimitive(ticksInside ? "inside" : "outside"));
		xAxisMajorTicks.add("length", new JsonPrimitive(length));
		xAxisMajorTicks.add("size", new JsonPrimitive(size));
		xAxis.add("majorTicks", xAxisMajorTicks);
		return this;
	}

	public JSStyleOptions xAxisMinorTicks(boolean ticksInside, int length) {
		if (xAxis == null) {
			xAxis = new JsonObject();
		}
		xAxisMinorTicks = new JsonObject();
		xAxisMinorTicks.add("display", new JsonPrimitive(ticksInside ? "inside" : "outside"));
		xAxisMinorTicks.add("length", new JsonPrimitive(length));
		xAxis.add("minorTicks", xAxisMinorTicks);
		return this;
	}

	public JSStyleOptions yAxis(String field, int value) {
		if (yAxis == null) {
			yAxis = new JsonObject();
		}
		yAxis.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions yAxis2(String field, int value) {
		if (yAxis2 == null) {
			yAxis2 = new JsonObject();
		}
		yAxis2.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions legend(String field, String value) {
		if (legend == null) {
			legend = new JsonObject();
		}
		legend.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions legend(String field, int value) {
		if (legend == null) {
			legend = new JsonObject();
		}
		legend.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions legend(String field, double value) {
		if (legend == null) {
			legend = new JsonObject();
		}
		legend.add(field, new JsonPrimitive(value));
		return this;
	}

	/**
	 * Also creates the legend section, because json() writes the legend background only when
	 * legend is non-null; without this step a background-only legend would be dropped. The
	 * background is nested under legend when json() runs.
	 */
	public JSStyleOptions legendBackground(String field, int value) {
		if (legend == null) {
			legend = new JsonObject();
		}
		if (legendBackground == null) {
			legendBackground = new JsonObject();
		}
		legendBackground.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions legendBackground(String field, String value) {
		if (legend == null) {
			legend = new JsonObject();
		}
		if (legendBackground == null) {
			legendBackground = new JsonObject();
		}
		legendBackground.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions legendBackground(String field, double value) {
		if (legend == null) {
			legend = new JsonObject();
		}
		if (legendBackground == null) {
			legendBackground = new JsonObject();
		}
		legendBackground.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions dataTip(String field, String value) {
		if (dataTip == null) {
			dataTip = new JsonObject();
		}
		dataTip.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions dataTip(String field, int value) {
		if (dataTip == null) {
			dataTip = new JsonObject();
		}
		dataTip.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions dataTip(String field, double value) {
		if (dataTip == null) {
			dataTip = new JsonObject();
		}
		dataTip.add(field, new JsonPrimitive(value));
		return this;
	}

	/**
	 * Creates dataTip for the same reason as legendBackground: the background is emitted only
	 * inside a non-null dataTip.
	 */
	public JSStyleOptions dataTipBackground(String field, int value) {
		if (dataTip == null) {
			dataTip = new JsonObject();
		}
		if (dataTipBackground == null) {
			dataTipBackground = new JsonObject();
		}
		dataTipBackground.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions dataTipBackground(String field, double value) {
		if (dataTip == null) {
			dataTip = new JsonObject();
		}
		if (dataTipBackground == null) {
			dataTipBackground = new JsonObject();
		}
		dataTipBackground.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions dataTipBackground(String field, String value) {
		if (dataTip == null) {
			dataTip = new JsonObject();
		}
		if (dataTipBackground == null) {
			dataTipBackground = new JsonObject();
		}
		dataTipBackground.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions background(String field, int value) {
		if (background == null) {
			background = new JsonObject();
		}
		background.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions background(String field, double value) {
		if (background == null) {
			background = new JsonObject();
		}
		background.add(field, new JsonPrimitive(value));
		return this;
	}

	public JSStyleOptions background(String field, String value) {
		if (background == null) {
			background = new JsonObject();
		}
		background.add(field, new JsonPrimitive(value));
		return this;
	}

	/**
	 * Keys come out in this order: padding, background, legend, yAxis, secondaryYAxis, xAxis,
	 * dataTip. Example:
	 * options().padding(5).legend("display","right").legendBackground("alpha",0.5) yields
	 * {padding:5, legend:{display:right, background:{alpha:0.5}}}. With nothing set, the result is
	 * an empty object.
	 */
	public JsonObject json() {
		JsonObject root = new JsonObject();
		if (padding != null) {
			root.add(OPT_PADDING, this.padding);
		}
		if (background != null) {
			root.add(TAG_BACKGROUND, this.background);
		}
		if (legend != null) {
			if (legendBackground != null) {
				legend.add(TAG_BACKGROUND, this.legendBackground);
			}
			root.add(TAG_LEGEND, this.legend);
		}
		if (yAxis != null) {
			// Every emitted yAxis gets a titleFont with color #000000 added here, overwriting any
			// titleFont key set earlier through yAxis(); the secondary axis gets none.
			JsonObject o = new JsonObject();
			o.addProperty("color", "#000000");
			yAxis.add("titleFont", o);
			root.add(TAG_Y_AXIS, this.yAxis);
		}
		if (yAxis2 != null) {
			root.add(TAG_Y2_AXIS, this.yAxis2);
		}
		if (xAxis != null) {
			root.add(TAG_X_AXIS, this.xAxis);
		}
		if (dataTip != null) {
			if (dataTipBackground != null) {
				dataTip.add(TAG_BACKGROUND, this.dataTipBackground);
			}
			root.add(TAG_DATATIP, this.dataTip);
		}
		return root;
	}

	@Override
	public String build() {
		return json().toString();
	}
}
