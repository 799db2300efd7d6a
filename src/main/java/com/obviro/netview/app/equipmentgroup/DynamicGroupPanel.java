/*
 * Edits the filter of a dynamic equipment group. initialize must run first: it stores the
 * accessor, the new-group flag and the model, and takes the filter from the model. getComponent
 * then builds three parts: a grouped advanced filter view over that filter, or over the service's
 * default EquipmentManager filter for a new group; a copy button; and a popup listing saved
 * filters. Picking one saved filter in the popup rebuilds the filter section from it. getData
 * writes the view's current criteria into the filter and returns it inside the model.
 */
package com.obviro.netview.app.equipmentgroup;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.filter.GroupedAdvancedFilterView;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.equipmentgroup.model.DynamicGroupData;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Sets;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class DynamicGroupPanel implements ICustomComponent<UIComponent>,
		IResourceGroupTypeView<Object>, IEntitySelectorListener {

	private static final String VIEW_MSG_CAT = "edit.equipmentgroup";

    private IFilterService filterService;

	private Filter filter;
	private GroupedAdvancedFilterView groupfilterView;
	private DynamicGroupData model;
	private IMessages msg = MessageFactory.loadByType("RC_EquipmentGroup");

	private PanelBuilder filterPanel;
	private PanelSectionBuilder filterSection;
	private String accessor;
	private EntitySelectionView.EntitySelectionViewBuilder selectionView;
	/**
	 * Read by the popup's rendered EL expression; the copy button sets it true, and any closing
	 * selection event sets it false.
	 */
	private boolean popupPanelVisible;
	private boolean isNew;


	@Override
	public UIComponent getComponent() {
		try {
			// For a new group, the filter from initialize is replaced by the service's default
			// EquipmentManager filter, so a missing model is tolerated here.
			if (isNew) {
				BeanInfo entityInfo = NVManager.getInstance().getBeanInfo("EquipmentManager");
				filter = getFilterService().getDefaultFilter(entityInfo.getEntityType());
			}

			// A new filter view is created on every call; getData reads criteria from whichever
			// instance is current.
			groupfilterView =  GroupedAdvancedFilterView.getInstance(filter, false);
			selectionView = Component.entitySelectionPanel("Filter")
					.listener(this)
					.usedInPopup(true);
			// The popup offers only the saved filters matched by getSelectionFilter.
			selectionView.filter(getSelectionFilter());
			filterPanel = Component.panel().size(805, 400);

			filterSection = Component.panelSection()
					.heading(msg.get(VIEW_MSG_CAT + ".dynamic.membership.title"))
					.items()
					.add(getButtons())
					.end()
					.add(filterPanel
							.add(groupfilterView.getComponent()));

			// The popup's visibility is bound to isPopupPanelVisible through the accessor from
			// initialize, so that accessor must resolve to this object.
			PanelBuilder comp = Component.panel()
					.add(Component.simplePopup("ppDGPId")
							.ve("rendered", EL.get(accessor, "popupPanelVisible"), Boolean.class)
							.body(selectionView))
					.add(filterSection);

			return comp.build();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	private ButtonGroupBuilder getButtons() {
		// The title button calls onCopyExisting through EL on this panel's accessor.
		ButtonGroupBuilder buttons = Component.buttonGroup()
				.addTitleButton(
						msg.get(VIEW_MSG_CAT, "copyfilter.btn"), false,
							EL.get(accessor, "onCopyExisting"), null)
				.end();

		return buttons;
	}

	/**
	 * Depends on getComponent having created selectionView.
	 */
	public void onCopyExisting(ActionEvent e) {
		this.popupPanelVisible = true;
		selectionView.loadModel();
	}

	public boolean isPopupPanelVisible() {
		return popupPanelVisible;
	}

	/**
	 * Combines, with AND, a name CONTAINS criterion with an empty value and a criterion marked
	 * HIDDEN that restricts the filter's entity type to EquipmentManager.
	 */
	private Filter getSelectionFilter() {
		BeanInfo bInfo = NVManager.getInstance().getBeanInfo("Filter");
		Filter filter = new Filter("Filter");
		FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
		group.addFilter(new FilterValueCriteria(
				bInfo.getAttributes().get("Filter_Name"),
				FilterOperator.CONTAINS, ""));
		FilterSetCriteria<String> hidden = new FilterSetCriteria(
				bInfo.getAttributes().get("Filter_EntityType"),
				FilterOperator.IN, Sets.newHashSet("EquipmentManager"));
		hidden.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(hidden);
		filter.setFilterCriteria(group);
		return filter;
	}

	/**
	 * The order is: empty and rebuild the panel, clear the section, build a view from the new
	 * filter, add it, rebuild the panel, re-add it to the section and rebuild the section. Only
	 * the view is replaced. The filter field keeps its object, so getData later puts the copied
	 * criteria into the existing filter with its own OID and key.
	 */
	private void updateFilterBuilder(Filter newFilter) {
		try {
			filterPanel.clear();
			filterPanel.build();
			filterSection.clear();
			groupfilterView = GroupedAdvancedFilterView.getInstance(newFilter, false);
			filterPanel.add(groupfilterView.getComponent());
			filterPanel.build();
			filterSection.add(filterPanel);
			filterSection.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {

		// Only a single selection copies a filter; the first selected bean's entity id is used as
		// the filter OID, and a null lookup leaves the current view untouched.
		if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
			List<BeanEntity> beans = event.getSelection();
			Filter filter = getFilterService().getFilterByOid(beans.get(0).getEntityID());
			if (filter != null) {
				updateFilterBuilder(filter);
			}
		}

		// Any closing action hides the popup, whether or not a filter was copied.
		if (event.getType().isClosingAction()) {
			this.popupPanelVisible = false;
		}
	}

	@Override
	public DynamicGroupData getData() {
		if (model == null) {
			model = new DynamicGroupData();
		}
		// For a new group, the OID and key are cleared so the returned filter carries no identity
		// from the default filter it started from.
		if (isNew){
			filter.setFilterOID(null);
			filter.setFilterKey(null);
		}
		// Requires getComponent to have run, because groupfilterView is created there.
		filter.setFilterCriteria(groupfilterView.getGroupCriteria());
		model.setFilter(filter);


		return model;
	}

	private IFilterService getFilterService() {
		if (filterService == null) {
			filterService = ServiceFactory.get(IFilterService.class);
		}
		return filterService;
	}
	@Override
	public void initialize(String accessor, boolean isNew,
			Object modelDTO) {
		this.accessor=accessor;
		this.isNew = isNew;
		// A null modelDTO leaves filter unset; getComponent only recovers from that when isNew is
		// true.
		this.model = (DynamicGroupData) modelDTO;
		if (this.model != null) {
			this.filter = this.model.getFilter();
		}
	}

}
