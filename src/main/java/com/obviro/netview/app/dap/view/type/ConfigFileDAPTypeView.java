package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.app.dap.view.IDAPViewController;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.dap.model.type.ConfigFileDAP;
import com.obviro.nvsi.inventory.dap.model.type.ConfigFileSubPolicy;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.Margin;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.SerializationUtils;

/**
 * Handles editing of a config file DAP type on the UI
 * 
 */
public class ConfigFileDAPTypeView extends DAPTypeView<ConfigFileDAP> implements IEntitySelectorListener {
	/**
	 * Message category used for all localized labels and titles of this editor.
	 */
	private static final String MSG_CAT = "dap.view.editor.configfile";
	private ConfigFileDAP modelDTO;
	private ConfigFileSubPolicy pojo;
	private BeanSummary targetSummary;
	/**
	 * Stack id under which the editor panel is registered in getEditPanels and shown through the
	 * view controller.
	 */
	private static final String EDITOR_STACK_ID = "EditorStackedPanel";
	private static final String SELECTION_STACK_ID = "SelectionStackedPanel";
	private SimplePopupBuilder ppSelection;
	/**
	 * Bound to the rendered state of the selection pop-up; selectTarget sets it and
	 * selectionApplied clears it.
	 */
	private boolean selectorVisible;
	/**
	 * True while a new sub-policy is being edited, so applyAction appends it; false when editing
	 * a copy of an existing row, which applyAction puts in that row's place.
	 */
	private boolean isAdding;
	/**
	 * Row of the existing sub-policy being edited; applyAction puts the edited copy back there.
	 */
	private int editIndex;

	/**
	 * Renders the retention cell as the count followed by the localized retain type, for example
	 * "30" then the label for type 1.
	 */
	class RetentionViewFunction extends ColumnFunctions.ColumnView {
		RetentionViewFunction() {
			super(1);
		}

		@Override
		public UIComponent apply(ColumnDescriptor from) {
			// The retain type number of each row is used as the key into the message bundle for
			// type "DAP".
			String textEL = String.format("#{msgb.forType['%s'][dataItem.retainType]}", "DAP");
			return Component.panel() // <
				.add(Component.text().id("retainCount").styleCSS("float:left;").ve("value", "#{dataItem.retainCount}", String.class)) //	
				.add(Component.text().style().padding(Corner.LEFT, 5).end()
					.id("retainType").ve("value", textEL, String.class) //
				)//
			.build();
		}
	}

	/**
	 * Adds a sub-policy to this config file DAP
	 * @param e
	 */
	public void addPolicy(ActionEvent e) {
		// Reopens the editor panel, since applyAction and cancelAction leave viewClosed set.
		viewClosed = false;
		isAdding = true;
		// A fresh sub-policy is built and only joins the list in applyAction, so cancelling an add
		// leaves the model unchanged.
		pojo = new ConfigFileSubPolicy();
		// Defaults match the first retention choice: 30 with type 1, which the combo shows as
		// "Days".
		pojo.setRetainType(1);
		pojo.setRetainCount(30);
		pojo.setArchive(false);
		// Clears the previous target so the editor shows an empty icon and name until one is
		// selected.
		targetSummary = null;
		viewController.showPanel(EDITOR_STACK_ID, getMsg().get(MSG_CAT, "add.title"));
	}

	/**
	 * Closes the view, adding the added sub-policy to the DAP
	 * @param e
	 */
	public void applyAction(ActionEvent e) {
		// When editing, pojo is a copy of the list element, so its changes reach the model only
		// here.
		if (isAdding) {
			// On a duplicate target the view stays open and nothing is added.
			if (!validSubPolicyToAdd()) return;
			modelDTO.getSubPolicies().add(pojo);
		} else {
			modelDTO.getSubPolicies().set(editIndex, pojo);
		}
		viewClosed = true;
	}

