/*
 * Chooses a view function for an entity attribute and applies it to produce a UI component. A
 * presenter holds one entity type and a tooltip flag. The four-argument getAttributeView first
 * asks the Registry for a function registered under the attribute name. Only when none exists does
 * it pick one from the attribute's data type in that entity type. The summary overloads skip this
 * choice and go straight to SummaryViewFunction.
 */
package com.obviro.netview.common.view;

import com.obviro.nvcore.config.manager.views.BEViewContainer;
import com.obviro.nvcore.config.manager.views.IViewFunction;
import com.obviro.nvcore.registry.Registry;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;

import javax.faces.component.UIComponent;

/**
 * Attribute Presenter provides templated views for specific attributes Each
 * attribute has an optional tooltip and view and/or icon
 */
public class AttributePresenter {

	/**
	 * Entity type whose attribute definitions decide the fallback function and are passed into the
	 * view container.
	 */
	BeanInfo entityType;
	/**
	 * Used only by the summary function chosen for OWOID attributes.
	 */
	boolean isTooltip;

	private AttributePresenter(BeanInfo entityType, boolean isTooltip) {
		this.entityType = entityType;
		this.isTooltip = isTooltip;
	}

	public static AttributePresenter create(BeanInfo entityType) {
		return new AttributePresenter(entityType, false);
	}

	public static AttributePresenter create(BeanInfo entityType, boolean isTooltip) {
		return new AttributePresenter(entityType, isTooltip);
	}

	public UIComponent getAttributeView(BeanEntity entityData, boolean renderIcon) {
		return SummaryViewFunction.create(renderIcon).apply(entityData.getEntityID());
	}

	public UIComponent getAttributeView(BeanSummary summary, boolean renderIcon) {
		return SummaryViewFunction.create(!renderIcon).apply(summary);
	}

	public static UIComponent getSummaryView(BeanSummary summary, boolean renderIcon) {
		return SummaryViewFunction.create(!renderIcon).apply(summary);
	}

	public UIComponent getAttributeView(BeanEntity entityData, String attribute) {
		return getAttributeView(entityData, attribute, null, null);
	}

	public UIComponent getAttributeView(BeanEntity entityData, String attribute, String ttMgrId, Object contextValue) {
		IViewFunction<?> function = Registry.getViewFunction(attribute);
		if (function == null) {
			// An attribute the entity type does not define is treated as STRING, which lands in
			// the default text branch.
			DataType type = entityType.hasAttribute(attribute) ? entityType.getAttributes().get(attribute).getDataType() : DataType.STRING;
			switch (type) {
			case CODED_VALUE:
				function = CVImageViewFunction.create(true);
				break;
			case OWOID:
				function = SummaryViewFunction.create().isTooltip(isTooltip);
				break;
			case GRAPHIC:
				function = IconViewFunction.create();
				break;
			case BOOL:
				function = BooleanViewFunction.create();
				break;
			case SET:
				function = TextViewFunction.create();
				break;
			default:
				function = TextViewFunction.create();
				break;
			}
		}
		// The tooltip is set on the chosen function only when a manager id is given; the
		// two-argument overload passes null, so it gets none.
		if (ttMgrId != null) {
			function.tooltip(ttMgrId, contextValue);
		}
		return function.apply(new BEViewContainer(entityType, entityData, attribute));
	}

}
