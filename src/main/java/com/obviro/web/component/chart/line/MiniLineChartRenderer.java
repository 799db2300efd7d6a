package com.obviro.web.component.chart.line;

import com.obviro.web.component.chart.threshold.AlertThreshold;
import com.obviro.web.component.style.WebColor;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;
import com.icesoft.util.pooling.ClientIdPool;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * Class used to render a {@link MiniLineChart} component.
 */
public class MiniLineChartRenderer extends DomBasicRenderer {

	/** Member variables. */
	String clientId;

	// The naming character.
	private static final char NAMING_CHAR = ':';

	/**
	 * @see DomBasicRenderer#encodeBegin(FacesContext, UIComponent)
	 */
	public synchronized void encodeBegin(final FacesContext facesContext, final UIComponent uiComponent) throws IOException {
		// The client id is kept in a field because getClientId builds every child id from it; this
		// makes one renderer instance hold per-call state, so encodes run one at a time.
		clientId = uiComponent.getClientId(facesContext);
		DOMContext domContext = DOMContext.getDOMContext(facesContext, uiComponent);
		MiniLineChart chart = (MiniLineChart) uiComponent;

		Element rootSpan;
		// The root div is created only on the first encode; later encodes reuse the existing DOM
		// root, refresh its attributes and rebuild its children.
		if (!domContext.isInitialized()) {
			rootSpan = domContext.createRootElement("div");
			domContext.setRootNode(rootSpan);
			setRootElementId(facesContext, rootSpan, uiComponent);
		}
		final Element root = (Element) domContext.getRootNode();
		while (root.getFirstChild() != null)
			root.removeChild(root.getFirstChild());
		root.setAttribute("class", "nv-skin");
		if (chart.getStyle() != null)
			root.setAttribute("style", chart.getStyle());

		final String title = chart.getTitle();
		if (title != null) {
			if (!chart.isTitleValueDisabled()) {
				// The tooltip adds the value with two decimals and a percent sign, e.g. "Load
				// 42.50%"; this uses the default locale, unlike the CSS widths.
				root.setAttribute("title", String.format("%s %.2f%%", title, chart.getValue()));
			} else {
				root.setAttribute("title", chart.getTitle());
			}
		}
		if (chart.isVertical()) {
			buildVerticalLine(domContext, chart, root);
		} else {
			// isLabelDisplay returns a Boolean, so if neither a local value nor an expression is
			// set the label is not shown.
			if (Boolean.TRUE.equals(chart.isLabelDisplay())) {
				// With a label, the line goes into its own wrapper div so the label can sit beside
				// it under the root.
				Element chartDiv = buildDiv(domContext, "mclChr", "mcLblChrtDiv", null);
				root.appendChild(chartDiv);

				buildLine(domContext, chart, chartDiv);
				buildLabel(domContext, root, chart);
			} else {
				buildLine(domContext, chart, root);
			}
		}
	}

	/**
	 * Build the label part of the mini-line
	 * 
	 * @param domContext
	 * @param root
	 * @param chart
	 *            , the chart instance
	 */
	private void buildLabel(DOMContext domContext, final Element root, MiniLineChart chart) {
		final Element div = buildDiv(domContext, "mcLblL", "mcLblDiv", "margin-left: 4px;");
		final Element span = domContext.createElement("span");
		span.setAttribute("class", "mcLblTxt");
		span.appendChild(domContext.createTextNode(String.format("%.2f%%", chart.getValue())));
		div.appendChild(span);

		root.appendChild(div);
	}

	/**
	 * Regular mini-line creation.
	 * 
	 * @param domContext
	 * @param chart
	 * @param root
	 */
	private void buildLine(DOMContext domContext, MiniLineChart chart, final Element root) {
		String style = getStyleClass(chart);
		Element hRoot = buildDiv(domContext, "hr", "nv-mc nv-mc-ltr", String.format("width: %dpx; height: %dpx; border-color:black;", chart.getWidth(), chart.getHeight()));
		if (style == null) {
			// Locale.US keeps the decimal point in CSS values; a comma-decimal locale would
			// produce invalid widths like "42,50%".
			hRoot.appendChild(buildDiv(domContext, "bar", "nv-mc-bar gradient", String.format(Locale.US, "width:%.2f%%; background-color: %s !important;", chart.getValue(), getColor(chart).toHTML())));
		} else {
			hRoot.appendChild(buildDiv(domContext, "bar", "nv-mc-bar " + style, String.format(Locale.US, "width:%.2f%%; ", chart.getValue())));
		}

		hRoot.appendChild(buildMask(domContext, chart));
		root.appendChild(hRoot);
	}

