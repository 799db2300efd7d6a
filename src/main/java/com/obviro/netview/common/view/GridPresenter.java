/*
 * Builds a two-column JSF panel grid of label/value rows from three sources: bean entities,
 * explicit label/component pairs and one name/value map. Callers chain the builder methods, which
 * only fill shared fields, and then call getComponent or build, which calls render. render emits
 * every entity-model row in insertion order, then the map rows. Settings such as policy, hideColon
 * and the limit flag are read only at render time, so they may be set before or after the add
 * calls. Entity values come from an AttributePresenter made per entity, and a missing attribute
 * list is derived from the BeanInfo.
 */
package com.obviro.netview.common.view;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.ifw.ext.HtmlPanelGrid;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

/**
 * Presenter UI component. This class may contain multiple {@link AttributePresenter}s.
 * It is useful for Summary and Detail views
 */
public class GridPresenter implements ICustomComponent<HtmlPanelGrid>, IBaseBuilder {
	/**
	 * Row cap used only under SKIP_EMPTY_VALUES with limitMax set; because the test is idx > 10,
	 * rows are added while idx is 0 through 10, so up to 11 rows appear before the break.
	 */
	static final int MAX_ATTRIBUTES = 10;
	
	public enum Policy {
		/**
		 * Will show all values, including empty ones, in summary and detail
		 */
		DEFAULT, 
		/**
		 * Will skip empty values in summary and detail
		 */
		SKIP_EMPTY_VALUES};
	
		
	public enum LabelStyle {
		/**
		 * Uses the basicGridCol1 style class
		 */
		AUTO, 
		/**
		 * Uses the basicGridCol1_50 style class
		 */
		WIDTH_50, 
		/**
		 * Uses the basicGridCol1_120 style class
		 */
		WIDTH_120, 
		/**
		 * Uses the basicGridCol1_150 style class
		 */
		WIDTH_150};	
	
	private Policy policy = Policy.DEFAULT;
	/**
	 * Style class of the label column; stays null until labelWidth runs or render applies the
	 * default.
	 */
	String labelStyle;		
	
	/**
	 * Rows in the order they were added; created lazily by initEntityModel, so it stays null when
	 * only a map was given.
	 */
	List<EntityPresentation> entityModel;
	/**
	 * Only one map is kept: each add(Map) call replaces the previous one, and its rows are
	 * rendered after all entity rows.
	 */
	Map<? extends Object, ? extends Object> nvMapModel;
	
	/**
	 * Only the keys matter; they are attribute names whose labels get the error style.
	 */
	Map<String, Boolean> errorCondition;	
	boolean hideColon;
	/**
	 * Grid-wide flag, not per entity; the last four-argument add call decides it for every entity.
	 */
	boolean limitMax;
	boolean isTooltip;
	
	private GridPresenter(boolean isTooltip) {
		this.isTooltip = isTooltip;
	}
	
	public static final GridPresenter create(boolean isTooltip){return new GridPresenter(isTooltip);}
	
	public static final GridPresenter create() {return new GridPresenter(false);}
	
	public GridPresenter policy(Policy policy) {this.policy = policy; return this;}
	
	public GridPresenter hideLabelColon(boolean hide) {hideColon = hide; return this;}
	
	public GridPresenter add(BeanEntity entityData, BeanInfo meta) {
		initEntityModel();
		entityModel.add(new EntityPresentation(entityData, meta, null));
		return this;
	}	
	
	public GridPresenter add(BeanEntity entityData, BeanInfo meta, List<String> attributes) {
		initEntityModel();
		entityModel.add(new EntityPresentation(entityData, meta, attributes));
		return this;
	}
	
	public GridPresenter add(BeanEntity entityData, BeanInfo meta, List<String> attributes, boolean limitAttributes) {
		initEntityModel();
		entityModel.add(new EntityPresentation(entityData, meta, attributes));
		limitMax = limitAttributes;
		
		return this;
	}	
	
	/**
	 * An empty varargs call gives an empty list, not null, so no generic attributes are derived
	 * and the entity contributes no rows.
	 */
	public GridPresenter add(BeanEntity entityData, BeanInfo meta, String ... attributes) {
		initEntityModel();
		entityModel.add(new EntityPresentation(entityData, meta, Arrays.asList(attributes)));
		return this;
	}	
	