	/** A sub policy can't be added if its target is already used by another sub policy */
	private boolean validSubPolicyToAdd() {
		String addingTarget = pojo.getTargetOid();
		if (CollectionUtils.isNotEmpty(getModel())) {
			for (ConfigFileSubPolicy sub : getModel()) {
				// A sub-policy without a target never matches another one.
				if (addingTarget != null && addingTarget.equals(sub.getTargetOid())) {
					Notify.getInstance().error("Invalid Target", "The selected target is already included in another aging policy. Each sub policy must refer to a unique target");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Closes the view, without applying the changes made
	 * @param e
	 */
	public void cancelAction(ActionEvent e) {
		// Only marks the view closed; the edited copy of an existing row is dropped.
		viewClosed = true;
	}

	/**
	 * Obtains the panel with the apply and cancel buttons
	 * @return
	 */
	private ButtonGroupBuilder getButtonPanel() {
		return Component.buttonGroup().enabledTopBorderLine(true) // <
			.addApplyButton(EL.get(accessor, "applyAction")) // <
			.addCancelButton(EL.get(accessor, "cancelAction")) // <
		.noLeftMargin(true);
	}

	/**
	 * Returns the model of the DAP being edited
	 */
	@Override
	public ConfigFileDAP getData() {
		return modelDTO;
	}

	/**
	 * Returns the list of sub policies in this config file
	 * @return
	 */
	public List<ConfigFileSubPolicy> getModel() {
		return modelDTO.getSubPolicies();
	}

	/**
	 * Returns a POJO sub-policy for add or edit
	 * @return
	 */
	public ConfigFileSubPolicy getModelForEdit() {
		return pojo;
	}

	/**
	 * Obtains the panel for the view
	 */
	@Override
	public PanelBuilder getPanel() {
		// Two-column header grid: the title on the left and a right-floated add button.
		GridBuilder headerPanel = Component.grid().cols(2).widthPercent(100) // <
			.colSpan(2).on(1, 0) // <
			.colSpan(2).on(2, 0) // <
			.add(Component.text().h5().value(getMsg().get(MSG_CAT, "title"))) // Panel title on first column //<
			.add(Component.grid().cols(2).style().floating(FloatType.RIGHT).end() // Buttons are on the right //<
				.add(Component.button(ButtonType.ADD).title(getMsg().get(MSG_CAT, "button.add")) // Add button //<
					.actionListener(EL.get(accessor, "addPolicy"))));
		return Component.panel() // <
			.add(headerPanel) //
			.add(Component.table().bean("configFileTable").sort(true) // //<
				.modelEL(EL.get(accessor, "model")) //
				.paginated(5).style(SkinType.DEFAULT) // <
				.column("targetOid", getMsg().get(MSG_CAT, "applies"), UserColumnFunctions.summary("targetOid")) //
				.column("retention", getMsg().get(MSG_CAT, "retention"), new RetentionViewFunction()) //
				.column("archive", getMsg().get(MSG_CAT, "archive"), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE)) //
				.column("targetOid", getMsg().get(MSG_CAT, "action"), UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"), CellButton.EDIT, CellButton.DELETE), 85)//
			); // Table of the sub policies //<
	}

	/**
	 * Obtains the UI for the retention count and type, shown on the editor panel
	 * @return
	 */
	private IBaseBuilder getRetentionPanel() {
		return Component.panel() // <
			.add(Component.inputText("retentionText") // <
				.filterNumericOnly().style().width(30).padding(Corner.RIGHT, 4).end() // <
				.ve("value", EL.get(accessor, "modelForEdit.retainCount"), Integer.class)) //
			.add(Component.comboSelection("retentionType").style().height(22).margin(Corner.LEFT, 4).end() // < 
				.addItem(1, "Days") //
				.addItem(2, "Versions per file") // <
				.ve("value", EL.get(accessor, "modelForEdit.retainType"), Integer.class));
	}

	/**
	 * Obtains the panel that displays the entity selector
	 * @return
	 */
	private PanelBuilder getSelectionPanel() {
		// Selector limited to equipment and equipment groups, one entity at a time, shown inside
		// the pop-up.
		return Component.panel().id(SELECTION_STACK_ID).add(//
		Component.entitySelectionPanel(Lists.newArrayList("EquipmentManager", "RC_EquipmentGroup")) //
			.listener(this) // <
			.multiSelect(false) // <
			.usedInPopup(true) //
			.hideOverlayFloatPanel(true));
	}

	/**
	 * Creates the panel for editing the selected config file sub policy
	 */
	private PanelBuilder getPopupEditor() {
		// The pop-up is only rendered while selectorVisible is true.
		ppSelection = Component.simplePopup("configSelection") // <
			.ve("rendered", EL.get(accessor, "selectorVisible"), Boolean.class);
		ppSelection.body(getSelectionPanel());
		return Component.panel().id(EDITOR_STACK_ID).styleCSS("width:540px;height:420px;") // This panel keeps the pop-up panel
			.style().padding(new int[] {5}).end() //
			.add(ppSelection) // Defines the pop up panel for selecting assets or groups //<
			.add(Component.panel().style().height(380).end() // Panel holding the edit form //<
				.add(Component.formLayout() // <
					.id("configFileEditPanel") // <
					.localization(getMsg(), MSG_CAT) // <
					.columnStyle(ColumnStyle.INLINE_LABELS_LEFT) // <
					.column().widthPercent(90) // <
					.addField(Component.composite("applies", getTargetPanel()).required(true)) // <
					.addField(Component.composite("retention", getRetentionPanel()).required(true)) // <
					.addField(Component.checkbox("archive").ve("value", EL.get(accessor, "modelForEdit.archive"), Boolean.class)) // <
					.end()) //
			)
			.add(getButtonPanel());
	}

	/**
	 * Returns the editor panels of this view, keyed by stack id
	 */
	@Override
	public Map<String, PanelBuilder> getEditPanels() {
		// Only the editor panel is registered; the selection panel lives inside it as a pop-up.
		Map<String, PanelBuilder> map = Maps.newHashMap();
		map.put(EDITOR_STACK_ID, getPopupEditor());
		return map;
	}

	/**
	 * Returns the icon of the selected target
	 * @return
	 */
	public String getTargetImage() {
		// Empty strings keep the image and name bindings valid before a target is chosen.
		if (targetSummary != null) return targetSummary.getIcon();
		return "";
	}

	/**
	 * Returns the name of the selected target
	 * @return
	 */
	public String getTargetName() {
		if (targetSummary != null) return targetSummary.getName();
		return "";
	}

	/**
	 * Creates the target panel with the target icon, name and select button
	 * @return
	 */
	private GridBuilder getTargetPanel() {
		return Component.grid().cols(3).widthPercent(100) // <
			.add(Component.image().ve("value", EL.get(accessor, "targetImage"), String.class).style().width(16).margin(Margin.of(Corner.RIGHT, 4)).end()) //
			.add(Component.text().style().width(200).end().ve("value", EL.get(accessor, "targetName"), String.class)) //
			.add(Component.button().image(ButtonImageType.CIRCLE_ZOOMIN).actionListener(EL.get(accessor, "selectTarget")));
	}

	/**
	 * Initializes this view, with the DAP being worked
	 */
	@Override
	public void initialize(String accessor, boolean isNew, ConfigFileDAP modelDTO) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}

	/**
	 * Bridges the view controller of this view for sharing the stack
	 */
	@Override
	public void initialize(String accessor, IDAPViewController stackController, boolean isNew, ConfigFileDAP modelDTO) {
		this.accessor = accessor;
		viewController = stackController;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}

	/**
	 * Closes the selection pop-up and when selects an single entity, stores the selected oid as the target of the edited sub policy
	 */
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		// The pop-up closes on any selection event, whether or not a target is taken.
		selectorVisible = false;
		switch (event.getType()) {
			case SELECT_SINGLE:
				if (CollectionUtils.isNotEmpty(event.getSelection())) {
					BeanEntity selection = event.getSelection().get(0);
					if (selection != null) {
						String oid = selection.getEntityID();
						// The target is only stored when the registry has a summary for the oid;
						// otherwise the previous target stays on the sub-policy.
						targetSummary = (BeanSummary)Registry.getValue(RegistryType.SUMMARY_BEAN, oid);
						if (targetSummary != null) {
							pojo.setTargetOid(oid);
							// The group flag is true only when the selection came from the
							// equipment group type.
							pojo.setGroup(event.getEntityType().equals("RC_EquipmentGroup"));
						}
					}
				}
			break;
		}
	}

	/**
	 * Opens the entity selector for the config file sub policy
	 * @param e
	 */
	public void selectTarget(ActionEvent e) {
		// Keeps the editor open while the selector pop-up is shown.
		viewClosed = false;
		selectorVisible = true;
	}

	/**
	 * Handles click of table buttons, such as edit and delete
	 * @param e
	 */
	public void tableAction(ActionEvent e) {
		// Both request parameters must be present and valid, or valueOf or parseInt throws.
		CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		switch (buttonClicked) {
			case EDIT:
				viewClosed = false;
				isAdding = false;
				// Edits a copy of the list element, so changes apply only with applyAction.
				editIndex = rowIndex;
				pojo = (ConfigFileSubPolicy) SerializationUtils.clone(modelDTO.getSubPolicies().get(rowIndex));
				targetSummary = (BeanSummary)Registry.getValue(RegistryType.SUMMARY_BEAN, pojo.getTargetOid());
				viewController.showPanel(EDITOR_STACK_ID, getMsg().get(MSG_CAT, "edit.title"));
				break;
			case DELETE:
				// Removes the row immediately, with no confirmation and no close of the editor.
				modelDTO.getSubPolicies().remove(rowIndex);
			break;
		}
	}

	/**
	 * Indicates if the view is requesting its panel to be closed
	 * 
	 * @return
	 */
	@Override
	public boolean isViewClosed() {
		return viewClosed;
	}

	/**
	 * If visible the selection pop up panel
	 * @return
	 */
	public boolean isSelectorVisible() {
		return selectorVisible;
	}
}
