/*
 * Shows a monitor's conditions in a sorted, paginated table and edits them through a popup that
 * holds a ConditionEditPanel. The condition list is loaded from the editor controller's monitor,
 * and each add, edit, copy or delete writes it back to that monitor and marks it modified. Table
 * buttons and the add button open the popup through editAction or addAction, which disable the
 * outer editor. The edit panel then calls invokeAction, which stores the result, hides the popup
 * and enables the editor again. The popup object is created in getComponent, so the view must be
 * rendered before any of these actions run.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.app.eventmgmt.SeverityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorCondition;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class MonitorConditionsPanel implements ICustomComponent<UIComponent>, IController,
		IActionController<MonitorCondition>, ITableModelProvider<MonitorCondition> {
	
	/**
	 * Logs failures, since most actions catch their exceptions rather than pass them to the
	 * caller.
	 */
	static Log LOG = Logger.getLogger(MonitorConditionsPanel.class);
	
	static final String CONTROLLER = "monitorConditionView";
	static final String VIEW_MSG_CAT = "view.monitor.condition.edit";
	static final String TABLE_MSG_CAT = "conditions.actions.table.button";
	
	// list of conditions in the monitor
	protected List<MonitorCondition> conditionModel;
	/**
	 * EL name that the view's bindings are built on; create passes CONTROLLER, so it matches the
	 * name used by the action column.
	 */
	protected String accessor;
	// current edit row
	protected int editIndex;

	/**
	 * Supplies the monitor, the edit service and the enabled or disabled state of the surrounding
	 * editor.
	 */
	protected IMonitorEditController editorController;

	private SimplePopupBuilder popupPanel;
	protected boolean popupPanelVisible;
	private PanelBuilder rootPanel;

	protected IMessages msg;

	private Monitor monitorData;

	private ConditionEditPanel editPanel;

	private String panelTitle;

	/**
	 * Registers the new view under CONTROLLER so that EL expressions on that name reach this
	 * instance.
	 */
	public static MonitorConditionsPanel create(IMonitorEditController editorController) {
		MonitorConditionsPanel view = ComponentRegistry
				.register(CONTROLLER, new MonitorConditionsPanel());
		view.initialize(CONTROLLER, editorController);

		return view;
	}

	/**
	 * Any failure here is logged and leaves the fields set so far, so msg may stay null.
	 */
	protected void initialize(String accessor, IMonitorEditController editorController) {
		try {
			msg = MessageFactory.loadByType("PMMonitor");
			this.accessor = accessor;
			this.editorController = editorController;
			monitorData = this.editorController.getModel();
            // A monitor without an oid has no conditions to load yet, so conditionModel stays null
            // until loadConditions runs or a condition is added.
            if (monitorData.getOid() != null) {
                loadConditions();
			}
		} catch (Exception e) {
            LOG.error("Exception occured initializing conditions panel", e);
		}
	}

	public Monitor getMonitorData() {
		return monitorData;
	}

	@SuppressWarnings("unchecked")
	@Override
	public UIComponent getComponent() {

		// The component tree is built once and cached, and later calls only rebuild the UI from
		// the same builder.
		if (rootPanel == null) {
			try {
				PanelBuilder conditionPanel = Component
						.panel()
						.add(Component
								
								.panel()
								.add(Component
										.panelSection()
										.heading(msg.get(VIEW_MSG_CAT, "title"))
										.items()
										.add(Component.button(ButtonType.ADD).actionListener(
												EL.get(accessor, "addAction")))
										.add(Component
												.button()
												.titleButton(msg.get(VIEW_MSG_CAT, "removeAllBtn"),
														true,
														EL.get(accessor, "removeAllConditionsAction"),
														null)).end())

								.add(Component
										.table()
										.bean("conditionTable")
										.sortProvider(ReflectingBeanSorter.create(this), 0)
										.defaultSortColumn("conditionName")
										.column("conditionName", msg.get(VIEW_MSG_CAT, "table.name"))
										.column("occurrences",
												msg.get(VIEW_MSG_CAT, "table.occurrences"), 120)
										.column("trendable", msg.get(VIEW_MSG_CAT, "table.trendable"), 80)
										.column("alert", msg.get(VIEW_MSG_CAT, "table.alert"), 50)
										.column("severity", msg.get(VIEW_MSG_CAT, "table.severity"),
												SeverityFunctions.getColumnSeverityForBeanTable(), 120)
										.column("conditionDescription", msg.get(VIEW_MSG_CAT, "table.description"))
										.column(
												"conditionName",
												MessageFactory.get("tablecolumn.action"),
												UserColumnFunctions
														.cellButtons(
																EL.get(CONTROLLER, "tableAction"),
																msg,
																TABLE_MSG_CAT,
																UserColumnFunctions.TableCellButton.CellButton.EDIT,
																UserColumnFunctions.TableCellButton.CellButton.DELETE,
																UserColumnFunctions.TableCellButton.CellButton.EXECUTE),
												75).modelEL(getAttributeEL("conditionModel")).paginated(10)
								.style(SkinType.DEFAULT)))

						;

				// The popup is rendered only while popupPanelVisible is true, and its header and
				// body are filled later by loadPopup.
				popupPanel = Component.simplePopup("MtrCondPopPanId").ve("rendered",
						EL.get(getELName(), "popupPanelVisible"), Boolean.class);

				rootPanel = Component.panel().style().margin(Corner.TOP, 7)
						.margin(Corner.BOTTOM, 8).end();
				rootPanel.add(conditionPanel);

				rootPanel.add(popupPanel);
			} catch (Throwable e) {
				LOG.error("Exception in getComponent", e);
				// A build failure is shown in place as an error label instead of breaking the
				// page.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	public boolean isPopupPanelVisible() {
		return this.popupPanelVisible;
	}

	/**
	 * Load conditions data for the list view
	 * 
	 **/
	private void loadConditions() {
        // The list is filled afresh from the current monitor's conditions on every call.
        if (this.conditionModel != null) {
			// Both branches give conditionModel its own new list holding the same condition
			// objects as the monitor.
			conditionModel = Lists.newArrayList(monitorData.getConditions());
		} else {
			conditionModel = Lists.newArrayList();
			conditionModel.addAll(monitorData.getConditions());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obviro.nvcore.el.IController#getELName()
	 */
	@Override
	public String getELName() {
		return accessor;
	}

	/**
	 * This method is used to calculate the attribute EL by prefixing the EL
	 * name to the attribute.
	 * 
	 * @param attribute
	 *            as defined in the jsf view
	 * @return the EL attribute
	 */
	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	public List<MonitorCondition> getConditionModel() {
		return conditionModel;
	}

	/**
	 * The clicked button and the row come from the actionId and rowIndex request parameters; an
	 * unknown button name or a non-numeric row throws, and the outer catch only logs it.
	 */
	public void tableAction(ActionEvent e) {
		try {

			UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
					.valueOf(FacesUtils.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

			switch (buttonClicked) {

			case DELETE:
				try {
					// Removing by index shifts later rows up by one, and updateMonitorData then
					// pushes the shorter list to the monitor.
					conditionModel.remove(rowIndex);
					updateMonitorData();
				} catch (Exception ex) {
                    Notify.getInstance().error(ex.getMessage());
				}
				break;

			case EDIT:
				editAction(rowIndex, false);
				break;
			case EXECUTE:
				this.editAction(rowIndex, true);
				break;
			default:
				break;
			}

		} catch (Exception ex) {
            LOG.error("Exception occured removing a row from the table:"
                    + ex.getMessage());
		}
	}

	/**
	 * With isCopy set, which the EXECUTE button uses, the edit service copies the row's condition
	 * and the name gets a prefix, so a condition named Cpu opens as CopyOfCpu.
	 */
	private void editAction(int rowIndex, boolean isCopy) {

		try {
			BeanInfo entityInfo = editorController.getEditService().getBeanInfo(
					NVManager.getSessionId(), monitorData.getOid(), false);
			// A missing bean info ends the action before the popup or the editor state is changed.
			if (entityInfo == null) {
                LOG.error("No entity info found for monitor oid: "
						+ monitorData.getOid());
				return;
			}

			editPanel = ConditionEditPanel.create(this, entityInfo);
			panelTitle = msg.get(VIEW_MSG_CAT, "title.edit");
			MonitorCondition condition = conditionModel.get(rowIndex);
			if (isCopy) {
				SimpleModelParams<MonitorCondition> ps = editorController.getEditService()
						.copyCondition(condition);
				condition = ps.getModel().get(0);
				condition.setConditionName("CopyOf" + condition.getConditionName());
			}
			editPanel.setModel(condition, isCopy);

			this.loadPopup();
			// Remembers the row that an UPDATE in invokeAction will replace.
			this.editIndex = rowIndex;
			setPopupPanelVisible(true);
			// Disables the surrounding editor while the popup is open; invokeAction enables it
			// again.
			editorController.setState(IEditorStateController.STATE.DISABLED);

		} catch (Throwable t) {
            LOG.error("Error editing calculation", t);
		}
	}

	public void addAction(ActionEvent e) {
		try {
            // No row is targeted while a new condition is being added.
            editIndex = -1;

			BeanInfo entityInfo = editorController.getEditService().getBeanInfo(
					NVManager.getSessionId(), monitorData.getOid(), false);
			if (entityInfo == null) {
				Notify.getInstance().error(msg.get(VIEW_MSG_CAT, "error.nodata"),
						msg.get(VIEW_MSG_CAT, "nodata"));
				return;
			}
			panelTitle = msg.get(VIEW_MSG_CAT, "title.new");
			editPanel = ConditionEditPanel.create(this, entityInfo);

			MonitorCondition condition = new MonitorCondition();
			// A new condition starts with one occurrence.
			condition.setOccurrences(1);

			editPanel.setModel(condition, true);

			this.loadPopup();

			setPopupPanelVisible(true);
			editorController.setState(IEditorStateController.STATE.DISABLED);
		} catch (Throwable t) {
            LOG.error("Error adding calculation", t);
		}
	}

	/**
	 * Both lists are cleared because conditionModel can be a separate list from the monitor's own
	 * conditions; an empty or null model does nothing.
	 */
	public void removeAllConditionsAction(ActionEvent e) {
		if (CollectionUtils.isNotEmpty(conditionModel)) {
			conditionModel.clear();
			monitorData.getConditions().clear();
			monitorData.setModified(true);
		}
	}

	private void updateMonitorData() {

		// Hands the current list to the monitor and flags it modified so the change is saved with
		// it.
		monitorData.setConditions(conditionModel);
		monitorData.setModified(true);
	}

	/**
	 * Reloads the list from the controller's current monitor whenever the selection changes.
	 */
	public void selectionChanged(String selectionOid) {
        LOG.debug("selectionChanged()");
		this.monitorData = editorController.getModel();
		this.loadConditions();
	}

	/**
	 * Renders a cell as a 20 by 14 pixel box filled with the cell's value as its CSS background
	 * color.
	 */
	static class ColorTypeFunction extends ColumnFunctions.ColumnView {
		protected ColorTypeFunction() {
			super(1);
		}

		@Override
		public UIComponent apply(ColumnDescriptor col) {
			return Component
					.panel()
					.ve("style",
							String.format(
									"background-color:%s; border:1px solid #000; width:20px; height:14px;",
									this.getELValue(col)), String.class).build();
		}
	}

	/**
	 * Called back by the edit panel when a condition is saved or the edit ends.
	 */
	@Override
	public void invokeAction(ACTION action, MonitorCondition model) {
		switch (action) {
		case ADD:
			// let's check for duplicate name before we add

			String name = model.getConditionName().trim();
			// The list may still be null for a monitor that had no oid when the panel was created.
			if (conditionModel == null) {
				conditionModel = Lists.newArrayList();
			}
			for (MonitorCondition condition : conditionModel) {
				// Names are compared after trimming, so " Cpu " and "Cpu" count as the same name.
				if (condition.getConditionName().trim().equals(name)) {
                    Notify.getInstance().error(
							msg.get(VIEW_MSG_CAT, "error.validation"),
							msg.get(VIEW_MSG_CAT + ".duplicate", 1, new String[] { name }));
					// A duplicate returns before the reset below, so the popup stays open and the
					// editor stays disabled for the name to be corrected.
					return;
				}
			}

			conditionModel.add(model);
			updateMonitorData();
			break;
		case UPDATE:
			// Replaces the row recorded by editAction; the case then runs on into default.
			conditionModel.set(editIndex, model);
			updateMonitorData();
		default:
			break;

		}
		// Every other path ends here: the edit row is cleared, the popup is hidden and the outer
		// editor is enabled again.
		editIndex = -1;
		this.setPopupPanelVisible(false);
		editorController.setState(IEditorStateController.STATE.ENABLED);

	}

	@Override
	public String validateAction(ACTION action, MonitorCondition model) {
		// nothing to do
		return null;
	}

	/**
	 * Fills the popup created in getComponent with the current title and the edit panel's
	 * component.
	 */
	private void loadPopup() {
		// popup edit panel
		this.popupPanel.header(null, null, this.panelTitle);
		popupPanel.body(editPanel.getComponent());
	}

	public void setPopupPanelVisible(boolean popupPanelVisible) {
		this.popupPanelVisible = popupPanelVisible;
	}

	@Override
	public List<MonitorCondition> getDataModel() {
		return conditionModel;
	}
}
