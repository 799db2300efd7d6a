/*
 * Backs one entity filter row in a JSF page. It keeps a FilterModel built from the view's bean
 * info, updates it when attribute, operator or property controls change, and exposes boolean flags
 * that the page reads to show, lock or hide controls. setViewReference must run first, because it
 * creates the model and picks the first attribute. Each attribute change recomputes the data-type
 * flags, and each operator change recomputes the between flag, before the view is told.
 */
package com.obviro.netview.ui.component.rc.filter;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.ui.component.rc.filter.domain.FilterModel;
import com.obviro.netview.ui.component.rc.filter.domain.ISingleEntityFilterView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.el.IController;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.FilterOperator;

import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

public class EntityFilterController implements IController
{
	private static Log log = LogFactory.getLog(EntityFilterController.class);

	ISingleEntityFilterView viewRef;

	FilterModel model;

	boolean customEnabled = true;

	/**
	 * Serves as both the registry key and the EL name returned by getELName.
	 */
	public String controllerName;

	boolean showPropertiesPopup;

	/**
	 * Gates the two selection-disabled flags; while false, the read-only properties never lock the
	 * selectors.
	 */
	boolean applyFilterProperties;

	/**
	 * Set only by updateAttrTypeCategory, with at most one of the type flags true at a time.
	 */
	boolean numericAttr;

	boolean stringAttr;

	boolean extStringAttr;

	boolean graphicAttr;

	boolean betweenOperator;

	public EntityFilterController(String controllerName)
	{
		this.controllerName = controllerName;
	}

	/**
	 * The key is "entityFilterController" plus the normalised entity type plus the index, so index
	 * 2 ends the key in "2". The same string becomes controllerName, which lets dispose remove
	 * this exact entry. The result is whatever register returns, cast to this class.
	 */
	public static EntityFilterController getInstance(String entityType, int controlIndex)
	{
		String fixedET = EntityFunctions.uniqueId().apply(entityType);
		return (EntityFilterController) ComponentRegistry.register("entityFilterController"
				+ fixedET + controlIndex, new EntityFilterController("entityFilterController"
				+ fixedET + controlIndex));
	}

	public void dispose()
	{
		ComponentRegistry.remove(this.controllerName);
	}

	/**
	 * Replaces any earlier model and expects the bean info to hold at least one attribute, which
	 * becomes the current one before the type flags are computed.
	 */
	public void setViewReference(ISingleEntityFilterView viewRef)
	{
		this.viewRef = viewRef;
		this.model = new FilterModel(viewRef.getBeanInfo());
		this.model.setCurrentAttribute(this.model.getAttributes().get(0));
		updateAttrTypeCategory();
	}

	public void filterSelectChanged(ValueChangeEvent event)
	{
		String id = event.getComponent().getId();
		// Controls are told apart by a marker anywhere in the component id; ids with neither
		// marker are ignored.
		if (id != null && id.indexOf("AttrSel") > -1)
		{
			log.debug("filterSelectChange = " + event.getNewValue());
			// The attribute is looked up by the string form of the new value. Type flags are
			// refreshed before the view is notified, so the view sees flags for the new attribute.
			model.setCurrentAttribute(viewRef.getBeanInfo().getAttributes()
					.get(String.valueOf(event.getNewValue())));
			updateAttrTypeCategory();
			viewRef.attributeSelectionChange(model.getCurrentAttribute());
		}
		else if (id != null && id.indexOf("OperSel") > -1)
		{
			// findOper can yield null, and in that case the between flag becomes false.
			model.setCurrentOper(findOper(String.valueOf(event.getNewValue())));
			setBetweenOperator(model.getCurrentOper() == FilterOperator.BETWEEN);
			viewRef.operatorSelectionChange(model.getCurrentOper());
		}
	}

	/**
	 * Only writes debug output and leaves the model unchanged.
	 */
	public void filterAction(ActionEvent event)
	{
		log.debug("filterAction - " + event.getSource());
		log.debug("criteriaPanel = " + this.viewRef.getCriteriaPanel());
		log.debug("getCurrentAttribute = " + this.model.getCurrentAttribute());
		log.debug("getCurrentOper = " + this.model.getCurrentOper());
		log.debug(this.model.getCurrentAttribute().getName() + " "
				+ this.model.getCurrentOper().getDescription() + " "
				+ this.viewRef.getCriteriaPanel().getValue());
	}

	public FilterModel getModel()
	{
		return model;
	}

	public void setModel(FilterModel model)
	{
		this.model = model;
	}

	/**
	 * Searches only the operators allowed by the current attribute's constraints, matching on the
	 * enum constant name, and returns null when nothing matches.
	 */
	private FilterOperator findOper(String id)
	{
		for (FilterOperator f : this.model.getCurrentAttribute().getConstraints().getFilterOpers())
		{
			if (f.name().equals(id))
			{
				return f;
			}
		}
		return null;
	}

	public boolean isCustomEnabled()
	{
		return customEnabled;
	}

	public void setCustomEnabled(boolean customEnabled)
	{
		this.customEnabled = customEnabled;
	}

	@Override
	public String getELName()
	{
		return controllerName;
	}

	public boolean isShowPropsPopup()
	{
		return showPropertiesPopup;
	}

	public void setShowPropsPopup(boolean showPropsPopup)
	{
		this.showPropertiesPopup = showPropsPopup;
	}

