/*
 * Popup body for picking alarms to correlate with the current alarm. getComponent builds a
 * multi-select EM_Alarm selector, filtered by buildFilter, wraps it in a panel and loads its
 * model. selectionApplied gathers the selected oids across select events. On a closing event it
 * closes the popup, and on any closing action other than cancel it passes the gathered list and
 * the type from construction to the owning CorrelationActionImpl. The popup reference must be set
 * before a closing event arrives.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvsi.alarms.model.CorrelatedType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class CorrelationSelectionView implements IEntitySelectorListener,
		IAsyncComponent<UIComponent>, IPopupContext {
	private IPopupPanel<?, ?> popup;
	private CorrelationActionImpl delegate;
	private CorrelatedType type;
	private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
	/**
	 * Created on the first non-empty select event and never cleared. Oids from repeated selects
	 * accumulate here, duplicates included.
	 */
	List<String> selection;

	CorrelationSelectionView(CorrelationActionImpl delegate,
			CorrelatedType type) {
		this.delegate = delegate;
		this.type = type;
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		// Only single or multi select events with a non-empty selection add oids.
		if ((event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE || event.getType() == EntitySelectionEvent.Type.SELECT_MULTI)
				&& CollectionUtils.isNotEmpty(event.getSelection())) {
			if(selection == null){
				selection = Lists.newArrayList();
			}
			selection.addAll(Functions.foreach(event.getSelection(),
					EntityFunctions.toOid()));
		}
		// If a select event is also a closing action, its oids were appended above before this
		// check, so they are included in what is applied.
		if (event.getType().isClosingAction()) {
			popup.close();
			// Cancel, or closing with nothing gathered, just closes the popup without correlating.
			if (event.getType() != EntitySelectionEvent.Type.CANCEL
					&& CollectionUtils.isNotEmpty(selection)) {
				delegate.applyCorrelation(type, selection);
			}

		}
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	@Override
	public UIComponent getComponent() {
		
		// Failures while building the selector are printed and not rethrown.
		try {
			entitySelector = Component.entitySelectionPanel("EM_Alarm")
					.listener(this).multiSelect(true)
					.hideOverlayFloatPanel(true)
					.usedInPopup(true);
			entitySelector.filter(buildFilter());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		HtmlPanelGroup root = (HtmlPanelGroup) (Component.panel().add(
				entitySelector).build());
		// The model is loaded only after the selector is added to the root panel.
		entitySelector.loadModel();
		return root;
	}

	/**
	 * Combines all criteria with AND. They are a hidden criterion excluding the current alarm, a
	 * hidden criterion on alarm state, and a visible description CONTAINS criterion.
	 */
	private Filter buildFilter() {
		FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
		BeanInfo entityType = NVManager.getInstance().getBeanInfo("EM_Alarm");
		// When there is no request context or id, the self-exclusion is skipped. Otherwise OWOID
		// NOT_EQUAL the current id keeps the alarm from being offered as its own correlation.
		if(ContextUtil.getRequestContext()!=null && ContextUtil.getRequestContext().getId()!=null){
			FilterReferenceCriteria<String> myselfConst = new FilterReferenceCriteria<String>("EM_Alarm",AttributeInfo.of("OWOID"), FilterOperator.NOT_EQUAL, Sets.newHashSet(ContextUtil.getRequestContext().getId()));
			myselfConst.setProperty(FilterCriteriaProperty.HIDDEN);
			group.addFilter(myselfConst);
		}
		FilterValueCriteria<Integer> stateCriteria = new FilterValueCriteria<Integer>(
				entityType.getAttribute("com.obviro.assure.alarm.Alarm_State"),
				FilterOperator.EQUAL, 1);
		stateCriteria.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(stateCriteria);
		group.addFilter(new FilterValueCriteria<String>( entityType.getAttribute("com.obviro.assure.alarm.Alarm_Description"),
				FilterOperator.CONTAINS, ""));
		Filter filter = new Filter("EM_Alarm", group); 
		return filter;
	}

	@Override
	public void initDataModel() {
	}

	@Override
	public String getLoadingText() {
		return null;
	}

}
