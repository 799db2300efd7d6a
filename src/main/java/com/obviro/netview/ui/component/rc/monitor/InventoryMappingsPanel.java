package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.InventoryMapping;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Table of a monitor's inventory mappings, each pairing a basic metric with an attribute. It also
 * owns the add/edit popup. unusedMetrics and unusedAttrNames track which metrics and attributes
 * are still free for new mappings.
 */
public class InventoryMappingsPanel implements ICustomComponent<UIComponent>, IController, IActionController<InventoryMapping>, ITableModelProvider<InventoryMapping> {
	static Log LOG = Logger.getLogger(InventoryMappingsPanel.class);
	private static final String CONTROLLER = "monitorEditInvMappingView";

	final static String VIEW_MSG_CAT = "view.monitor.inv.mapping";
	private IMonitorEditController editorController;
	
	/** Root container */
	private PanelBuilder rootPanel;

	private IMessages msg;
	
	/** The Monitor being edited */
	private Monitor model;
	
	private SimplePopupBuilder popupPanel;
	private boolean popupVisible = false;
	private InventoryMappingEditPanel editPanel;
	
	private List<InventoryMapping> metricModel;
	/**
	 * Row being edited, or -1 while adding. UPDATE writes to this index.
	 */
	private int editIndex;

	private Map<String, String> basicMetrics;
	private List<String> unusedMetrics;
	private Map<String, String> attrNames;
	
	/** Map of all available attributes that can be used to create mappings */
	private Map<String, String> unusedAttrNames;
	
	private String panelTitle;
	
	public static InventoryMappingsPanel create(IMonitorEditController editorController) {
		InventoryMappingsPanel view = ComponentRegistry.register(CONTROLLER, new InventoryMappingsPanel());
		view.initialize(editorController);
		return view;
	}
	
	public Monitor getModel() {
		return this.model;
	}
	
	@Override
	public UIComponent getComponent() {
		// Create controls at first call
		if (this.rootPanel == null) {
		
			try {
				// Visibility is bound to popupVisible through EL, so toggling the flag shows or
				// hides the popup.
				this.popupPanel = Component.simplePopup("InvMappingPopPanId").ve("rendered", this.getEL("popupVisible"), Boolean.class);

				//This has to be done first since the table will reference the model
				this.initTableModel();

				// Mapping section
				PanelBuilder mappingPanel = Component.panel()
					.add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "metrictable.title"))
						.items()
							.add(Component.button(ButtonType.ADD)
								.actionListener(EL.get(CONTROLLER, "addAction"))
								.ve("disabled", EL.not(CONTROLLER, "disableAdd"), Boolean.class))
							.add(Component.button().titleButton(msg.get(VIEW_MSG_CAT, "removeall.button.title"), true, EL.get(CONTROLLER, "removeAllAction"), null)
								.ve("disabled", EL.not(CONTROLLER, "disableRemoveAll"), Boolean.class))
						.end())
					.add(buildMetricTable())
				.add(this.popupPanel);
						

