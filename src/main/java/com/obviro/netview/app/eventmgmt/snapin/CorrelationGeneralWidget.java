/*
 * Shows an alarm's correlation attributes and, when the alarm has a parent, adds a toolbar button
 * that opens the parent alarm's details. getWidgetConfig names four correlation attributes under a
 * single "general" category for EM_Alarm. getExtendedToolbar looks up the parent by the entity's
 * parent OID and stores it in a field. It then wires a menu executor whose data-source handler and
 * view source are both a delegate over this widget. The button's action listener calls showDetails
 * on that executor, and getCurrentSelection_2 offers the stored parent as a one-item selection.
 */
package com.obviro.netview.app.eventmgmt.snapin;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.netview.common.DataSourceDelegate;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.details.GeneralDetailsWidget;
import com.obviro.nvcore.config.manager.menu.IMenuActionExecutor;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.synergy.dm.equip.details.model.CategorizedAttributes;
import com.obviro.synergy.dm.equip.details.model.GeneralWidgetConfig;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.bars.ItemDivider;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public class CorrelationGeneralWidget extends GeneralDetailsWidget {

	/**
	 * Assigned only in getExtendedToolbar, so getCurrentSelection_2 returns null until that method
	 * has found a parent.
	 */
	private BeanEntity parent;

	@Override
	protected GeneralWidgetConfig getWidgetConfig() {
		List<CategorizedAttributes> cats = Lists.newArrayList();
		cats.add(CategorizedAttributes.create("general", new String[]{"com.obviro.assure.alarm.Alarm_CorrelatedDateTime", "com.obviro.assure.alarm.Alarm_CorrelatedBy", "com.obviro.assure.alarm.Alarm_CorrelationState",
				"com.obviro.assure.alarm.Alarm_ParentAlarmOID"}));
		GeneralWidgetConfig cfg = new GeneralWidgetConfig("EM_Alarm", null, cats);
		return cfg;
	}

	@Override
	protected void initCustomAttributes() {
		this.customAttributes = null;
	}

	@Override
	public String getTitle() {
		return "Correlation Details";
	}

	@Override
	protected UIComponent getExtendedToolbar() {
		// Both checks come before the lookup; without a parent OID the default toolbar is used.
		if (entity != null && entity.hasValue("com.obviro.assure.alarm.Alarm_ParentAlarmOID")) {
			// The parent is fetched as an EM_Alarm by its OID; a null result also falls back to
			// the default toolbar.
			parent = ServiceFactory.get(IDSIService.class).getEntityByID("EM_Alarm", null, entity.getValue("com.obviro.assure.alarm.Alarm_ParentAlarmOID"));
			if (parent != null) {
				delegate = DataSourceDelegate.create(this);
				menuImpl = (IMenuActionExecutor) Factory.getInstance(DefaultActionImpl.class);
				
				// This one path is handed to the executor and also used for the button's
				// showDetails binding, so both refer to the same executor.
				String menuAccessor = EL.chain(accessor, "menuImpl");
				menuImpl.setContextPath(menuAccessor);
				menuImpl.setDataSourceHandler(delegate);
				menuImpl.setViewSource(delegate);
				
				final ItemDivider divider = new ItemDivider();
				divider.setStyle("display:inline-block;");
				final PanelBuilder buttons = Component.panel().styleCSS("display:inline-block;");
				
				buttons.add(Component.button().id("corViewParent").title("Parent Alarm Details").actionListener(EL.get(menuAccessor, "showDetails")).styleCSS("margin-left: 3px; margin-top:-3px;"));
				// The delegate's component is placed ahead of the button bar in the toolbar.
				return Component.panel().styleCSS("margin-top: -3px;")
						.add(delegate.getComponent())
						.add(Component.panel().styleCSS("width:99.8%;padding: 5px 0px 3px 0px; background-color:#eee; border-radius:5px;margin-bottom:5px;border: 1px solid #cbcbcb;")
								.add(buttons)
								.<UIComponent>build())
						.build()
					;
			}
		}
		return super.getExtendedToolbar();
	}

	// Parent alarm as a single-item selection, or null when there is none.
	@Override
	public List<BeanEntity> getCurrentSelection_2() {
		if (parent != null)
			return Lists.newArrayList(parent);
		return null;
	}

}
