/*
 * Edits an audit trail DAP as a table of sub-policies, with an add button and per-row edit and
 * delete buttons. initialize with a view controller loads component and action code maps from
 * IAuditService. getEditPanels builds the stacked editor and stores its two combos in fields, so
 * it has to run before addPolicy or an edit, which refill those combos. Add or edit puts a
 * sub-policy in pojo and shows the editor through the view controller. applyAction writes display
 * labels and appends or replaces the list entry, cancelAction only closes, and viewClosed reports
 * that state to the caller.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.app.dap.view.IDAPViewController;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvsi.audit.IAuditService;
import com.obviro.nvsi.inventory.dap.model.type.AuditTrailDAP;
import com.obviro.nvsi.inventory.dap.model.type.AuditTrailData;
import com.obviro.nvsi.inventory.dap.model.type.AuditTrailSubPolicy;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.SerializationUtils;

public class AuditTrailDAPTypeView extends DAPTypeView<AuditTrailDAP> {
	private static final String MSG_CAT = "dap.view.editor.audittrail";

	private AuditTrailDAP modelDTO;

	/**
	 * Sub-policy shown in the editor and bound as modelForEdit: a fresh one on add, a serialized
	 * clone of the row on edit.
	 */
	private AuditTrailSubPolicy pojo;
	private static final String EDITOR_STACK_ID = "EditorStackedPanel";

	/**
	 * Chooses in applyAction between appending pojo after a duplicate check and replacing the row
	 * at editIndex.
	 */
	private boolean isAdding;
	// Row of the existing sub-policy being edited; applyAction puts the edited copy back there.
	private int editIndex;

	/**
	 * Component code to display label, loaded from the audit service; it fills the component combo
	 * and gives componentDisplay.
	 */
	private Map<String, String> componentMap;

	/**
	 * Component code to a map of action code to action label; buildActionList and the
	 * actionDisplay lookup both read it.
	 */
	private Map<String, Map<String, String>> actionTypeMap;
	private ComboSelectBuilder actionCombo;
	private PanelBuilder actionComboPanel;

	private ComboSelectBuilder componentCombo;
	private PanelBuilder componentComboPanel;

	/**
	 * Used as both code and label; both combos always offer it first, and it bypasses the map
	 * lookups for display text.
	 */
	private static final String ALL = "All";

	/**
	 * A new sub-policy starts as All component, All action, archive on and a 30-day retain period.
	 * The action combo is then rebuilt for the key All.
	 */
	public void addPolicy(ActionEvent e) {
		isAdding = true;
		viewClosed = false;

		pojo = new AuditTrailSubPolicy();
		pojo.setComponent(ALL);
		pojo.setAction(ALL);
		pojo.setArchive(true);
		pojo.setRetainPeriod(30L);

		viewController.showPanel(EDITOR_STACK_ID, getMsg().get(MSG_CAT, "add.title"));
		buildActionList(ALL);
	}

	/**
	 * Display labels are set first so that the duplicate error can name the component and action.
	 */
	public void applyAction(ActionEvent e) {

		populatePojoDisplayMsgs();

		// An edited pojo is a copy of the list element, so its changes reach the model only here.
		if (isAdding) {
			// On a duplicate, viewClosed is left as it is, so the editor stays open for a
			// correction.
			if (!validSubPolicyToAdd()) { return; }
			modelDTO.getSubPolicies().add(pojo);
		} else {
			modelDTO.getSubPolicies().set(editIndex, pojo);
		}

		viewClosed = true;
	}

	/**
	 * For component C mapped to "Core" and action A mapped under C to "Login", the displays become
	 * Core and Login. A retain period of 30 becomes "30", and archive true becomes "Yes".
	 */
	private void populatePojoDisplayMsgs() {
		// Component
		if (ALL.equals(pojo.getComponent())) {
			pojo.setComponentDisplay(ALL);
		} else {
			pojo.setComponentDisplay(componentMap.get(pojo.getComponent()));
		}

		// Action
		if (ALL.equals(pojo.getAction())) {
			pojo.setActionDisplay(ALL);
		} else {
			// The action label is looked up under the pojo's component, so an action only gets a
			// label from its own component's map.
			pojo.setActionDisplay(actionTypeMap.get(pojo.getComponent()).get(pojo.getAction()));
		}

		// Retain period
		pojo.setRetainPeriodDisplay(String.valueOf(pojo.getRetainPeriod()));

		// Delete / archive
		pojo.setArchiveDisplay(pojo.isArchive() ? "Yes" : "No");
	}

	/**
	 * A duplicate is any existing sub-policy with equal action and component codes. An empty or
	 * null list accepts anything.
	 */
	private boolean validSubPolicyToAdd() {
		String action = pojo.getAction();
		String component = pojo.getComponent();

		if (CollectionUtils.isNotEmpty(getModel())) {
			for (AuditTrailSubPolicy sub : getModel()) {
				// equals is called on the stored entries, so their action and component codes must
				// be non-null.
				if (sub.getAction().equals(action) && sub.getComponent().equals(component)) {
					Notify.getInstance().error(
						getMsg().get(MSG_CAT + ".validate.dup.tit"),
						getMsg().fetch(MSG_CAT + ".validate.dup.msg",
							new String[] { pojo.getComponentDisplay(), pojo.getActionDisplay() }

						));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Nothing needs undoing: an edited pojo is a copy, and an added one was never appended.
	 */
	public void cancelAction(ActionEvent e) {
		viewClosed = true;
	}

	private ButtonGroupBuilder getButtonPanel() {
		return Component.buttonGroup()
			.enabledTopBorderLine(true)
			.addApplyButton(EL.get(accessor, "applyAction"))
			.addCancelButton(EL.get(accessor, "cancelAction"))
			.noLeftMargin(true);
	}

	@Override
	public AuditTrailDAP getData() {
		return modelDTO;
	}

	/**
	 * The table's "model" binding reads this list, and tableAction uses its row index to address
	 * the same list.
	 */
	public List<AuditTrailSubPolicy> getModel() {
		return modelDTO.getSubPolicies();
	}

	public AuditTrailSubPolicy getModelForEdit() {
		return pojo;
	}

	@Override
	public PanelBuilder getPanel() {

		// Two-column header whose nested grid floats the add button to the right; the button posts
		// to addPolicy.
		GridBuilder headerPanel = Component.grid().cols(2)
			.widthPercent(100)
			.colSpan(2).on(1, 0)
			.colSpan(2).on(2, 0)
			.add(Component.grid().cols(2)
				.style()
				.floating(FloatType.RIGHT)
				.end()
				.add(Component.button(ButtonType.ADD)
					.title(getMsg().get(MSG_CAT, "button.add"))
					.actionListener(EL.get(accessor, "addPolicy"))
				));
		return Component.panel()
			.add(headerPanel)
			.add(Component.table()
				.bean("configFileTable")
				.sort(true)
				.modelEL(EL.get(accessor, "model"))
				.paginated(5)
				.style(SkinType.DEFAULT)
				.column("componentDisplay", getMsg().get(MSG_CAT, "component"))
				.column("actionDisplay", getMsg().get(MSG_CAT, "action"))
				.column("retainPeriodDisplay", getMsg().get(MSG_CAT, "retainPeriod"))
				.column("archive", getMsg().get(MSG_CAT, "archive"), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE))
				.column("componentDisplay", getMsg().get(MSG_CAT, "operation"),
					UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"),
						CellButton.EDIT,
						CellButton.DELETE),
					85)
			);
	}

	private PanelBuilder getPopupEditor() {
		// The panel id equals EDITOR_STACK_ID, the id that addPolicy and the edit branch pass to
		// showPanel.
		return Component.panel().id(EDITOR_STACK_ID)
			.styleCSS("width:700px;height:420px;")
			.style()
			.padding(5)
			.end()
			.add(Component.panel()
				.style()
				.height(380)
				.end()
				.add(Component.formLayout()
					.id("configFileEditPanel")
					.localization(getMsg(), MSG_CAT)
					.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
					.column().widthPercent(COL_SIZE)
					.addField(Component.composite("component", getComponentList()))
					.addField(Component.composite("action", getActionList()))
					.addField(Component.inputText("retainPeriod")
						.required(true)
						.filterNumericOnly()
						.ve("value", EL.get(accessor, "modelForEdit.retainPeriod"), Integer.class)
					)
					.addField(Component.checkbox("archive")
						.ve("value", EL.get(accessor, "modelForEdit.archive"), Boolean.class)
					)
					.end())
			)
			.add(getButtonPanel());

	}

	private PanelBuilder getActionList() {
		// Starts with only All; buildActionList adds the real actions once a component is known.
		actionCombo = Component.comboSelection("actionCombo")
			.autoSort().required(true)
			.addItem(ALL, ALL)
			.ve("value", EL.get(accessor, "modelForEdit.action"), String.class);

		// Kept in a field and retained so that buildActionList and setComponent can rebuild it
		// after its contents change.
		actionComboPanel = Component.panel().retain();
		actionComboPanel.add(actionCombo);

		return actionComboPanel;
	}

	private PanelBuilder getComponentList() {

		// A change of component calls componentChanged, which refills the action combo.
		componentCombo = Component.comboSelection("componentCombo")
			.autoSort().required(true)
			.onChange(EL.get(accessor, "componentChanged"))
			.addItem(ALL, ALL)
			.ve("value", EL.get(accessor, "modelForEdit.component"), String.class);

		// When the service call failed or returned no components, only All is offered.
		if (MapUtils.isNotEmpty(componentMap)) {
			Iterator<Entry<String, String>> iter = componentMap.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				componentCombo.addItem(entry.getKey(), entry.getValue());
			}
		}

		componentComboPanel = Component.panel().retain();
		componentComboPanel.add(componentCombo);

		return componentComboPanel;
	}

	public void componentChanged(ValueChangeEvent e) {
		// A null new value becomes the string "null" and is looked up like any other code.
		String componentCode = String.valueOf(e.getNewValue());
		buildActionList(componentCode);
	}

	/**
	 * With no action map this does nothing, so the combo keeps its earlier items. Otherwise it
	 * lists All, then the component's actions: code C with {A1 to "Login"} gives All and Login,
	 * and an unknown code gives All alone.
	 */
	private void buildActionList(String componentCode) {
		if (MapUtils.isNotEmpty(actionTypeMap)) {
			actionCombo.clearItems();
			actionCombo.addItem(ALL, ALL);

			if (actionTypeMap.containsKey(componentCode)) {
				Map<String, String> actions = actionTypeMap.get(componentCode);
				if (MapUtils.isNotEmpty(actions)) {
					Iterator<Entry<String, String>> iter = actions.entrySet().iterator();
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						actionCombo.addItem(entry.getKey(), entry.getValue());
					}
				}
			}

			// Both builds are needed so the already rendered combo and its panel show the new
			// items.
			actionCombo.build();
			actionComboPanel.build();
		}
	}

	@Override
	public Map<String, PanelBuilder> getEditPanels() {
		// A new editor is built on every call, replacing the combo fields that the other methods
		// use.
		Map<String, PanelBuilder> map = Maps.newHashMap();
		map.put(EDITOR_STACK_ID, getPopupEditor());
		return map;
	}

	@Override
	public void initialize(String accessor, boolean isNew, AuditTrailDAP modelDTO) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}

	/**
	 * Only this overload keeps the view controller and loads the code maps; the three-argument one
	 * stores the model alone.
	 */
	@Override
	public void initialize(String accessor, IDAPViewController stackController, boolean isNew, AuditTrailDAP modelDTO) {
		this.accessor = accessor;
		this.viewController = stackController;
		this.isNew = isNew;
		this.modelDTO = modelDTO;

		initDataMode();
	}

	private void initDataMode() {
		IAuditService service = ServiceFactory.get(IAuditService.class);
		SimpleModelParams<AuditTrailData> result = service.getAuditTypes();
		if (result.isSuccess()) {
			// Only the first returned entry supplies the maps; on failure they keep their earlier
			// values, which are null on first use.
			AuditTrailData data = result.getModel().get(0);
			componentMap = data.getComponentMap();
			actionTypeMap = data.getActionMap();
		}
	}

	public void tableAction(ActionEvent e) {
		// Both request parameters come from the cell buttons; an unknown actionId makes valueOf
		// throw, and a non-numeric rowIndex makes parseInt throw.
		final CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		final int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

		switch (buttonClicked) {

			case EDIT:
				viewClosed = false;
				isAdding = false;
				// Edits a copy of the list element, so changes apply only with applyAction.
				editIndex = rowIndex;
				// SerializationUtils.clone makes a deep copy through Java serialization and
				// returns Object, hence the cast.
				pojo = (AuditTrailSubPolicy) SerializationUtils.clone(modelDTO.getSubPolicies().get(rowIndex));
				// The component combo is set before the action list is refilled, so the editor
				// opens showing the row's component and its actions.
				setComponent(pojo.getComponent());
				buildActionList(pojo.getComponent());
				viewController.showPanel(EDITOR_STACK_ID, getMsg().get(MSG_CAT, "edit.title"));
				break;

			case DELETE:
				// Delete takes effect at once, with no editor and no confirmation in this method.
				modelDTO.getSubPolicies().remove(rowIndex);
				break;

			default:
				break;
		}
	}

	/**
	 * Rebuilding the retained panel makes the new combo value show.
	 */
	private void setComponent(String component) {
		componentCombo.value(component);
		componentComboPanel.build();
	}

	@Override
	public boolean isViewClosed() {
		return viewClosed;
	}
}