				// Build top-level panel
				this.rootPanel = Component.panel().retain()
						.style().height(510).margin(Corner.TOP, 7).margin(Corner.BOTTOM, 8).end()
						.add(mappingPanel);

			} catch (Throwable e) {
				this.rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}

		// No catch here. A build failure propagates to the caller.
		return this.rootPanel.build();
	}

	
	@Override
	public String getELName() {
		return CONTROLLER;
	}	
	
	public String getEL(String attribute) {
		return EL.get(getELName(), attribute);
	}
	
	/**
	 * The cast truncates a duration beyond the int range.
	 */
	public void setPollingInterval(TimeDuration duration) {
		this.model.setPollingInterval((int)duration.getDuration());
		this.model.setPollingIntervalUnits(duration.getUnit().intValue());
	}
	
	public void addAction(ActionEvent event) {
		try {
			// Set first, so an UPDATE never reuses a stale row after an add.
			this.editIndex = -1;	//Clear this selection
			//Create the edit panel
			this.editPanel = InventoryMappingEditPanel.create(this.editorController, this, this.unusedMetrics, this.basicMetrics, this.attrNames, this.unusedAttrNames);

			InventoryMapping metric = new InventoryMapping();
			this.panelTitle = msg.get(VIEW_MSG_CAT, "title.new");
			this.editPanel.setModel(metric, true);

			this.loadPopup();
			this.setPopupVisible(true);
			// Disables the surrounding editor while the popup is open. Save or close enables it
			// again.
			this.editorController.setState(IEditorStateController.STATE.DISABLED);
		} catch (Throwable t) {
			LOG.error("Error adding inventory mapping", t);
		}
	}
	
	public void closeAction(ActionEvent event) {
		// Like a save, this takes back the metric that editAction put back into unusedMetrics.
		if (this.editIndex >= 0 && this.editIndex < this.metricModel.size()) {
			this.unusedMetrics.remove(this.metricModel.get(this.editIndex).getMetricID());
		}
		this.popupVisible = false;
		this.editorController.setState(IEditorStateController.STATE.ENABLED);
	}

	/**
	 * Empties the table and marks every metric and attribute free again, then persists the empty
	 * list.
	 */
	public void removeAllAction(ActionEvent event) {
		this.metricModel.clear();

		this.unusedMetrics.clear();
		this.unusedMetrics.addAll(this.basicMetrics.keySet());

		this.unusedAttrNames.clear();
		this.unusedAttrNames.putAll(this.attrNames);
		updateMappings();
					
	}

	
	public void tableAction(ActionEvent e) {
		try {
			// Row index and button come from request parameters. A bad value throws and is logged
			// by the outer catch.
			UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
					
			switch(buttonClicked) {
				case EDIT:
					this.editAction(rowIndex);
					break;
				case DELETE:
					try {
						InventoryMapping mapping = this.metricModel.get(rowIndex);
						//Remove from model
						this.unusedMetrics.add(mapping.getMetricID());
						this.unusedAttrNames.put(mapping.getAttributeID(), mapping.getAttributeName());
						this.metricModel.remove(rowIndex);
						this.updateMappings();
					} catch (Exception ex) {
						Notify.getInstance().error(ex.getMessage());
					}
					break;
				default:
					break;
			}
		} catch(Exception ex) {
			LOG.error("Exception occured removing a row from the table:",ex);
		}
	}

	/**
	 * Despite the name, returns true when rows exist. The view binds it through EL.not, so Remove
	 * All is disabled on an empty table.
	 */
	public boolean getDisableRemoveAll() {
		try {
			return CollectionUtils.isNotEmpty(this.metricModel);
		} catch (Exception e) {
			LOG.error("Error", e);
			return false;
		}
	}

	/**
	 * Same inversion: true while free metrics remain, so Add is enabled only then.
	 */
	public boolean getDisableAdd() {
		try {
			return CollectionUtils.isNotEmpty(this.unusedMetrics);
		} catch (Exception e) {
			LOG.error("Error", e);
			return false;
		}
	}

	public boolean isPopupVisible() {
		return this.popupVisible;
	}

	public void setPopupVisible(boolean popupPanelVisible) {
		this.popupVisible = popupPanelVisible;
	}


	@Override
	public void invokeAction(ACTION action, InventoryMapping mapping) {
		try {
			// Names are refilled from the ID maps, so the table shows current labels. An unknown
			// ID gives a null name.
			mapping.setAttributeName(this.attrNames.get(mapping.getAttributeID()));
			mapping.setMetricName(this.basicMetrics.get(mapping.getMetricID()));
			boolean stored = true;
			
			switch(action) {
				//Add the new metric to the list
				case ADD:
					this.metricModel.add(mapping);
					stored = this.updateMappings();
					break;
				case UPDATE:
					// Relies on editIndex set by editAction. After an add, -1 would throw, and the
					// catch would skip the rest of this method.
					this.metricModel.set(this.editIndex, mapping);
					stored = this.updateMappings();
					break;
				default:
					break;
			}
			
			// Runs for every action but a refused save, whose metric and attribute stay free. Saving
			// an edit therefore takes back the metric that editAction freed.
			if (stored) {
				this.unusedMetrics.remove(mapping.getMetricID());
				this.unusedAttrNames.remove(mapping.getAttributeID());
			}

			this.editorController.setEntityPanelVisible(true);
			this.setPopupVisible(false);
			this.editorController.setState(IEditorStateController.STATE.ENABLED);
		} catch(Throwable t) {
			LOG.error("Error invoking action", t);
		}
	}


	@Override
	public String validateAction(ACTION action, InventoryMapping entity) {
		return null;
	}


	/**
	 * Reloads the attributes and clears attribute IDs that are no longer available.
	 */
	public void updatePanel() {	
		this.updateAttributes();
		
		//Check attributeIDs that aren't listed anymore
		if (this.metricModel!=null) {
			// Mappings whose attribute no longer exists keep the row but lose the attribute
			// selection.
			for(InventoryMapping metric : this.metricModel) {
				if (!this.attrNames.containsKey(metric.getAttributeID())) {
					metric.setAttributeID("");	//Set the selection to nothing
				}
			}
		}		
	}


	/**
	 * Reloads the mappings from the service rather than using the table, then drops those with a
	 * blank attribute name or ID, or an attribute no longer available, before saving. The
	 * validation loop below only sees non-blank IDs,
	 * so it never returns false.
	 */
	public boolean preSave() {
		//Get from db and update attributes
		List<InventoryMapping> mappings = this.editorController.getEditService().getBasicMetricMappings(NVManager.getSessionId(), this.model.getOid());
		
		//Remove any mappings with empty attributes
		List<InventoryMapping> copyMappings = Lists.newArrayList();
		for(InventoryMapping im : mappings) {
			if (StringUtils.isBlank(im.getAttributeName()) || StringUtils.isBlank(im.getAttributeID())
					|| !this.attrNames.containsKey(im.getAttributeID())) {
				copyMappings.add(im);
			}
		}
		mappings.removeAll(copyMappings);
		
		for(InventoryMapping metric : mappings) {
			if(StringUtils.isBlank(metric.getAttributeID())) {
				Notify.getInstance().error(msg.get(VIEW_MSG_CAT, "error.validation"), 
						msg.fetch(VIEW_MSG_CAT + ".error.invalidAttr", new String[]{metric.getMetricName(), metric.getAttributeName()}));
				return false;
			}
		}

		this.editorController.getEditService().updateBasicMetricMappings(NVManager.getSessionId(), this.model.getOid(), mappings);
		
		return true;
	}
	
	
	private UIComponent buildMetricTable() {
		return Component.table().bean("metricTable").paginated(15)
			.sortProvider(ReflectingBeanSorter.create(this), 0)
			.column("metricName", msg.get(VIEW_MSG_CAT, "metrictable.name"))
			.column("attributeName", msg.get(VIEW_MSG_CAT, "metrictable.attr"))

			.column("metricName", MessageFactory.get("tablecolumn.action"), UserColumnFunctions.cellButtons(EL.get(CONTROLLER,"tableAction"), UserColumnFunctions.TableCellButton.CellButton.EDIT, UserColumnFunctions.TableCellButton.CellButton.DELETE))
			
			.model(this.metricModel)
			.build();
	}

	/**
	 * Gets the mapping at the given row and displays it in the editPanel
	 * @param rowIndex
	 */
	private void editAction(int rowIndex) {
		try {
			InventoryMapping mapping = this.metricModel.get(rowIndex);
			
			//Make the mapping's metric selectable again in the edit panel
			this.unusedMetrics.add(mapping.getMetricID());
			
			this.editPanel = InventoryMappingEditPanel.create(this.editorController, this, this.unusedMetrics, this.basicMetrics, this.attrNames, this.unusedAttrNames);
			this.panelTitle = msg.get(VIEW_MSG_CAT, "title.edit");
			this.editPanel.setModel(mapping, false);

			this.loadPopup();
			// Set after loadPopup. If building the popup throws, the previous index stays.
			this.editIndex = rowIndex;	//This is what we're editing
			this.setPopupVisible(true);
			this.editorController.setState(IEditorStateController.STATE.DISABLED);
		} catch (Throwable t) {
			LOG.error("Error editing inventory mapping", t);
		}
	}

	/**
	 * Populates the popup panel with the title and the edit panel.
	 */
	private void loadPopup() {
		popupPanel.header(null, null, this.panelTitle);
		popupPanel.body(editPanel.getComponent());
	}
	
	/**
	 * Initializes the member variables of this class.
	 * 
	 * @param editorController
	 */
	private void initialize(IMonitorEditController editorController) {
		try {
			this.msg = MessageFactory.loadByType("PMMonitor");
			this.editorController = editorController;
			
			//Lookup the current model
			this.model = this.editorController.getModel();
			
			//All basic metrics of the monitor type
			this.basicMetrics = Maps.newHashMap();
			// Every basic metric of the monitor type starts as free. Those already mapped are
			// removed when the table loads.
			this.basicMetrics.putAll(editorController.getEditService().getBasicMetrics(this.model.getTypeID()));
			
			//Available metrics
			this.unusedMetrics = Lists.newArrayList();
			this.unusedMetrics.addAll(this.basicMetrics.keySet());
			
			this.updateAttributes();
		} catch(Exception e) {
			LOG.error("Error initializing inventory mapping panel", e);
		}
	}


	/**
	 * Updates all attribute maps, depending on which attributes are already being used.
	 * Only unused attributes should be allowed for new mappings.
	 */
	private void updateAttributes() {
		// Replaces the maps instead of clearing them. An edit panel created earlier keeps its own
		// copies.
		this.attrNames = Maps.newHashMap();
		
		this.unusedAttrNames = Maps.newHashMap();
		List<String> usedAttr = Lists.newArrayList();
		
		//Attributes used for this model
		Map<String, String> attrMap = Maps.newHashMap();
		
		//Load the attribute names
		attrMap.putAll(this.editorController.getEditService().getAttrNames(NVManager.getSessionId(), this.model.getOid()));
		
		//Lookup mappings from db
		List<InventoryMapping> mappings = this.editorController.getEditService().getBasicMetricMappings(NVManager.getSessionId(), this.model.getOid());
			// An attribute counts as used when any stored mapping references its ID.
			for(InventoryMapping mapping : mappings) {
				usedAttr.add(mapping.getAttributeID());
		}
		
		for(Map.Entry<String, String> mapEntry : attrMap.entrySet()) {
			this.attrNames.put(mapEntry.getKey(), mapEntry.getValue());
			
			//Available attr - NOT being used
			if (!usedAttr.contains(mapEntry.getKey())) {
				this.unusedAttrNames.put(mapEntry.getKey(), mapEntry.getValue());
			}
		}
	}

	/**
	 * Initializes the table based on the stored inventory mappings.
	 */
	private void initTableModel() {
		try {
			this.metricModel = Lists.newArrayList();
			this.updateTableModel();
		} catch (Throwable t) {
			LOG.error("Error", t);
		}
	}

	/**
	 * Reloads the metricModel list
	 */
	private void updateTableModel() {
		try {
			this.metricModel.clear();
			List<InventoryMapping> mappings = this.editorController.getEditService().getBasicMetricMappings(NVManager.getSessionId(), this.model.getOid());
			
			for(InventoryMapping mapping : mappings) {
				mapping.setMetricName(this.basicMetrics.get(mapping.getMetricID()));
				
				// Removing a metric the list doesn't hold does nothing, so repeated reloads are
				// harmless.
				this.unusedMetrics.remove(mapping.getMetricID());
			}
			
			this.metricModel.addAll(mappings);
		} catch (Throwable t) {
			LOG.error("Error", t);
		}
	}


	private boolean updateMappings() {
		try {
			// Each table change is persisted at once, and then the editor is refreshed. A change the
			// service refuses is reported, and the table shows the stored mappings again.
			BaseOutParams params = this.editorController.getEditService().updateBasicMetricMappings(NVManager.getSessionId(), this.model.getOid(), this.metricModel);
			if (params.hasError()) {
				Notify.getInstance().error(msg.get(VIEW_MSG_CAT, "error.validation"), params.getResponse().getMessage());
				this.updateTableModel();
			}
			this.editorController.updatePanel();
			return params.isSuccess();
		} catch (Throwable t) {
			LOG.error("Error", t);
			Notify.getInstance().error(t.getMessage());
			this.updateTableModel();
			return false;
		}
	}


	public boolean updateMonitor() { 
		try {
			this.editorController.getEditService().updateBasicMetricMappings(NVManager.getSessionId(), this.model.getOid(), this.metricModel);
			return true;
		} catch (Exception e) {
			LOG.error("Exception updating monitor mappings", e);
			return false;
		}
	}

	@Override
	public List<InventoryMapping> getDataModel() {
		return this.metricModel;
	}
}
