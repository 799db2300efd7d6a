/*
 * Builds a dual-list panel for moving a monitor's attributes between "available" and "selected"
 * lists, and writes the chosen attribute IDs back to the monitor's configuration. The static
 * factory derives a lowercase type key from the monitor's type ID, registers the panel under a
 * name built from that key, then calls initialize to load the configuration and attribute map and
 * build the dual list. getComponent later wraps that list in panels. On each selection change, the
 * panel rebuilds the ID list from the selected items, sends the configuration to the edit service
 * and asks the editor controller to refresh.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorConfig;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.web.component.builders.composite.DualListBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.composite.ISelectionChangeListener;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

/**
 * Provides attribute selection controls for monitors.
 */
public class MonitorAttributePanel implements ICustomComponent<UIComponent>, IController, ISelectionChangeListener,
		IMonitorEditPanel {

	static Log LOG = Logger.getLogger(MonitorAttributePanel.class);
	public static MonitorAttributePanel create(IMonitorEditController editorController) {
		// TODO: is there enough info in the Monitor model to get info?
		// if not, could make the monitor type a parameter to scope
		// the panel name
		String monitorType = editorController.getModel().getTypeID();
		// The key is the text after the first colon and before "Monitor": for example,
		// "x:CpuMonitor" becomes "CpuMonitor", then "Cpu", then "cpu". With no colon, indexOf
		// gives -1 and the whole ID is kept, but "Monitor" must appear after the colon or the
		// substring call throws.
		int index = monitorType.indexOf(":");
		monitorType = monitorType.substring(index + 1);
		index = monitorType.indexOf("Monitor");
		monitorType = monitorType.substring(0, index);
		monitorType = monitorType.toLowerCase();
		String accessor = "monitorEditAttrView" + monitorType;
		// The panel that the registry returns is the one initialized and returned, so later code
		// looks this component up by the accessor name.
		MonitorAttributePanel view = (MonitorAttributePanel) ComponentRegistry.register(accessor,
				new MonitorAttributePanel());
		// For example, the key "cpu" gives the message category "view.monitor.cpu.edit".
		String msgCat = String.format("view.monitor.%s.edit", monitorType);
		view.initialize(accessor, msgCat, monitorType, editorController);
		return view;
	}
	
	
	private IMonitorEditController editorController;
	private PanelBuilder rootPanel;
	private PanelBuilder attrPanel;
	private IMessages msg;
	private Monitor model;
	private MonitorConfig configModel;
	private Map<String, String> availableAttrs;
	private DualListBuilder dlb;
	private String msgCat;
	List<SelectItem> itemsAvailable;
	List<SelectItem> itemsSelected;
	List<String> attributeIDs;
	private String accessor;
	private String monitorType;

	public Monitor getModel() {
		return model;
	}
	
	public MonitorConfig getConfigModel() {
		return configModel;
	}
	
	@Override
	public UIComponent getComponent() {
		// The tree is assembled only once; later calls build again from the cached root builder.
		if (rootPanel == null) {
			try{
			PanelSectionBuilder attrTablePanel = Component.panelSection().heading(
					msg.get(msgCat, "title")).add(dlb);
			
			attrPanel = Component.panel().style().height(250).margin( new int[]{10,5,5}).end().add(attrTablePanel);
			rootPanel = Component.panel().retain().style().margin(Corner.TOP, 7).end().add(attrPanel);
			}catch(Throwable e){
				// Any failure during assembly is replaced by a panel holding an error label, and
				// rootPanel is still set, so assembly is not tried again.
				rootPanel=Component.panel().add(Component.label().error().value(e.getMessage()));
			}
			
		}
		return rootPanel.build();
	}


	@Override
	public String getELName() {
		return accessor;
	}
	
	public String getEL(String attribute){
		// Builds an expression-language reference to the given attribute, scoped by the registered
		// accessor name.
		return EL.get(getELName(), attribute);
	}

	public List<SelectItem> getItemsAvailable() {
		if (itemsAvailable == null) {
			itemsAvailable = Lists.newArrayList();
		}
		return itemsAvailable;
	}
	
	public List<SelectItem> getItemsSelected() {
		if (itemsSelected == null) {
			itemsSelected = Lists.newArrayList();
		}
		return itemsSelected;
	}
	
	public void setItemsAvailable(List<SelectItem> itemsAvailable) {
		this.itemsAvailable = itemsAvailable;
		// The list passed in is sorted in place by label.
		sortSelectItems(itemsAvailable);
	}


	@Override
	public void selectionChanged() {
		try {
			// TODO this doesn't seem like the place to be getting and fiddling
			// with the model. The management should be pushed back to something
			// in the controller
			attributeIDs.clear();
			for (SelectItem item : itemsSelected) {
				// Item values are the attribute ID strings set in initSelectedItems and
				// updateAvailableItems.
				attributeIDs.add((String) item.getValue());
			}
			configModel.setAttributeIDs(attributeIDs);

			BaseOutParams params = editorController.getEditService().updateMonitorConfig(NVManager.getSessionId(),
					model.getOid(), monitorType, configModel);
			// A failed update is only logged; the editor panel is refreshed either way.
			if (!params.isSuccess()) {
				LOG.error(params.getResponse().getMessage());
			}
			editorController.updatePanel();
		} catch (Throwable t) {
			LOG.error("Error", t);
		}
	}
	
	public class AttributeSelectFunction implements ISelectItemFunction<SelectItem> {

		@Override
		public SelectItem apply(SelectItem from) {
			// Each item is copied with the same value and label, so the dual list works on its own
			// SelectItem objects.
			return new SelectItem(from.getValue(), from.getLabel());
		}

	}

	
	private void initialize(String accessor, String msgCat, String monitorType,
			IMonitorEditController editorController) {
		try {
			this.msg = MessageFactory.loadByType("PMMonitor");
			this.editorController = editorController;
			this.accessor = accessor;
			this.msgCat = msgCat;
			this.monitorType = monitorType;
			model = this.editorController.getModel();
			// updateModel has to run before initSelectedItems, because initSelectedItems reads
			// configModel.
			updateModel();
			editorController.getEditService().getMonitorConfig(NVManager.getSessionId(), model.getOid(), monitorType);
			availableAttrs = editorController.getEditService().getMonitorAttrMap(NVManager.getSessionId(),
					model.getOid(), monitorType);

			initSelectedItems();
			// This order matters: initSelectedItems sets attributeIDs from the configuration, and
			// updateAvailableItems then leaves those IDs out.
			updateAvailableItems();
			dlb = Component.dualList("attrDualList")
					.retain()
					.titleAvailable(msg.get(msgCat, "available"))
					.titleSelected(msg.get(msgCat, "selected"))
					.itemsAvailable(itemsAvailable, new AttributeSelectFunction())
					.itemsSelected(itemsSelected, new AttributeSelectFunction())
					.maxItems(15)
					.selectionChangeListener(this);

		} catch (Exception e) {
			// If any step fails, later fields such as dlb stay unset, and getComponent then falls
			// back to its error panel.
			LOG.error("Error initializing monitor attribute panel", e);
		}
	}

	private void initSelectedItems() {
		itemsSelected = Lists.newArrayList();
		attributeIDs = configModel.getAttributeIDs();
		for (String attr : attributeIDs) {
			String displayName = availableAttrs.get(attr);
			// Configured IDs that are missing from the attribute map are left out of the selected
			// list and logged.
			if (displayName != null) {
				itemsSelected.add(new SelectItem(attr, displayName));
			} else {
				LOG.warn("no attribute found for oid: " + attr);
			}
		}
	}
	
	private void sortSelectItems(List<SelectItem> items) {
		Collections.sort(items, new Comparator<SelectItem>() {
			@Override
			public int compare(SelectItem item1, SelectItem item2) {
				// Plain String comparison is case-sensitive, so "Zeta" sorts before "alpha".
				return item1.getLabel().compareTo(item2.getLabel());
			}
		});
	}
	

	private void updateModel() {
		try {
			SimpleModelParams<MonitorConfig> params = editorController.getEditService().getMonitorConfig(
					NVManager.getSessionId(), model.getOid(), monitorType);
			if (params.isSuccess()) {
				// Only the first returned configuration is used; the ID list is copied so it can
				// be edited separately.
				configModel = params.getModel().get(0);
				// TODO need to prune down to the set of
				// attribute IDs that are actually in the current
				// selected model...
				attributeIDs = Lists.newArrayList(configModel.getAttributeIDs());
			} else {
				// On failure configModel keeps its earlier value, which is null on first load.
				LOG.error(params.getResponse().getMessage(), params.getResponse().getCause());
			}

		} catch (Throwable t) {
			LOG.error("Error", t);
		}
	}

	private void updateAvailableItems() {
		if (itemsAvailable == null) {
			itemsAvailable = Lists.newArrayList();
		}
		itemsAvailable.clear();
		for (Map.Entry<String, String> entry : availableAttrs.entrySet()) {
			// For example, with the map {a=A, b=B} and the selected IDs [b], only "a" is offered
			// as available.
			if (!attributeIDs.contains(entry.getKey())) {
				itemsAvailable.add(new SelectItem(entry.getKey(), entry.getValue()));
			}
		}
		sortSelectItems(itemsAvailable);
	}

	@Override
	public boolean preSave() {
		// This panel never blocks a save.
		return true;
	}

	@Override
	public boolean updateMonitor() {
		// Sends the current configuration again and reports the service's success flag to the
		// caller.
		BaseOutParams params = editorController.getEditService().updateMonitorConfig(NVManager.getSessionId(),
				model.getOid(), monitorType, configModel);
		if (!params.isSuccess()) {
			LOG.error(params.getResponse().getMessage());
		}
		return params.isSuccess();
	}

	@Override
	public void updatePanel() {
	}


}
