package com.obviro.netview.common.view;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.views.AbstractViewFunction;
import com.obviro.nvcore.config.manager.views.BEViewContainer;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.icesoft.faces.component.ext.HtmlPanelGroup;

import javax.faces.component.UIComponent;

/**
 * View function that renders a bean summary as an icon or its name.
 */
public class SummaryViewFunction extends AbstractViewFunction<SummaryViewFunction> {

	boolean noIcon;
	boolean noFloat;
	boolean isTooltip;

	/**
	 * Prevents instantiation of the class.
	 */
	private SummaryViewFunction() {
	}

	/**
	 * Prevents instantiation of the class.
	 * 
	 * @param noIcon
	 */
	private SummaryViewFunction(boolean noIcon) {
		this.noIcon = noIcon;
	}

	/**
	 * Creates an instance of the Summary View Function.
	 * 
	 * @return The IViewFunction instance.
	 */
	public static SummaryViewFunction create() {
		return new SummaryViewFunction();
	}

	/**
	 * Creates an instance of the Summary View Function.
	 * 
	 * @param noIcon
	 *            - True to exclude the image
	 * 
	 * @return The IViewFunction instance.
	 */
	public static SummaryViewFunction create(boolean noIcon) {
		return new SummaryViewFunction(noIcon);
	}

	/**
	 * Controls the float behavior of the image when there is no link entity
	 * info provider; with a provider the image never floats.
	 * 
	 * @param noFloat
	 * @return this instance
	 */
	public SummaryViewFunction noIconFloat(boolean noFloat) {
		this.noFloat = noFloat;
		return this;
	}

	/**
	 * Whether content is for a tooltip. No entity info tooltip is added then.
	 * 
	 * @param isTooltip
	 * @return this instance
	 */
	public SummaryViewFunction isTooltip(boolean isTooltip) {
		this.isTooltip = isTooltip;
		return this;
	}

	// Renders the summary referenced by the attribute value.
	public UIComponent apply(BEViewContainer be) {
		BeanAttribute attr = be.getEntityData().getAttributes().get(be.getAttribute());
		if (attr != null) {
			// The attribute value is expected to be a summary OID string.
			return apply(attr.getValue());
		} else {
			return Component.text().build();
		}
	}

	// Looks up the summary bean by its OID and renders it.
	public UIComponent apply(String summaryOID) {

		// The cast assumes the registry holds a BeanSummary under this OID. When nothing is found,
		// the method renders empty text.
		BeanSummary summary = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN, summaryOID);
		return apply(summary);
	}

	// Renders the icon or name, plus an info tooltip when a link entity info provider exists.
	public UIComponent apply(BeanSummary summary) {
		if (summary != null) {
			UIComponent comp = null;
			// Tooltip content never gets the entity info link, which avoids putting a tooltip
			// inside a tooltip.
			boolean hasProvider = !isTooltip && ComponentRegistry.hasLinkEntityInfoProvider();
			if (!noIcon && summary.getIcon() != null) {
				// When a provider exists, the float setting is forced to true, overriding noFloat.
				comp = IconViewFunction.getImage(MessageFactory.get(summary.getIcon()), summary.getName(), (hasProvider ? true : noFloat));
				if (hasProvider) {
					((HtmlPanelGroup) comp).setStyle("display: inline-block;");
				}
			}
			// The name is the fallback when the icon is excluded or missing. If both are missing,
			// comp stays null.
			if (comp == null && summary.getName() != null) {
				comp = Component.text().value(summary.getName()).build();
			}
			if (hasProvider) {
				// The tooltip argument is "entityType,oid", joined by a comma.
				PanelBuilder pb = Component.panel().add(comp).add(Component.panel().styleCSS("cursor:help; display:inline-block; vertical-align:middle;")
						.tooltip(ComponentRegistry.getLinkEntityProvider().getToolTipId(), summary.getEntityType() + "," + summary.getOid())
						.add(Component.image().imagePath("/images/application/infosmall.png")));
				return pb.build();
			}
			return comp;
		}
		return Component.text().build();
	}

	public String[] getDependencies() {
		return null;
	}

	public boolean hasDependencies() {
		return false;
	}

}
