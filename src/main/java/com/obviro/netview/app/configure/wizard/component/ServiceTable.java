/*
 * Turns a service category into a one-column table of service names and reports row selections to
 * the wizard data handler. The constructor builds one row map per service, holding its name and
 * id. getTable registers the instance under a key taken from the category and binds the rows. On a
 * selection, the row's stored id and the category go to the handler, so setDataHandler must be
 * called before any selection arrives.
 */
package com.obviro.netview.app.configure.wizard.component;

import com.obviro.netview.app.configure.wizard.ConfigureWizardDataHandler;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.configure.model.ServiceCategory;
import com.obviro.nvsi.configure.model.ServiceType;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

/**
 * builds the Network Services table dynamically
 */

public class ServiceTable implements RowSelectionListener {

	private List<Map<String, Comparable<?>>> model;
	private ServiceCategory category;
	private ConfigureWizardDataHandler dataHandler;
	
	public ServiceTable(ServiceCategory category) {
		this.category = category;
		initModel();
	}
	
	public void setDataHandler(ConfigureWizardDataHandler handler) {
		this.dataHandler = handler;
	}

	private void initModel() {
		model = Lists.newArrayList();
		// A category whose service list is null or empty leaves the model empty, which gives an
		// empty table.
		if (CollectionUtils.isNotEmpty(category.getServices())) {
			for(ServiceType service : category.getServices()) {
				Map<String, Comparable<?>> row = Maps.newHashMap();
				row.put("name", service.getServiceName());
				row.put("serviceid", service.getService());
				model.add(row);
			}
		}
	}
	
	
	public UIComponent getComponent() {
		PanelBuilder view;
			view = Component.panel().style().width(400).end()
							.add(Component.form().add(getTable()));
		return view.build();
	}
	
	public UIComponent getTable() {
		// The registry key and the map name both come from the category name with spaces turned
		// into underscores, for example "ServiceTableWeb_Servers" and "mapTestWeb_Servers".
		ComponentRegistry.register("ServiceTable" + category.getCategoryName().replaceAll(" ", "_"), this);
		return Component.table()
						.map("mapTest" + category.getCategoryName().replaceAll(" ", "_"))
						.rowSelectListener(this)
						.style(SkinType.SIMPLE_CLEAN)
						.column("name", "Name")
						.initialSort("name")
						.dataModel(model)
						.build();
		
	}

	public boolean isDisabled() {
		return true;
	}

	@Override
	public void rowSelectionChange(SelectionEvent e) {
		int rowIndex = e.getSelectedRow();
		// The selected row index is used directly as an index into the model list. The id is
		// unboxed from the row's "serviceid" entry, so that entry must hold an Integer.
		Map<String, Comparable<?>> row = model.get(rowIndex);
		int serviceId = (Integer) row.get("serviceid");
		dataHandler.serviceSelected(category, serviceId);
	}

}