	/**
	 * Like the other property getters below, returns false while no model exists, that is, before
	 * setViewReference.
	 */
	public boolean isHidden()
	{
		if (model != null)
		{
			return model.isHidden();
		}
		return false;
	}

	public boolean isReadOnlyAttribute()
	{
		if (model != null)
		{
			return model.isReadOnlyAttribute();
		}
		return false;
	}

	public boolean isReadOnlyOperand()
	{
		if (model != null)
		{
			return model.isReadOnlyOperand();
		}
		return false;
	}

	public boolean isReadOnlyValue()
	{
		if (model != null)
		{
			return model.isReadOnlyValue();
		}
		return false;
	}

	public boolean isMandatory()
	{
		if (model != null)
		{
			return model.isMandatory();
		}
		return false;
	}

	public boolean isCaseSensitive()
	{
		if (model != null)
		{
			return model.isCaseSensitive();
		}
		return false;
	}

	public boolean isMultiLine()
	{
		if (model != null)
		{
			return model.isMultiLine();
		}
		return false;
	}

	public boolean isExcludeLowValue()
	{
		if (model != null)
		{
			return model.isExcludeLowValue();
		}
		return false;
	}

	public boolean isExcludeHighValue()
	{
		if (model != null)
		{
			return model.isExcludeHighValue();
		}
		return false;
	}

	// The changed property is identified by a marker in the source component's id.
	public void filterPropertyChanged(ValueChangeEvent event)
	{
		// Tests the markers in order and applies only the first match. Each branch casts the new
		// value to Boolean, so these controls must submit Boolean values.
		String id = event.getComponent().getId();
		if (id != null && id.indexOf("CHideProp") > -1)
		{
			model.setHidden((Boolean) event.getNewValue());
		}
		else if (id != null && id.indexOf("CROAProps") > -1)
		{
			model.setReadOnlyAttribute((Boolean) event.getNewValue());
		}
		else if (id != null && id.indexOf("CROOProps") > -1)
		{
			model.setReadOnlyOperand((Boolean) event.getNewValue());
		}
		else if (id != null && id.indexOf("CROVProps") > -1)
		{
			model.setReadOnlyValue((Boolean) event.getNewValue());
		}
		else if (id != null && id.indexOf("CMandProp") > -1)
		{
			model.setMandatory((Boolean) event.getNewValue());
		}
		else if (id != null && id.indexOf("CSensitiveProp") > -1)
		{
			model.setCaseSensitive((Boolean) event.getNewValue());
		}
		else if (id != null && id.indexOf("CRegexMultiLineProp") > -1)
		{
			model.setMultiLine((Boolean) event.getNewValue());
		}
		else if (id != null && id.indexOf("CExcLowValProp") > -1)
		{
			model.setExcludeLowValue((Boolean) event.getNewValue());
		}
		else if (id != null && id.indexOf("CExcHighValProp") > -1)
		{
			model.setExcludeHighValue((Boolean) event.getNewValue());
		}
	}

	public boolean isApplyFilterProperties()
	{
		return applyFilterProperties;
	}

	public void setApplyFilterProperties(boolean applyFilterProperties)
	{
		this.applyFilterProperties = applyFilterProperties;
	}

	public boolean isAttrSelectionDisabled()
	{
		// Locks the attribute selector if any of the three read-only properties is set, but only
		// when filter properties are applied. For example, read-only value alone disables both
		// selectors, while read-only attribute alone disables only this one.
		return applyFilterProperties
				&& (isReadOnlyAttribute() || isReadOnlyOperand() || isReadOnlyValue());
	}

	public boolean isOperSelectionDisabled()
	{
		// Read-only attribute alone does not lock the operator selector.
		return applyFilterProperties && (isReadOnlyOperand() || isReadOnlyValue());
	}

	public boolean isStringTypeAttr()
	{
		return this.stringAttr;
	}

	public boolean isExtStringTypeAttr()
	{
		return this.extStringAttr;
	}

	public boolean isNumericTypeAttr()
	{
		return this.numericAttr;
	}

	public boolean isBetweenOperator()
	{
		return betweenOperator;
	}

	public void setBetweenOperator(boolean betweenOperator)
	{
		this.betweenOperator = betweenOperator;
	}

	public boolean isShowExcludeProperty()
	{
		// The exclude-low and exclude-high options apply only to a numeric range, so both a
		// numeric attribute and BETWEEN are required.
		return numericAttr && betweenOperator;
	}

	public void updateAttrTypeCategory()
	{
		// All flags are cleared first, so a data type that matches no branch leaves every flag
		// false.
		numericAttr = false;
		stringAttr = false;
		extStringAttr = false;
		graphicAttr = false;
		DataType dataType = model.getCurrentAttribute().getDataType();
		if (dataType == DataType.STRING)
		{
			stringAttr = true;
		}
		else if (dataType == DataType.EXT_STRING)
		{
			extStringAttr = true;
		}
		else if (dataType == DataType.INT || dataType == DataType.LONG
				|| dataType == DataType.DOUBLE || dataType == DataType.DECIMAL
				|| dataType == DataType.FLOAT)
		{
			numericAttr = true;
		}
		else if (dataType == DataType.GRAPHIC)
		{
			graphicAttr = true;
		}
	}
}