	/**
	 * Vertical mini-line creation.
	 * 
	 * @param domContext
	 * @param chart
	 * @param root
	 *            , the component root element
	 */
	private void buildVerticalLine(DOMContext domContext, MiniLineChart chart, final Element root) {
		String style = getStyleClass(chart);
		Element hRoot = buildDiv(domContext, "hr", "nv-mc nv-mc-btt", String.format("width: %dpx; ", chart.getWidth()));
		if (style == null) {
			// The bar grows from the bottom: with value 30 it is 30% high and offset 70% from the
			// top.
			hRoot.appendChild(buildDiv(domContext, "bar", "nv-mc-bar gradient", String.format(Locale.US, "height:%.2f%%; top:%.2f%%; background-color: %s !important;", chart.getValue(), 100 - chart.getValue(), getColor(chart).toHTML())));
		} else {
			hRoot.appendChild(buildDiv(domContext, "bar", "nv-mc-bar " + style, String.format(Locale.US, "height:%.2f%%; top:%.2f%%;", chart.getValue(), 100 - chart.getValue())));
		}
		hRoot.appendChild(buildMask(domContext, chart));
		root.appendChild(hRoot);
	}

	/**
	 * Draw the mini-line corners.
	 * 
	 * @param domContext
	 * @param chart
	 * @return a DIV which is a parent for all corners
	 */
	private Element buildMask(DOMContext domContext, MiniLineChart chart) {
		// The mask is 2 pixels narrower than the chart, e.g. 98px for the default width of 100.
		final Element hMask = buildDiv(domContext, "mask", "nv-mc-mask", String.format("margin: 0px; width: %dpx;", chart.getWidth() - 2));
		hMask.appendChild(buildDiv(domContext, "tl", "nv-mc-tl", null));
		// Corner sizes use integer halves, so an odd width of 101 gives 50.
		hMask.appendChild(buildDiv(domContext, "tr", "nv-mc-tr", String.format("width: %dpx;", chart.getWidth() / 2)));
		hMask.appendChild(buildDiv(domContext, "bl", "nv-mc-bl", String.format("height: %dpx;", chart.getHeight() / 2)));
		hMask.appendChild(buildDiv(domContext, "br", "nv-mc-br", String.format("width: %dpx; height: %dpx;", chart.getWidth() / 2, chart.getHeight() / 2)));
		return hMask;
	}

	/**
	 * Generic div box construction
	 * 
	 * @param domContext
	 * @param id
	 * @param classes
	 *            , css style class
	 * @param style
	 *            , for inline CSS
	 * @return a div
	 */
	private Element buildDiv(DOMContext domContext, String id, String classes, String style) {
		final Element div = domContext.createElement("div");
		setClientId(div, id);
		if (classes != null)
			div.setAttribute("class", classes);
		if (style != null)
			div.setAttribute("style", style);
		return div;
	}

	/**
	 * Search the CSS style class corresponding to the mini-line chart color or
	 * thresholds definition. Threshold overriding color param !
	 * 
	 * @param chart
	 * @return the style
	 */
	public String getStyleClass(MiniLineChart chart) {
		String style = null;
		// A null color from the chart would make this switch throw; a color with no case leaves
		// the style null and the caller falls back to inline background colors.
		switch (getColor(chart)) {
		case BLACK:
			style = "gradientBlack";
			break;
		case YELLOW:
			style = "gradientYellow";
			break;
		case CYAN:
			style = "gradientCyan";
			break;
		case MAGENTA:
			style = "gradientMagenta";
			break;
		case GREEN:
			style = "gradientGreen";
			break;
		case RED:
			style = "gradientRed";
			break;
		case BLUE:
			style = "gradientBlue";
			break;
		}
		// Vertical charts use a separate class family named with a trailing "V", e.g.
		// "gradientRedV".
		if (style != null && chart.isVertical()) {
			return style.concat("V");
		}
		return style;
	}

	private void setClientId(final Element e, final String id) {
		e.setAttribute("id", getClientId(id));
	}

	/**
	 * Retrieve the color of mini-line chart. If thresholds are defined, compute
	 * the color for the defined threshold. Otherwise, return the defined color.
	 * 
	 * @param chart
	 * @return the color
	 */
	private WebColor getColor(MiniLineChart chart) {
		// Thresholds take precedence over the configured color whenever the list is non-empty.
		if ((chart.getThresholds() != null) && (chart.getThresholds().size() != 0)) {
			List<AlertThreshold> thresholds = chart.getThresholds();
			// Values below the lowest threshold still take that first threshold's color.
			WebColor color = thresholds.get(0).getColor();
			for (AlertThreshold threshold : thresholds) {
				// This relies on ascending order: the loop keeps the color of the last threshold
				// not above the value and stops at the first threshold the value does not reach.
				if (chart.getValue() >= threshold.getThreshold()) {
					color = threshold.getColor();
				} else {
					break;
				}
			}
			return color;
		} else {
			return chart.getColor();
		}
	}

	private String getClientId(final String id) {
		// Child ids follow "clientId:suffix", e.g. "form:chart:bar", so they stay unique for each
		// component instance.
		return ClientIdPool.get(clientId + NAMING_CHAR + id);
	}

	public boolean getRendersChildren() {
		return false;
	}
}