	public GridPresenter add(String label, UIComponent component) {
		initEntityModel();
		entityModel.add(new EntityPresentation(label, component));
		return this;
	}	
	
	public GridPresenter add(String label, IBaseBuilder component) {
		initEntityModel();
		// The builder is built immediately, so later changes to it do not reach this grid.
		entityModel.add(new EntityPresentation(label, component.build()));
		return this;
	}	
	
	public GridPresenter add(List<Tuples.T2<String, UIComponent>> components) {		
		// A null or empty list is a no-op and leaves entityModel uninitialised.
		if (components == null || components.isEmpty()) {
			return this;
		}
		initEntityModel();
				
		for (Tuples.T2<String, UIComponent> t : components) {				
			entityModel.add(new EntityPresentation(t.e0, t.e1));						
		}		
		return this;
	}	
	
	public GridPresenter add(Map<? extends Object, ? extends Object> nvMapModel) {
		this.nvMapModel = nvMapModel;
		return this;
	}
	
	public GridPresenter addErrorCondition(String entityAttribute) {
		if (errorCondition == null) {
			errorCondition = Maps.newHashMap();
		}
		errorCondition.put(entityAttribute, Boolean.TRUE);
		return this;
	}
	
	public GridPresenter labelWidth(LabelStyle width) {
		switch(width) {
		case WIDTH_50:
			labelStyle = "basicGridCol1_50";
			break;
		case WIDTH_120:
			labelStyle = "basicGridCol1_120";
			break;
		case WIDTH_150:
			labelStyle = "basicGridCol1_150";
			break;
		default:
			labelStyle = "basicGridCol1";		
		}
		
		return this;
	}
	
	@Override
	public HtmlPanelGrid getComponent() {
		GridBuilder grid = render();
	
		return grid.build();
	}
	
	/**
	 * Returns the unbuilt GridBuilder so callers can append rows; each call creates a new grid
	 * from the current state.
	 */
	public GridBuilder render() {
		if (labelStyle == null) {
			labelStyle = "basicGridCol1"; 
		}
		
		GridBuilder grid = Component.grid().cols(2).colClasses(labelStyle, "basicGridCol2");
				
		renderPresentation(grid);	
		renderMapModel(grid);
		
		return grid;
	}
	
	private void renderPresentation(GridBuilder grid) {
		if (entityModel == null) {
			return;
		}
		// Counts rows across all entities, so the cap is shared rather than per entity.
		int idx = 0;
		for (EntityPresentation ep : entityModel) {
			if (ep.isEntity) {
				AttributePresenter presenter = AttributePresenter.create(ep.meta, isTooltip);				
						
				for (String attr : ep.attributes) {
					// An attribute unknown to the metadata still gets a row with a placeholder
					// label; only an empty metadata name skips the row.
					String label = !ep.meta.getAttributes().containsKey(attr) ? "Meta not found" :
							ep.meta.getAttributes().get(attr).getName();
					if (StringUtils.isEmpty(label)) {
						continue;
					}
					// A null bean skips every attribute of this entity, though its labels would
					// resolve.
					if (ep.data == null) {
						continue;
					}
						
					if (policy == Policy.SKIP_EMPTY_VALUES) {
						BeanAttribute ba = ep.data.getAttributes().get(attr);						
						// Absent or empty values are skipped before the limit check, so they never
						// count toward the cap.
						if (ba == null || StringUtils.isEmpty(ba.getValue())) {
							continue;
						}
						// The break leaves only this entity's loop; a later entity hits it again
						// at its first non-empty value.
						if (limitMax && idx > MAX_ATTRIBUTES) {
							break;
						}
						grid.add(getLabel(label, errorCondition != null && errorCondition.containsKey(attr)));
						grid.add(presenter.getAttributeView(ep.data, attr));
						idx++;
					} else {
					
						// Here empty values are still shown, so the error style is applied only
						// when the flagged attribute exists with a non-null value; idx grows but
						// no cap applies in this branch.
						boolean isError = errorCondition != null && errorCondition.containsKey(attr)					
								&& ep.data.getAttributes().get(attr) != null
								&& ep.data.getAttributes().get(attr).getValue() != null;
						grid.add(getLabel(label, isError));
						grid.add(presenter.getAttributeView(ep.data, attr));				
					
						idx++;
					}
				}				
			} else {
				// Explicit component rows never get the error style.
				UIComponent label = getLabel(ep.label);
				grid.add(label).add(ep.component);				
			}
		}		
	}
	
