/*
 * Popup that lists the alarms of one entity in a paginated table with a close button. The
 * constructor registers the instance under CID so the close button's EL reaches onClose.
 * getComponent runs the alarm query synchronously through getModel each time it builds the table,
 * and the result is handed to the table as a fixed list.
 */
package com.obviro.netview.app.eventmgmt.actions;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Sets;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ShowAlarmsAction implements IAsyncComponent<UIComponent>, IPopupContext {

	static final String CID = "ShowAlarmsAction";

	IPopupPanel<?, ?> popup;
	BeanEntity entity;

	public ShowAlarmsAction(BeanEntity entity) {
		super();
		this.entity = entity;
		ComponentRegistry.register(CID, this);
	}

	@Override
	public UIComponent getComponent() {
		// The table shows the EM_Alarm summary columns, seven rows per page, inside a panel 725
		// pixels wide.
		return ((Component.panel().style().width(725).end()).add((Component.table().entity("alarmTblEnt", NVManager.getInstance().getBeanInfo("EM_Alarm"))).columns(Registry.getColumns("EM_Alarm", ViewContext.SUMMARY)).paginated(7).dataModel(getModel()))).add(Component.buttonGroup().addCloseButton(EL.get(CID, "onClose"))).build();
	}

	public void onClose(ActionEvent e) {
		// popup must be set through setPopupReference before the close button is used, since this
		// call is not null-guarded.
		this.popup.close();
	}

	private List<BeanEntity> getModel() {
		Filter filter = new Filter("EM_Alarm");

		// Both criteria are joined with AND, so an alarm must satisfy both to be listed.
		FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
		// Keeps only alarms whose Alarm_State equals 1.
		group.addFilter(new FilterValueCriteria("com.obviro.assure.alarm.Alarm_State", FilterOperator.EQUAL, 1));
		// Matches the alarm's Alarm_EntityOID against a set holding only this entity's ID,
		// resolved in this entity's type.
		group.addFilter(new FilterReferenceCriteria(entity.getEntityType(), AttributeInfo.of("com.obviro.assure.alarm.Alarm_EntityOID"), FilterOperator.EQUAL, Sets.newHashSet(new String[] { entity.getEntityID() })));
		filter.setFilterCriteria(group);
		// Rows are sorted by the severity attribute, so the list comes back already grouped by
		// severity.
		filter.setOrderBy("com.obviro.assure.alarm.Alarm_Severity");

		// Only the attribute names of the summary columns are requested, matching exactly what the
		// table displays.
		List<BeanEntity> model = ServiceFactory.get(IDSIService.class).get(200, Functions.foreach(Registry.getColumns("EM_Alarm", ViewContext.SUMMARY), EntityFunctions.COLUMN_TO_ATTRNAME), filter).getResults();
		return model;
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	@Override
	public void initDataModel() {
	}

	@Override
	public String getLoadingText() {
		return null;
	}

}
