package com.obviro.netview.ui.component.tooltip;

import com.obviro.web.component.ifw.html.HtmlOutputText;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.popup.tooltip.PanelTooltip;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

/**
 * This class builds all tool tips using information from the
 * {@link IToolTipRenderer} provided. It sets the panel group in the tooltip,
 * adds the components to the panel, and set the style and title of the tool
 * tip.
 */
@SuppressWarnings("restriction")
public class ToolTipFactory {
	private PanelTooltip tooltip;

	public ToolTipFactory(PanelTooltip tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * Render the tooltip
	 * 
	 * @param renderer
	 *            includes all information needed to properly render the tooltip
	 */
	public void render(IToolTipRenderer<?> renderer) {
		buildToolTip(renderer);
	}

	/**
	 * Facets must be an HtmlPanelGroup body and an HtmlOutputText header, as AbstractToolTip sets
	 * them up.
	 */
	private void buildToolTip(IToolTipRenderer<?> renderer) {
		HtmlPanelGroup bodyGroup = (HtmlPanelGroup) tooltip.getBody();
		// Cleared first so a null renderer leaves an empty body rather than old content.
		bodyGroup.getChildren().clear();

		if (renderer == null)
			return;

		UIComponent body = renderer.renderBody();
		if (body != null)
			bodyGroup.getChildren().add(body);

		String title = renderer.renderTitle();
		HtmlOutputText headerText = (HtmlOutputText) tooltip.getHeader();

		// A null title hides the header; a later non-null title clears that style to show it
		// again.
		if (title != null) {
			// If we previously set the style to none to hide the header text
			// then clear it [ set it as null ]
			if (!StringUtils.isEmpty(headerText.getStyle()))
				headerText.setStyle(null);

			// renderTitle is called a second time here, so it should return the same value each
			// call.
			headerText.setValue(renderer.renderTitle());
		}
		else
			headerText.setStyle("display: none;");

		tooltip.setStyleClass(renderer.styleClass());
	}
}