	private void renderMapModel(GridBuilder grid) {
		if (nvMapModel == null) {
			return;
		}
		for (Object key : nvMapModel.keySet()) {
			// Only null values are skipped; otherwise String.valueOf shows a null value as the
			// text "null".
			if (policy == Policy.SKIP_EMPTY_VALUES && nvMapModel.get(key) == null) {
				continue;
			}
			grid.add(getLabel(String.valueOf(key)));
			grid.add(Component.text().value(String.valueOf(nvMapModel.get(key))));
		}
	}
	
	private UIComponent getLabel(String value, boolean isError) {
		if (isError) {
			// The colon is added unless hideLabelColon(true) was called.
			return Component.label().value(value).addColon(!hideColon).error().build();
		}
		return Component.label().value(value).addColon(!hideColon).build();
	}
	
	private UIComponent getLabel(String value) {
		return getLabel(value, false);
	}
	
	private void initEntityModel() {
		if (entityModel == null) {
			entityModel = Lists.newArrayList();
		}
	}
	
	/**
	 * Holds either an entity with its attribute list or a fixed label/component pair; isEntity
	 * tells renderPresentation which fields are set.
	 */
	class EntityPresentation {
		BeanEntity data;
		BeanInfo meta;
		List<String> attributes;
		
		String label;
		UIComponent component;
		
		boolean isEntity;
		
		
		public EntityPresentation(BeanEntity data, BeanInfo meta, List<String> attributes) {
			this.data = data;
			this.meta = meta;
			// meta is assigned first because getGenericAttributes reads it; with null attributes,
			// meta must be non-null.
			this.attributes = (attributes != null) ? attributes : getGenericAttributes();
			isEntity = true;
		}
	
		public EntityPresentation(String label, UIComponent component) {
			this.label = label;
			this.component = component;
		}
		
		/**
		 * With a default view, its attributes come first in their given order, then the other
		 * attributes that are neither hidden nor not-viewable, sorted. Example: view [name, ip],
		 * attributes {ip, name, mac, vendor, secret(hidden)} gives [name, ip, mac, vendor].
		 * Without a default view every attribute key is returned sorted, hidden ones included.
		 */
		private List<String> getGenericAttributes() {
			List<String> attrs = null;
			if (meta.getDefaultView() != null) {				
				attrs = Lists.newArrayList(meta.getDefaultView());
				
				List<String> tmpAttrs =  Lists.newArrayList(meta.getAttributes().keySet()); 
				
				for (Iterator<String> it = tmpAttrs.iterator(); it.hasNext();) {
					String v = it.next();
					if (attrs.contains(v) || meta.getAttribute(v).isPropertySet(AttributeProperty.HIDDEN) ||
							meta.getAttribute(v).isPropertySet(AttributeProperty.NOT_VIEWABLE)) {
						it.remove();
					}
				}
			
				
				// In the root domain, the domain attribute is shown as well
				if (meta.isDomainEntity() && NVManager.getDomainId() == 0L) {
					// The check runs after filtering, so a domain attribute removed as hidden is
					// added back here and then sorted with the rest.
					if (! (tmpAttrs.contains(meta.getDomainAttribute()) || 
							tmpAttrs.contains(meta.getDomainAttributeName()) ||
							attrs.contains(meta.getDomainAttributeName()))) {
							tmpAttrs.add(meta.getDomainAttributeName());
					}
				}
	
				Collections.sort(tmpAttrs);
				attrs.addAll(tmpAttrs);
			} else {
				attrs = Lists.newArrayList(meta.getAttributes().keySet());
				Collections.sort(attrs);				
			}
			return attrs;
		}
	}

	@Override
	public <T extends UIComponent> T build() {
		// Unchecked cast; asking for a type other than HtmlPanelGrid fails with ClassCastException
		// at the caller.
		return (T)getComponent();
	}
}
