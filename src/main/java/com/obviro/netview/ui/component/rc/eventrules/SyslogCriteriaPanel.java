/*
 * Shows a wizard step for a syslog rule's escalation criteria: an Add and a Remove All button over
 * a paged table, plus a popup for adding or editing one criteria entry. initialize reads the
 * rule's criteria list into table rows before the panel is built, so readOnly is known when the
 * edit and delete column is added or left out. The list criteriaEntries is the rule's own list, so
 * every add, edit or removal here changes the rule in place. Opening the popup disables the editor
 * controller. invokeAction or onPopupClose enables it again.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.SyslogEscalationCriteria;
import com.obviro.nvsi.eventrules.model.SyslogRule;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Keeps tableEntries and criteriaEntries index-aligned: row i wraps criteriaEntries element i, and
 * each add, delete and clear updates both lists so a table row index also finds its criteria.
 */
public class SyslogCriteriaPanel<T extends EventRule> extends AbstractWizardStep<T> implements IController,
		IActionController<SyslogCriteriaPanel.CriteriaTableEntry> {

	/**
	 * Name under which the instance is registered; getELName returns it, so popup header callbacks
	 * resolve back to this panel.
	 */
	final static String CONTROLLER = "syslogCriteriaView";
	final static String VIEW_MSG_CAT = "view.eventrule.syslogcriteria";

	private IMessages msg;
	private PanelBuilder rootPanel;
	private SyslogRule ruleData;
	/**
	 * EL prefix passed in through create(accessor, handler); getAttributeEL and the button actions
	 * depend on it, so createPanel must not run before it is set.
	 */
	private String accessor;
	private BeanTableBuilder criteriaTable;
	private PanelBuilder criteriaTablePanel;
	private List<SyslogEscalationCriteria> criteriaEntries;
	private List<CriteriaTableEntry> tableEntries;
	private IEditorStateController editorController;
	private SimplePopupBuilder pp;
	/**
	 * Bound to the popup's rendered attribute through isPopupPanelVisible.
	 */
	private boolean popupPanelVisible;
	private boolean readOnly;

	public static SyslogCriteriaPanel create(SyslogRule ruleData, IEditorStateController editorController) {

		SyslogCriteriaPanel view = ComponentRegistry.<SyslogCriteriaPanel> register(CONTROLLER, new SyslogCriteriaPanel<>());

		view.initialize(ruleData, editorController);
		return view;
	}

	/**
	 * Any exception is only printed, which leaves later fields such as tableEntries null for the
	 * other methods.
	 */
	private void initialize(SyslogRule ruleData, IEditorStateController editorController) {
		try {
			msg = MessageFactory.loadByType("NotificationMapping");
			this.ruleData = ruleData;
			this.editorController = editorController;

			// A rule with a non-empty owner becomes read-only: the action column is left out and
			// the buttons and row actions do nothing.
			if (ruleData.getOwner() != null && !ruleData.getOwner().isEmpty()) {
				readOnly = true;
			}

			// Must come before loadCriteriaTable, which appends to this list.
			tableEntries = Lists.newArrayList();
			loadCriteriaTable();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadCriteriaTable() {
		// When the rule has no list yet, a new empty one is set on the rule so that later
		// additions are stored in the rule.
		criteriaEntries = ruleData.getSyslogActions();
		if (criteriaEntries == null) {
			criteriaEntries = Lists.newArrayList();
			ruleData.setSyslogActions(criteriaEntries);
		}
		if (CollectionUtils.isNotEmpty(criteriaEntries)) {
			try {
				for (SyslogEscalationCriteria criteria : criteriaEntries) {
					tableEntries.add(new CriteriaTableEntry(criteria));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public UIComponent create(String accessor, IWizardDataHandler<T> handler) {
		this.accessor = accessor;
		return createPanel();
	}

	@Override
	public Integer getStep() {
		return step;
	}

	@Override
	public String getTitle() {
		return msg.get(VIEW_MSG_CAT, "tab");
	}

	@Override
	public void setStep(int stepIndex) {
		step = stepIndex;
	}

	@Override
	public boolean validate() {
		return false;
	}

	/**
	 * The builders are created only on the first call. Later calls rebuild the retained rootPanel,
	 * so the table and popup bindings stay the same.
	 */
	private UIComponent createPanel() {
		if (rootPanel == null) {
			try {

				criteriaTablePanel = Component.panel().retain();
				buildCriteriaTable();

				PanelBuilder actionsPanel =
				Component.panel().add(Component

						.panelSection().heading(msg.get(VIEW_MSG_CAT, "titleId"))//@formatter:off
						.items().add(getButtonPanel())
						.end()
						.add(Component.panel().add(criteriaTablePanel))
						.<UIComponent>build());//@formatter:on

				// The popup is declared once with an empty body; addCriteriaEntry and tableAction
				// fill its header and body before showing it.
				pp = Component.simplePopup("syslogAddPanId")
						.ve("rendered", this, "popupPanelVisible", Boolean.class);

				rootPanel = Component.panel()
						.add(Component.panel().styleCSS("position:absolute;").add(pp))
						.add(actionsPanel)
						.retain();

			}
			catch (Throwable e) {
				e.printStackTrace();
				// On any failure the step shows the error text as a label in place of the form.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	private UIComponent getButtonPanel() {

		// Disabled states are bound by EL to isReadOnly and isRemoveAllDisabled, so they are
		// evaluated again on each render.
		return Component.panel()
				.add(Component.buttonGroup()
						.addTitleButton(msg.get(VIEW_MSG_CAT, "addActionBtn"), true, EL.get(accessor, "addCriteriaEntry"), null)
						.ve("disabled", getAttributeEL("readOnly"), Boolean.class)
						.end()
						.addTitleButton(msg.get(VIEW_MSG_CAT, "removeAllActionBtn"), true, EL.get(accessor, "removeAllCriteriaAction"), null)
						.ve("disabled", getAttributeEL("removeAllDisabled"), Boolean.class)
						.end())
				.build();
	}

	private void buildCriteriaTable() {
		final int PAGE_SIZE = 18;

		criteriaTablePanel.clear();
		// The extra column added below is also keyed to "category" but renders the EDIT and DELETE
		// cell buttons, which post to tableAction.
		criteriaTable = Component.table().bean("criteriaTable").sort(true)
				.column("category", msg.get(VIEW_MSG_CAT, "tableColCategory"))
				.column("severity", msg.get(VIEW_MSG_CAT, "tableColSeverity"))
				.column("keywords", msg.get(VIEW_MSG_CAT, "tableColKeywords"))
				.column("template", msg.get(VIEW_MSG_CAT, "tableColTemplate"))
				.retain();

		if (!readOnly) {
			criteriaTable.column("category", MessageFactory.get("tablecolumn.action"),
					UserColumnFunctions.cellButtons(getAttributeEL("tableAction"), CellButton.EDIT, CellButton.DELETE));
		}

		criteriaTable.modelEL(getAttributeEL("tableEntries"))
				.paginated(PAGE_SIZE)
				.style(SkinType.DEFAULT);

		criteriaTablePanel.add(criteriaTable);
		criteriaTablePanel.build();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * True when read-only or when no criteria exist, so an empty list cannot be cleared.
	 */
	public boolean isRemoveAllDisabled() {
		if (readOnly || CollectionUtils.isEmpty(criteriaEntries)) {
			return true;
		}
		return false;
	}

	public boolean isPopupPanelVisible() {
		return popupPanelVisible;
	}

	public void addCriteriaEntry(ActionEvent e) {
		// The header close callback points to onPopupClose, which re-enables the editor without
		// adding anything.
		pp.header(EL.get(getELName(), "onPopupClose"), null, msg.get(VIEW_MSG_CAT, "add.addTitle"));
		// The popup gets the shared tableEntries list and this panel as controller. A confirmed
		// entry comes back through invokeAction with ACTION.ADD.
		pp.body(SyslogCriteriaAddPanel.create(ACTION.ADD, ruleData, tableEntries, this).getComponent());
		popupPanelVisible = true;
		editorController.setState(IEditorStateController.STATE.DISABLED);
	}

	public void removeAllCriteriaAction(ActionEvent e) {
		if (readOnly) {
			return;
		}
		tableEntries.clear();
		criteriaEntries.clear();
	}

	public String getAttributeEL(String attribute) {
		return EL.get(accessor, attribute);
	}

	public List<CriteriaTableEntry> getTableEntries() {
		return tableEntries;
	}

	/**
	 * Reads actionId and rowIndex from the request. A non-numeric index or an unknown button name
	 * throws before any change. An index outside either list, for example 3 when there are three
	 * rows, is ignored.
	 */
	public void tableAction(ActionEvent e) {
		if (readOnly) {
			return;
		}
		CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		if (rowIndex < 0 || rowIndex >= tableEntries.size() || rowIndex >= criteriaEntries.size()) {
			return;
		}

		switch (buttonClicked) {
			case EDIT:
				popupPanelVisible = true;
				CriteriaTableEntry criteriaEntry = tableEntries.get(rowIndex);
				pp.header(EL.get(getELName(), "onPopupClose"), null, msg.get(VIEW_MSG_CAT, "add.editTitle"));
				// The popup edits a copy of the row's criteria object and writes it back on apply;
				// the row's cached text is updated later by refresh() in invokeAction.
				pp.body(SyslogCriteriaAddPanel.create(ACTION.UPDATE, ruleData, criteriaEntry, this).getComponent());
				editorController.setState(IEditorStateController.STATE.DISABLED);
				break;

			case DELETE:
				// Removes the same index from both lists so that they stay aligned, and the rule
				// loses that criteria.
				tableEntries.remove(rowIndex);
				criteriaEntries.remove(rowIndex);

			default:
				break;
		}
	}

	/**
	 * Callback from the add/edit popup: re-enables the editor and hides the popup. ADD appends the
	 * new row and its criteria to both lists. UPDATE only recomputes the row's display strings
	 * from its criteria.
	 */
	@Override
	public void invokeAction(ACTION action, SyslogCriteriaPanel.CriteriaTableEntry criteriaEntry) {

		editorController.setState(IEditorStateController.STATE.ENABLED);
		popupPanelVisible = false;

		if (action == ACTION.ADD) {
			tableEntries.add(criteriaEntry);
			criteriaEntries.add(criteriaEntry.criteriaDTO);
		}
		else if (action == ACTION.UPDATE) {
			criteriaEntry.refresh();
		}

	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * Closes the popup without changes and re-enables the editor.
	 */
	public void onPopupClose(ActionEvent e) {
		editorController.setState(IEditorStateController.STATE.ENABLED);
		popupPanelVisible = false;
	}

	@Override
	public String validateAction(ACTION action, SyslogCriteriaPanel.CriteriaTableEntry model) {
		return null;
	}

	/**
	 * Table row that caches display strings taken from one criteria object. The cached values do
	 * not follow later changes to that object until refresh() is called.
	 */
	public static class CriteriaTableEntry {

		String category;
		String severity;
		String keywords;
		String template;
		SyslogEscalationCriteria criteriaDTO;

		public CriteriaTableEntry(SyslogEscalationCriteria criteriaDTO) {
			this.criteriaDTO = criteriaDTO;
			category = this.criteriaDTO.getCategory();
			severity = convertSeverityValue(criteriaDTO.getSeverity());
			keywords = convertKeywordsSet(criteriaDTO.getMatchText());
			template = criteriaDTO.getMessageTemplate();
		}

		public String getCategory() {
			return category;
		}

		public String getSeverity() {
			return severity;
		}

		public String getKeywords() {
			return keywords;
		}

		public String getTemplate() {
			return template;
		}

		public SyslogEscalationCriteria getCriteriaDTO() {
			return criteriaDTO;
		}

		public void refresh() {
			this.category = criteriaDTO.getCategory();
			this.severity = convertSeverityValue(criteriaDTO.getSeverity());
			this.keywords = convertKeywordsSet(criteriaDTO.getMatchText());
			this.template = criteriaDTO.getMessageTemplate();
		}

		@SuppressWarnings("unchecked")
		String convertKeywordsSet(AttributeListValue keywordsSet) {
			String keyWords = "";
			if (CollectionUtils.isNotEmpty(keywordsSet)) {

				for (Object item : criteriaDTO.getMatchText())
					if (keyWords.isEmpty())
						keyWords += item;
					else
						keyWords += (",") + item;
			}
			return keyWords;
		}

		/**
		 * Looks up the display text by using the severity as an index into the service's text
		 * table.
		 */
		String convertSeverityValue(int severity) {
			return IEventService.SEVERITY_TABLE_TEXT[severity];
		}
	}

}
