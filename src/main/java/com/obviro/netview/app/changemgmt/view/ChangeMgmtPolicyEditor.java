/*
 * Backs a popup editor for a compliance policy: it loads or creates the policy DTO, builds a
 * three-tab form (general and type, targets, criteria), and saves the result through the change
 * management service. Every widget binds through EL expressions under the name this instance
 * registers itself as, so the public getters, setters and actions are what the page calls.
 * initDataModel must run before getComponent, because the type panel reads policyModel and labels
 * while it is built. The criteria editor popup, and the shared entity selector used for both
 * targets and the ACLI config, are driven by boolean flags that their actions set and that
 * selectionApplied, apply or cancel clear.
 */
package com.obviro.netview.app.changemgmt.view;

import com.obviro.changemgmt.interfaces.dto.CompliancePolicyDTO;
import com.obviro.changemgmt.interfaces.dto.PolicyCheckType;
import com.obviro.changemgmt.interfaces.dto.PolicyCriteriaDTO;
import com.obviro.changemgmt.interfaces.dto.PolicyCriteriaTermDTO;
import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.app.changemgmt.view.functions.CriteriaOperandViewFunction;
import com.obviro.netview.app.changemgmt.view.functions.LabelToSelectItemsFunction;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputEditorBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Acts as EL controller, asynchronously loaded component, popup context and entity selection
 * listener at once, so one instance owns all of the editor's state for the life of the popup.
 */
public class ChangeMgmtPolicyEditor implements IController,
	IAsyncComponent<UIComponent>, IPopupContext, IEntitySelectorListener {

    private static Log LOG = Logger.getLogger(ChangeMgmtPolicyEditor.class);

    /**
     * Doubles as the EL name returned by getELName and as the registry key, so every binding
     * string built here resolves to this instance.
     */
    private static final String CONTROLLER_ID = "policyEditViewPanel";
    private static final String MSG_CAT = "policy.edit";

    public static final String ICON = "/images/summary/c_policy.png";

    // Local dependencies
    private IChangeMgmtService service;
    /**
     * OID of the policy being edited; set only by the edit constructor and used to fetch the
     * policy and its targets.
     */
    private String entityId;
    /**
     * Implicit targets shown in the target table; it is filled and emptied in place by load,
     * selection, delete and remove-all, and its OIDs are written into the model on save.
     */
    private List<BeanEntity> targetList = Lists.newArrayList();
    /**
     * Targets the policy gets indirectly; shown read-only and never written back on save.
     */
    private List<BeanEntity> inheritedTargetList = Lists.newArrayList();
    private IPopupPanel<?, ?> popup;
    private IMessages msg;
    private IDataSourceHandler<List<BeanEntity>> handler;
    /**
     * Set only after a successful save, so that close refreshes the caller's data source only when
     * something changed.
     */
    private boolean saved = false;
    /**
     * One selector serves two purposes: addTargetAction sets it up for multi-select of equipment
     * or groups, and onACLISelection for a single AC_Config.
     */
    private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
    /**
     * While either this flag or isAddingACLITarget is true, the selector popup is rendered and
     * Save and Close are disabled; selectionApplied clears both on a closing event.
     */
    private boolean isAddingTargets;
    private boolean isAddingACLITarget;

    // Local data objects
    private CompliancePolicyDTO policyModel;

    /**
     * True for the edit constructor; chooses between fetching the policy and creating a blank one,
     * and whether targets are loaded.
     */
    private boolean isEdit;
    private List<BeanEntity> labels;
    private SummarySelection acliSelection;
    private boolean showingCriteriaEditor;
    /**
     * The term open in the criteria popup: for an edit it is the live list element, for an add it
     * is a new term that joins the list only on apply.
     */
    private PolicyCriteriaTermDTO editingCriteria;
    private boolean isAddingCriteria;
    /**
     * Snapshot of the edited term's scalar fields, taken when editing starts, so cancel can undo
     * changes made through the bindings.
     */
    private PolicyCriteriaTermDTO editingCriteriaBackup;
    /**
     * Created once and retained; later refreshes swap only its children so the tabset that holds
     * it keeps working.
     */
    private HtmlPanelGroup criteriaEditorPanel;
    private HtmlPanelGroup inputSourceEditorPanel;
    private ChangeMgmtInputSourceEditor inputSourceEditor;
    private TabSetBuilder criteriaTabset;
    private TabSetBuilder editorTabSet;
    /**
     * Starts true and is set false by initInternal when no AC_Config bean type is known.
     */
    private boolean isACLIInstalled = true;

    /**
     * Chooses the syntax mode of the criteria text area in getCriteriaTextArea.
     */
    private static enum TEXT_TYPE {
	TEXT, PERL, GROOVY
    }

    /**
     * Shared setup for both public constructors; registering here makes the EL bindings find this
     * instance before any component is built.
     */
    ChangeMgmtPolicyEditor() {
	this.service = ServiceFactory.get(IChangeMgmtService.class);
	this.msg = MessageFactory.load("localization.cm_messages");
	ComponentRegistry.register(CONTROLLER_ID, this);
    }

    /**
     * Constructor for editing existing policy
     * 
     * @param entity
     *            to use
     * @param handler
     *            to refresh once saved
     */
    public ChangeMgmtPolicyEditor(BeanEntity entity, IDataSourceHandler<List<BeanEntity>> handler) {
	this();
	// Only the OID is kept; the full policy is fetched again in initInternal.
	this.entityId = EntityFunctions.toOid().apply(entity);
	this.isEdit = true;
	this.handler = handler;
    }

    /**
     * Constructor for adding a new policy
     * 
     * @param handler
     */
    public ChangeMgmtPolicyEditor(IDataSourceHandler<List<BeanEntity>> handler) {
	this();
	this.handler = handler;
    }

    /**
     * Opens the criteria popup for a new term. The new term takes the type of the term last open,
     * or CONTAINS when none was, so adding several PERL terms in a row keeps the PERL editor: with
     * a last operand of 127, currentCriType becomes PERL and the Perl panel is built. Requires
     * getComponent to have run, since criteriaTabset and the editor panels must exist.
     */
    public void addCriteriaAction(ActionEvent e) {
	int lastOperand = CRI_TYPE.CONTAINS.value();
	if (editingCriteria != null) {
		lastOperand = editingCriteria.getOperand();
	}
	editingCriteria = new PolicyCriteriaTermDTO();
	currentCriType = CRI_TYPE.resolve(lastOperand);
	editingCriteria.setOperand(lastOperand);
	isAddingCriteria = true;
	showingCriteriaEditor = true;
	// Brings the popup back to its first (criteria) tab whichever tab was open last.
	criteriaTabset.selected(0);
	refreshCriteriaTypePanel(lastOperand);
	refreshCriteriaSourcePanel();
    }

    /**
     * Points the shared selector at equipment and equipment groups, preselects the current
     * implicit targets, and raises the flag that renders the selector popup.
     */
    public void addTargetAction(ActionEvent event) {
	entitySelector.multiSelect(true);
	entitySelector.entityTypes(Lists.newArrayList(new String[] {
		"EquipmentManager", "RC_EquipmentGroup" }));
	entitySelector.entityType("EquipmentManager");
	entitySelector.currentSelection(getOIDs());
	isAddingTargets = true;
	entitySelector.loadModel();
    }

    /**
     * Stores the input source editor's list on the term, then adds the term to the policy only
     * when it is new; an edited term is already in the list and was changed in place.
     */
    public void applyCriteriaAction(ActionEvent e) {
	if (validCriteriaToApply()) {
	    editingCriteria.setSourceCriteria(inputSourceEditor.getModel());
	    if (isAddingCriteria) {
		this.policyModel.getCriteria().addTerm(editingCriteria);
	    }
	    this.showingCriteriaEditor = false;
	}
    }

    /**
     * For an edit the term's scalar fields are restored from the backup; for an add nothing is
     * needed because the new term was never put in the list.
     */
    public void cancelCriteriaAction(ActionEvent e) {
	if (!isAddingCriteria && editingCriteriaBackup != null) {
	    copyCriteriaTerm(editingCriteriaBackup, editingCriteria);
	}
	this.showingCriteriaEditor = false;
    }

    /**
     * Copies the six scalar fields (operand, text, count operator and value, case and multi-line
     * flags); the source criteria list is not among them.
     */
    private static void copyCriteriaTerm(PolicyCriteriaTermDTO from, PolicyCriteriaTermDTO to) {
	to.setOperand(from.getOperand());
	to.setCriteria(from.getCriteria());
	to.setCountOperator(from.getCountOperator());
	to.setCountValue(from.getCountValue());
	to.setCriteriaCaseSensitive(from.isCriteriaCaseSensitive());
	to.setCriteriaMultiLine(from.isCriteriaMultiLine());
    }

    /**
     * Closing without a successful save skips the handler refresh.
     */
    private void close() {
	if (this.popup != null) {
	    this.popup.close();
	}
	if (handler != null && saved) {
	    this.handler.refresh();
	}
    }

    public void closeAction(ActionEvent e) {
	close();
    }

    /**
     * Handles the Edit and Delete buttons of the criteria table, which send the button name and
     * row index as request parameters; an unknown button name or a non-numeric index throws before
     * the switch.
     */
    public void criteriaTableAction(ActionEvent e) {
	UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils
		.getRequestParameter("actionId"));
	int rowIndex = Integer.parseInt(FacesUtils
		.getRequestParameter("rowIndex"));
	switch (buttonClicked) {
	case EDIT:
	    // rowIndex is the row's index in the term list: the table has no sort provider, so its
	    // rows keep the list's order.
	    editingCriteria = policyModel.getCriteria()
		    .getTerms().get(rowIndex);
	    currentCriType = CRI_TYPE.resolve(editingCriteria.getOperand());
	    refreshCriteriaTypePanel(editingCriteria.getOperand());
	    refreshCriteriaSourcePanel();
	    // The backup is a separate object so later edits through the bindings leave it untouched
	    // for cancel.
	    editingCriteriaBackup = new PolicyCriteriaTermDTO();
	    copyCriteriaTerm(editingCriteria, editingCriteriaBackup);
	    isAddingCriteria = false;
	    showingCriteriaEditor = true;
	    break;
	case DELETE:
	    // Delete removes the term at once; only Save persists the change.
	    policyModel.getCriteria().getTerms().remove(rowIndex);
	    break;
	default:
	    break;
	}
    }

    @Override
    public UIComponent getComponent() {
	// Builds the whole editor: the selector popup, a fixed-height tabset with general, targets and
	// criteria tabs, and the Save and Close buttons. The tab order matters, because isValidModel
	// switches to tab 0 or 2 by index. If anything throws, the root is replaced by a panel showing
	// only the exception message.
	PanelBuilder rootPanel = Component.panel().id("proscanTargetRoot")
		.retain().autoPanelWidth();
	try {
	    entitySelector = Component.entitySelectionPanel(
		    Lists.newArrayList(new String[] { "EquipmentManager",
			    "RC_EquipmentGroup" })).listener(this).multiSelect(
		    true).usedInPopup(true);
	    // Tabs: 0 holds name, description, enabled flag and policy type; 1 holds inherited and
	    // implicit targets; 2 holds the criteria list and its popup editor.
	    editorTabSet = Component
		    .tabset()
		    .tabsTop()
		    .immediate(false)
		    .retain()
		    .selected(0)
		    .add(Component
			    .tab()
			    .label(msg.get(MSG_CAT, "tab.general"))
			    .add(Component
				    .panel()
				    .add(Component.panelSection()
					    .heading(msg.get(MSG_CAT, "title.params"))
					    .add(getGeneralPanel()))
				    .add(Component.panelSection()
					    .heading(msg.get(MSG_CAT, "title.type"))
					    .add(getTypePanel()))))
		    .add(Component
			    .tab()
			    .label(msg.get(MSG_CAT, "tab.targets"))
			    .add(Component
				    .panel()
				    .add(Component
					    .panel()
					    .add(Component
						    .panelSection()
						    .heading(msg
							    .get(MSG_CAT,
								    "title.target.inherited"))
						    .add(Component
							    .table()
							    .entity(
								    "inheritedTable",
								    NVManager
									    .getInstance()
									    .getBeanInfo(
										    "EquipmentManager"))
							    .sort(true)
							    .dataModel(inheritedTargetList)
							    .style(SkinType.DEFAULT)
							    .column("entityId",
								    msg.get(MSG_CAT, "name"),
								    UserColumnFunctions
									    .summary())
							    .paginated(5))))
				    .add(Component
					    .panelSection()
					    .heading(msg.get(MSG_CAT,
						    "title.target.implicit"))
					    .items()
					    .add(Component
						    .button()
						    .imageButton(
							    ButtonImageType.MINUS,
							    msg.get(
								    MSG_CAT,
								    "removeall.button"),
							    true,
							    EL.get(getELName(),
								    "onRemoveAll"))
						    .ve("rendered",
							    EL.get(getELName(),
								    "removeRendered"),
							    Boolean.class)
						    .onClick(
							    "if (!confirm('"
								    + msg.get(
									    MSG_CAT,
									    "removeall.confirm")
								    + "')) return false;"))
					    .add(Component
						    .button()
						    .imageButton(
							    ButtonImageType.PLUS,
							    msg.get(MSG_CAT,
								    "add.target.button.title"),
							    true,
							    EL.get(getELName(),
								    "addTargetAction")))
					    .end()
					    .add(Component
						    .table()
						    .entity(
							    "targetTable",
							    NVManager
								    .getInstance()
								    .getBeanInfo(
									    "EquipmentManager"))
						    .sort(true)
						    .dataModel(targetList)
						    .style(SkinType.DEFAULT)
						    .column(
							    "entityId",
							    msg.get(MSG_CAT, "name"),
							    UserColumnFunctions.summary())
						    .column("action", msg.get(MSG_CAT, "col.action"),
							    UserColumnFunctions.cellButtons(
								    EL.get(getELName(),
									    "targetTableAction"),
								    UserColumnFunctions.TableCellButton.CellButton.DELETE))
						    .paginated(5)))))
		    .add(Component
			    .tab()
			    .label(msg.get(MSG_CAT, "tab.criteria"))
			    .add(Component
				    .panel()
				    .add(
					    getCriteriaPanel())));
	    // The selector popup is rendered while a selection is in progress, and Save and Close are
	    // disabled then and while the criteria popup is open.
	    rootPanel.add(
		    Component.simplePopup("chgMgmtPolicyEditSelectPanId")
				.ve("rendered", EL.get(getELName(), "selectorPopupVisible"), Boolean.class)
				.body(entitySelector))
		    .add(Component.panel().style().height(500).end().add(editorTabSet))
		    .add(Component.buttonGroup()
			    .addButton(ButtonType.SAVE,
				    EL.get(getELName(), "saveAction"))
				    .ve("disabled", EL.get(getELName(), "editorButtonsDisabled"), Boolean.class)
			    .end()
			    .addButton(ButtonType.CLOSE, EL.get(getELName(),"closeAction"))
			    			.ve("disabled", EL.get(getELName(), "editorButtonsDisabled"), Boolean.class)
			    .end()
		    );
	} catch (Throwable e) {
	    e.printStackTrace();
	    rootPanel = Component.panel().add(
		    Component.label().error().value(e.getMessage()));
	}
	return rootPanel.build();
    }
    
    /**
     * Keeps the main buttons off while another popup owns the interaction, so the policy can't be
     * saved or closed halfway through a selection or a criteria edit.
     */
    public boolean isEditorButtonsDisabled() {
    	return isSelectorPopupVisible() || this.showingCriteriaEditor;
    }

    /**
     * Count editor: the criteria text plus a comparison operator (GT, LT, EQ, NE, LTE, GTE, stored
     * as those codes) and a numeric-only count value. Reads editingCriteria directly, so it is
     * built only after a term has been chosen.
     */
    private UIComponent getCriteriaCountPanel() {
	return Component
		.panel()
		.add(getCriteriaTextArea(TEXT_TYPE.TEXT, 650, 284))
		.add(Component
			.label()
			.value(msg.get(MSG_CAT, "criteria.edit.operator"))
			.addColon())
		.add(Component
			.comboSelection("countOperator")
			.ve("value",
				EL.get(getELName(),
					"editingCriteriaTerm.countOperator"),
				String.class)
			.addItem(
				"GT",
				msg.get(MSG_CAT, "criteria.edit.count.gt"))
			.addItem(
				"LT",
				msg.get(MSG_CAT, "criteria.edit.count.lt"))
			.addItem(
				"EQ",
				msg.get(MSG_CAT, "criteria.edit.count.eq"))
			.addItem("NE",
				msg.get(MSG_CAT, "criteria.edit.count.neq"))
			.addItem(
				"LTE",
				msg.get(MSG_CAT, "criteria.edit.count.lteq"))
			.addItem(
				"GTE",
				msg.get(MSG_CAT, "criteria.edit.count.gteq")))
		.add(Component
			.label()
			.value(msg.get(MSG_CAT, "criteria.edit.value"))
			.addColon())
		.add(Component
			.inputText("countValue")
			.value(editingCriteria.getCountValue())
			.ve("value",
				EL.get(getELName(),
					"editingCriteriaTerm.countValue"),
				Integer.class).filterNumericOnly())
		.build();
    }

    /**
     * Builds the criteria popup. The two retained panels are created on the first call and emptied
     * on later ones; refreshCriteriaTypePanel and refreshCriteriaSourcePanel then fill them for
     * the current term. Must run before any add or edit of a criteria term.
     */
    private PanelBuilder getCriteriaEditorPanel() {
	if (criteriaEditorPanel == null) {
	    criteriaEditorPanel = (HtmlPanelGroup) Component.panel()
		    .add(Component.panel()).retain().build();
	} else {
	    criteriaEditorPanel.getChildren().clear();
	}
	if (inputSourceEditorPanel == null) {
	    inputSourceEditorPanel = (HtmlPanelGroup) Component
		    .panel()
		    .style()
		    .height(360)
		    .end()
		    .add(Component.panel())
		    .retain()
		    .build();
	} else {
	    inputSourceEditorPanel.getChildren().clear();
	}
	// Every drop-down item posts to onCriteriaTypeAction with its CRI_TYPE name as component id,
	// and is disabled while it is already the selected type.
	String onActionVe = EL.get(getELName(), "onCriteriaTypeAction");
	String disabledVe = EL.get(getELName(), "isDropButtonDisabled");
	criteriaTabset = Component
		.tabset()
		.tabsTop()
		.retain()
		.immediate(false)
		.selected(0)
		.add(
			Component
				.tab()
				.label(msg.get(MSG_CAT, "tab.criteria"))
				.add(Component
					.panelSection()
					.heading(
						msg.get(MSG_CAT,
							"criteria.edit.type"))
					.items()
					.add(Component
						.buttonDropDown(
							"criteriaTypeBtn")
						.floatItemsLeft()
						.ve("value",
							EL.get(getELName(),
								"selectedCriteriaType"),
							String.class)
						.width(210)
						.addItem(
							CRI_TYPE.CONTAINS
								.name(),
							msg.get(CRI_TYPE.CONTAINS
								.msg()),
							onActionVe,
							disabledVe)
						.addItem(
							CRI_TYPE.NO_CONTAINS
								.name(),
							msg.get(CRI_TYPE.NO_CONTAINS
								.msg()),
							onActionVe,
							disabledVe)
						.addItem(
							CRI_TYPE.REG_EX_MATCH
								.name(),
							msg.get(CRI_TYPE.REG_EX_MATCH
								.msg()),
							onActionVe,
							disabledVe)
						.addItem(
							CRI_TYPE.REG_EX_NO_MATCH
								.name(),
							msg.get(CRI_TYPE.REG_EX_NO_MATCH
								.msg()),
							onActionVe,
							disabledVe)
						.addItem(
							CRI_TYPE.REG_EX_LINE_MATCH
								.name(),
							msg.get(CRI_TYPE.REG_EX_LINE_MATCH
								.msg()),
							onActionVe,
							disabledVe)
						.addItem(
							CRI_TYPE.REG_EX_NO_LINE_MATCH
								.name(),
							msg.get(CRI_TYPE.REG_EX_NO_LINE_MATCH
								.msg()),
							onActionVe,
							disabledVe)
						.addItem(
							CRI_TYPE.COUNT
								.name(),
							msg.get(CRI_TYPE.COUNT
								.msg()),
							onActionVe,
							disabledVe)
						.addItem(
							CRI_TYPE.PERL
								.name(),
							msg.get(CRI_TYPE.PERL
								.msg()),
							onActionVe,
							disabledVe)
						.addItem(
							CRI_TYPE.GROOVY
								.name(),
							msg.get(CRI_TYPE.GROOVY.msg()),
							onActionVe,
							disabledVe))
					.end()
					.add(criteriaEditorPanel)))
		.add(Component.tab().label(
				msg.get(MSG_CAT, "tab.inputsource")).add(
				inputSourceEditorPanel))
		.add(Component
			.tab()
			.label(msg.get(MSG_CAT, "tab.properties"))
			.add(Component
				.panel()
				.style().height(360).end()
				.add(Component
					.formLayout()
					.column()
					.addField(
						msg.get(MSG_CAT, "casesensitive"),
						(AbstractInputBuilder) Component
							.checkbox(
								"criteriaCaseCheckBox")
							.ve("value",
								EL.get(getELName(),
									"criteriaCaseSensitive"),
								Boolean.class))
					.addField(
						msg.get(MSG_CAT, "multiline"),
						(AbstractInputBuilder) Component
							.checkbox(
								"criteriaMLineCheckBox")
							.ve("value",
								EL.get(getELName(),
									"criteriaMultiLine"),
								Boolean.class)))));
	// The popup is rendered while showingCriteriaEditor is true; Apply and Cancel are its only
	// ways out.
	return Component
		.panel()
		.add(Component
			.simplePopup("criteriaEditPanId")
			.ve("rendered", EL.get(getELName(), "showingCriteriaEditor"), Boolean.class)
			.header(null, null,
				msg.get(MSG_CAT, "criteria.edit.title"))
			.body(Component
				.panel()
				.style().height(440).width(670).end()
				.add(criteriaTabset)
				.add(Component
					.buttonGroup()
					.addApplyButton(
						EL.get(getELName(),
							"applyCriteriaAction"))
					.addCancelButton(
						EL.get(getELName(),
							"cancelCriteriaAction")))));
    }

    /**
     * The case and multi-line checkboxes of the properties tab write straight to the term being
     * edited, so cancel relies on the backup to undo them.
     */
    public void setCriteriaCaseSensitive(Boolean value) {
	this.editingCriteria.setCriteriaCaseSensitive(value);
    }

    public Boolean getCriteriaCaseSensitive() {
	return this.editingCriteria.isCriteriaCaseSensitive();
    }

    public void setCriteriaMultiLine(Boolean value) {
	this.editingCriteria.setCriteriaMultiLine(value);
    }

    public Boolean getCriteriaMultiLine() {
	return this.editingCriteria.isCriteriaMultiLine();
    }
    
    /**
     * Type shown in the drop-down; set by addCriteriaAction, the Edit button and
     * onCriteriaTypeAction, and null until one of them runs.
     */
    private CRI_TYPE currentCriType;
    
    /**
     * Returns the localized label of the current type for the drop-down's value.
     */
    public String getSelectedCriteriaType() {
        return msg.get(currentCriType.msg());
    }
    
    /**
     * Compares the item id with the enum name, so only the item of the current type is disabled:
     * with currentCriType REG_EX_MATCH, the item "REG_EX_MATCH" is disabled and the other eight
     * are enabled.
     */
    public boolean isDropButtonDisabled(String btnId) {
    	return btnId.equals(currentCriType.name());
    }

    /**
     * Returns the policy's own term list, so table edits, adds and deletes change the model
     * directly.
     */
    public List<PolicyCriteriaTermDTO> getCriteriaItemsModel() {
	return this.policyModel.getCriteria().getTerms();
    }

    /**
     * Exposed so the any/all radio can bind to criteriaModel.any.
     */
    public PolicyCriteriaDTO getCriteriaModel() {
	return this.policyModel.getCriteria();
    }

    /**
     * Criteria tab: the add button, a radio choosing between matching any term or all terms, a
     * paginated table of terms, and the popup editor built by getCriteriaEditorPanel.
     */
    private UIComponent getCriteriaPanel() throws Exception {
	return Component
		.panel()
		.add(Component
			.panel()
			.add(Component
				.panelSection()
				.heading(msg.get(MSG_CAT, "title.criteria"))
				.items()
				.add(Component
					.button()
					.imageButton(
						ButtonImageType.PLUS,
						msg.get(MSG_CAT,
							"add.criteria.button.title"),
						true,
						EL.get(getELName(),
							"addCriteriaAction")))
				.end()
				.add(Component
					.radioSelect("criteriaRadio")
					.partialSubmit(true)
					.immediate(true)
					.ve("value",
						EL.get(getELName(),
							"criteriaModel.any"),
						Boolean.class)
					.addItem(
						Boolean.TRUE,
						msg.get(MSG_CAT,
							"criteria.match.any.true"))
					.addItem(
						Boolean.FALSE,
						msg.get(MSG_CAT,
							"criteria.match.any.false")))
				.add(Component
					.table()
					.bean("criteriaTable")
					.sort(true)
					.modelEL(
						EL.get(getELName(),
							"criteriaItemsModel"))
					.style(SkinType.DEFAULT)
					.column("operand",
						msg.get(MSG_CAT, "col.type"),
						new CriteriaOperandViewFunction())
					.column("criteria",
						msg.get(MSG_CAT, "col.criteria"))
					.column(
						"operand",
						msg.get(MSG_CAT, "col.action"),
						UserColumnFunctions
							.cellButtons(
								EL.get(getELName(),
									"criteriaTableAction"),
								UserColumnFunctions.TableCellButton.CellButton.EDIT,
								UserColumnFunctions.TableCellButton.CellButton.DELETE))
					.paginated(10))))
		.add(getCriteriaEditorPanel()).build();
    }

    /**
     * All text-area variants bind here, so the term's text is kept when the editor switches
     * between plain, count, Perl and Groovy.
     */
    public String getCriteriaText() {
	return this.editingCriteria.getCriteria();
    }

    /**
     * Builds a toolbar-less editor of the given size bound to criteriaText; TEXT and any other
     * value get plain text syntax.
     */
    private InputEditorBuilder getCriteriaTextArea(TEXT_TYPE type, int width,
	    int height) {
	InputEditorBuilder bldr = Component.inputEditor().toolbar(false)
		.size(width, height).ve("value", EL.get(getELName(), "criteriaText"),
			String.class);
	switch (type) {
	case GROOVY:
	    bldr.langSyntax(SyntaxMode.GROOVY);
	    break;
	case PERL:
	    bldr.langSyntax(SyntaxMode.PERL);
	    break;
	case TEXT:
	default:
	    bldr.langSyntax(SyntaxMode.TEXT);
	    break;
	}
	return bldr;
    }

    public int getCriteriaType() {
	return this.editingCriteria.getOperand();
    }

    public PolicyCriteriaTermDTO getEditingCriteriaTerm() {
	return this.editingCriteria;
    }

    @Override
    public String getELName() {
	return CONTROLLER_ID;
    }

    /**
     * First general section: required name and enabled flag in one column, a two-row description
     * in the other, all submitted partially so the model updates as the user types. On an
     * exception it prints the trace and returns null.
     */
    private UIComponent getGeneralPanel() {
	try {
	    return Component
		    .panel()
		    .style()
		    .height(82)
		    .end()
		    .add(Component
			    .formLayout()
			    .hideHints(true)
			    .id("fsViewPanel")
			    .localization(msg, MSG_CAT)
			    .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
			    .column()
			    .widthPercent(48)
			    .addField(
				    (AbstractInputBuilder) Component
					    .inputText("name")
					    .required(true)
					    .ve("value",
						    EL.get(getELName(),
							    "model.name"),
						    String.class)
					    .partialSubmit(true))
			    .addField(
				    (AbstractInputBuilder) Component
					    .checkbox("enabled")
					    .ve("value",
						    EL.get(getELName(),
							    "model.enabled"),
						    Boolean.class)
					    .partialSubmit(true))
			    .end()
			    .column()
			    .widthPercent(48)
			    .addField(
				    (AbstractInputBuilder) Component
					    .textarea()
					    .id("description")
					    .rows(2)
					    .ve("value",
						    EL.get(getELName(),
							    "model.description"),
						    String.class)
					    .rows(2)
					    .partialSubmit(true))
			    .end())
		    .build();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Frames the text area with labels showing a Groovy class and valid(String) method
     * declaration, so the entered text reads as the method body.
     */
    private UIComponent getGroovyEditor() {
	return Component
		.panel()
		.style().margin(Corner.LEFT, 10).end()
		.add(Component.label().value(GROOVY_CLASS_DECL))
		.add(Component
			.panel()
			.style().margin(Corner.LEFT, 20).end()
			.add(Component
				.grid()
				.cols(1)
				.add(Component.label().value(GROOVY_COMMENT_DECL))
				.add(Component.label().value(GROOCY_ISVALID_DECL)))
			.add(getCriteriaTextArea(TEXT_TYPE.GROOVY, 610, 220)))
		.add(Component.label().value(GROOCY_RBRACE)).build();
    }

    /**
     * Reached through the chained EL name given to the input source editor, which lets that
     * editor's own bindings resolve.
     */
    public ChangeMgmtInputSourceEditor getInputSourceEditor() {
	return inputSourceEditor;
    }

    /* (non-Javadoc)
     * @see com.obviro.netview.ui.component.IAsyncComponent#getLoadingText
     */
    @Override
    public String getLoadingText() {
	return msg.get(MSG_CAT, "loading");
    }

    public CompliancePolicyDTO getModel() {
	return policyModel;
    }

    /**
     * Collects the OIDs of the implicit targets; an empty or null list yields an empty list.
     */
    private List<String> getOIDs() {
	List<String> completeList = Lists.newArrayList();
	if (CollectionUtils.isNotEmpty(targetList)) {
	    completeList.addAll(EntityFunctions.toOid().each(targetList));
	}
	return completeList;
    }

    /**
     * Frames the text area with labels describing the $input_source variable and the success and
     * failure print statements.
     */
    private UIComponent getPerlEditor() {
	return Component
		.panel()
		.style().margin(Corner.LEFT, 10).end()
		.add(Component
			.grid()
			.cols(1)
			.add(Component.label().value(PERL_HEADER_DECL))
			.add(Component.label().value(PERL_COMMENT_DECL)))
		.add(Component
			.panel()
			.style().margin(Corner.LEFT, 10).end()
			.add(Component
				.grid()
				.cols(1)
				.add(Component.label().value(PERL_COMMENT_SUCCESS))
				.add(Component.label().value(PERL_COMMENT_FAILURE))))
		.add(getCriteriaTextArea(TEXT_TYPE.PERL, 635, 220)).build();
    }

    /**
     * Opens the entity selector for choosing an existing ACLI config
     * @param e
     */
    public void onACLISelection(ActionEvent e) {
	// Switches the shared selector to single selection of AC_Config with the default filter;
	// selectionApplied recognises the result by that entity type.
	entitySelector.multiSelect(false);
	entitySelector.entityTypes(null);
	entitySelector.entityType("AC_Config");
	entitySelector.filter(getDefaultACLIFilter());
	
	isAddingACLITarget = true;
	entitySelector.loadModel();
    }

	/**
	 * Builds an AND group with a visible name criterion and two criteria marked HIDDEN: config
	 * type equal to 1 and schema OID not specified.
	 */
	private Filter getDefaultACLIFilter() {
		BeanInfo entity = NVManager.getInstance().getBeanInfo("AC_Config");
		Filter filter = new Filter("AC_Config");
		FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
		group.addFilter(new FilterValueCriteria(entity.getAttributes().get("AC_Config_Name"), FilterOperator.CONTAINS, ""));
		FilterValueCriteria<Integer> hiddenType = new FilterValueCriteria(entity.getAttributes().get("AC_Config_Type"), FilterOperator.EQUAL, Integer.valueOf(1));
		hiddenType.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(hiddenType);
		FilterReferenceCriteria<String> hiddenSchema = new FilterReferenceCriteria();
		hiddenSchema.setAttribute(entity.getAttributes().get("AC_Config_SchemaOID"));
		hiddenSchema.setOperator(FilterOperator.NOT_SPECIFIED);
		hiddenSchema.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(hiddenSchema);
		filter.setFilterCriteria(group);
		return filter;
	}

    /**
     * Exposes the policy type as its integer code for the type radio.
     */
    public int getSelectedType() {
	return policyModel.getType().type();
    }

    /**
     * Type section: a radio of five type codes and one detail panel per type, each rendered only
     * when the model's type matches. The ACLI selection widget is prefilled with the stored OID
     * when one exists. Reads policyModel, so it fails and returns null if the model has not been
     * loaded.
     */
    private UIComponent getTypePanel() {
	try {
	    acliSelection = new SummarySelection("acliSelection", null,
		    EL.get(getELName(), "onACLISelection"), 40);
	    if (StringUtils.isNotEmpty(policyModel.getACLIOID())) {
		acliSelection.setOID(policyModel.getACLIOID());
	    }
	    
	    return Component
		    .panel()
		    .style().margin(Corner.TOP, 10).end()
		    .add(Component
			    .radioSelect("typeRadio")
			    .partialSubmit(true)
			    .immediate(true)
			    .ve("value", EL.get(getELName(), "selectedType"), Integer.class)
			    .addItem(Integer.valueOf(2),
				    msg.get(MSG_CAT, "type.backup.title"))
			    .addItem(
				    Integer.valueOf(1),
				    msg.get(MSG_CAT, "type.current.title"))
			    .addItem(
				    Integer.valueOf(4),
				    msg.get(MSG_CAT, "type.label.title"))
			    .addItem(Integer.valueOf(3),
				    msg.get(MSG_CAT, "type.date.title"))
			    .addItem(
				    Integer.valueOf(5),
				    msg.get(MSG_CAT, "type.acli.title")))
		    .add(Component
			    .panel()
			    .ve("rendered", EL.get(getELName(), "renderBackup"),
				    Boolean.class)
			    .add(Component.label().value(
				    msg.get(MSG_CAT, "type.backup.label"))))
		    .add(Component
			    .panel()
			    .ve("rendered", EL.get(getELName(), "renderCurrent"),
				    Boolean.class)
			    .add(Component.label().value(
				    msg.get(MSG_CAT, "type.current.label"))))
		    .add(Component
			    .panel()
			    .ve("rendered", EL.get(getELName(), "renderLabel"),
				    Boolean.class)
			    .add(Component
				    .label()
				    .addColon()
				    .value(msg
					    .get(MSG_CAT, "type.label.label")))
			    .add(Component
				    .comboSelection("labelSelection")
				    .items(labels, new LabelToSelectItemsFunction())
				    .ve("value",
					    EL.get(getELName(), "model.labelOid"),
					    String.class)))
		    .add(Component
			    .panel()
			    .ve("rendered", EL.get(getELName(), "renderDate"),
				    Boolean.class)
			    .add(Component
				    .grid().cols(2)
				    .add(Component.label().addColon()
					    .value(msg.get(MSG_CAT, "type.date.label")))
			    .add(Component
				    .dateSelect("stopDate").withTime()
				    .showPopup()
				    .ve("value",
					    EL.get(getELName(), "model.configDate"),
					    Date.class))))
		    .add(Component
			    .panel()
			    .ve("rendered", EL.get(getELName(), "renderACLI"),
				    Boolean.class)
			    .add(Component
				    .panel()
				    .ve("rendered", EL.get(getELName(), "ACLIInstalled"), Boolean.class)
				    .add(Component
					.grid()
					.cols(2)
					.add(Component
					    .label()
					    .addColon()
					    .value(msg.get(MSG_CAT, "type.acli.label")))
					.add(acliSelection)))
			    .add(Component
				.panel()
				.ve("rendered", EL.not(getELName(), "ACLIInstalled"), Boolean.class)
				.add(Component
				    .grid()
				    .cols(2)
				    .add(Component
					.label()
					.value(msg.get(MSG_CAT, "type.acli.not.installed"))))))
		    .build();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /* (non-Javadoc)
     * @see com.obviro.netview.ui.component.IAsyncComponent#initDataModel
     */
    @Override
    public void initDataModel() {
	initInternal();
    }

    /**
     * Loads the policy model, its targets, the labels and the ACLI
     * availability
     */
    private void initInternal() {
	// Any exception is reported through a notification and the trace; fields not reached keep
	// their previous values.
	try {
	    IDSIService dsi = ServiceFactory.get(IDSIService.class);

	    SimpleModelParams<CompliancePolicyDTO> result;
	    if (isEdit) {
		result = service.getCompliancePolicy(this.entityId);
	    } else {
		result = service.createCompliancePolicy();
	    }

	    // On failure policyModel stays null and later getters that read it will throw.
	    if (result.isSuccess()) {
		policyModel = result.getModel().get(0);
	    }

	    if (isEdit) {
		SimpleModelParams<BeanEntity> targetResult = service
			.getCompliancePolicyTargets(this.entityId);
		if (targetResult.isSuccess()) {
		    // split into implicit and inherited targets
		    List<String> implicitTargets = policyModel.getTargetOids();
		    List<String> inheritedTargets = policyModel.getInheritedTargetOids();
		    if (implicitTargets == null) {
			    implicitTargets = Lists.newArrayList();
		    }
		    if (inheritedTargets == null) {
			    inheritedTargets = Lists.newArrayList();
		    }
		    
		    // Each loaded target is sorted by OID: implicit wins when it is in both lists, and one
		    // in neither list is shown in neither table.
		    List<BeanEntity> allTargets = targetResult.getModel();
		    if (CollectionUtils.isNotEmpty(allTargets)) {
			for (BeanEntity entity : allTargets) {
			    if (implicitTargets.contains(entity.getEntityID())) {
				targetList.add(entity);
			    } else if (inheritedTargets.contains(entity.getEntityID())) {
				inheritedTargetList.add(entity);
			    }
			}
		    }
		} else {
		    Notify.getInstance().error("Error loading Group Targets",
			    targetResult.getResponse().getMessage());
		}
	    }

	    // Loads the label entities offered in the other-label combo; on failure labels keeps its
	    // previous value.
	    ReturnParams results = dsi.getEntitiesFromType(
		    0, "NR_Label");
	    if (results.isSuccess()) {
		labels = results.getResults();
	    }
	    
	    // Setup ACLI available check
	    BeanInfo acliBeanInfo = NVManager.getInstance().getBeanInfo(
		    "AC_Config");
	    // ACLI counts as missing when the bean info is absent or has no entity type; the type
	    // panel then shows a not-installed message instead of the selector.
	    if (acliBeanInfo == null
		    || StringUtils.isEmpty(acliBeanInfo.getEntityType())) {
		isACLIInstalled = false;
	    }
	    
	} catch (Exception e) {
	    Notify.getInstance().error("Exception", e.getMessage());
	    e.printStackTrace();
	}
    }
    
    /**
     * These four flags follow the operand of the term being edited and require one to be set.
     */
    public boolean isCriteriaCountEditor() {
	return editingCriteria.getOperand() == CRI_TYPE.COUNT.value();
    }

    public boolean isCriteriaGroovyEditor() {
	return editingCriteria.getOperand() == CRI_TYPE.GROOVY.value();
    }

    public boolean isCriteriaPerlEditor() {
	return editingCriteria.getOperand() == CRI_TYPE.PERL.value();
    }

    public boolean isCriteriaStandardEditor() {
	// True for the six text match types, whose values are all below COUNT's 126.
	return editingCriteria.getOperand() < CRI_TYPE.COUNT.value();
    }
    
    

    /**
     * Drives both the selector popup's rendering and the disabling of the main buttons.
     */
    public boolean isSelectorPopupVisible() {
		return isAddingTargets || isAddingACLITarget;
	}

	/**
	 * Each render flag compares the model's type with one PolicyCheckType, so at most one detail
	 * panel shows.
	 */
	public boolean isRenderBackup() {
	return getModel().getType() == PolicyCheckType.BACKUP;
    }

    public boolean isRenderCurrent() {
	return getModel().getType() == PolicyCheckType.CURRENT_LABEL;
    }

    public boolean isRenderDate() {
	return getModel().getType() == PolicyCheckType.DATE;
    }

    public boolean isRenderACLI() {
	return getModel().getType() == PolicyCheckType.ADAPTIVE_CLI;
    }

    public boolean isACLIInstalled() {
	return this.isACLIInstalled;
    }

    public boolean isRenderLabel() {
	return getModel().getType() == PolicyCheckType.OTHER_LABEL;
    }

    public boolean isShowingCriteriaEditor() {
	return showingCriteriaEditor;
    }

    /**
     * Replaces the input source tab's content with a new editor for the current term. A null
     * source list is replaced by an empty one stored on the term, so the editor and the term share
     * the same list.
     */
    private void refreshCriteriaSourcePanel() {
	inputSourceEditor = new ChangeMgmtInputSourceEditor(EL.chain(
		getELName(), "inputSourceEditor"));
	if (editingCriteria.getSourceCriteria() == null) {
	    editingCriteria.setSourceCriteria(new ArrayList<>());
	}
	inputSourceEditor.setModel(editingCriteria.getSourceCriteria());
	inputSourceEditorPanel.getChildren().clear();
	inputSourceEditorPanel.getChildren().add(inputSourceEditor.getComponent());
    }

    /**
     * Rebuilds the type-specific editor for the operand. 126, 127 and 128 are CRI_TYPE.COUNT, PERL
     * and GROOVY; every other operand gets a plain text area, 308 high because it has no operator
     * row below it.
     */
    private void refreshCriteriaTypePanel(int operand) {
	criteriaEditorPanel.getChildren().clear();
	switch (operand) {
	case 126: // count
	    criteriaEditorPanel.getChildren().add(
		    Component.panel().add(getCriteriaCountPanel()).build());
	    break;
	case 127: // perl
	    criteriaEditorPanel.getChildren().add(
		    Component.panel().add(getPerlEditor()).build());
	    break;
	case 128: // groovy
	    criteriaEditorPanel.getChildren().add(
		    Component.panel().add(getGroovyEditor()).build());
	    break;
	default:
	    criteriaEditorPanel.getChildren().add(
		    Component.panel()
			    .add(getCriteriaTextArea(TEXT_TYPE.TEXT, 650, 308))
			    .build());
	    break;
	}
    }

    /**
     * Writes the implicit target OIDs into the model before validating, so both validation and the
     * save call see the current target table.
     */
    public void saveAction(ActionEvent event) {
	try {
	    policyModel.setTargetOids(EntityFunctions.toOid().each(targetList));
	    if (isValidModel()) {
		ReturnParams saveParams = service
			.saveCompliancePolicy(policyModel);
		if (saveParams.isSuccess()) {
		    // Success shows the policy name, marks the editor as saved and closes it, which also
		    // refreshes the handler; a failed save keeps the editor open with the service message.
		    Notify.getInstance().success(
			    msg.fetch("policy.edit.save",
				    new String[] {policyModel.getName()}));
		    saved = true;
		    close();
		} else {
		    Notify.getInstance().show(AlertType.ERROR,
			    msg.get("policy.edit.save.error"),
			    saveParams.getResponse().getMessage(), 10);
		}
	    }
	} catch (Exception e) {
	    Notify.getInstance().show(AlertType.ERROR,
		    msg.get("policy.edit.save.error"),
		    "Exception: " + e.getMessage(), 10);
	    e.printStackTrace();
	}
    }

    /**
     * Checks run in order and stop at the first failure: a date-type policy needs a date, an
     * ACLI-type policy needs an ACLI OID (with a different message when ACLI is not installed),
     * and every policy needs at least one criteria term. Each failure shows a warning for 10 and
     * switches to the tab holding the missing value.
     */
    private boolean isValidModel() {
	if (policyModel.getType() == PolicyCheckType.DATE
		&& policyModel.getConfigDate() == null) {
	    Notify.getInstance().show(AlertType.WARN,
		    msg.get(MSG_CAT, "invalid.missing.date.title"),
		    msg.get(MSG_CAT, "invalid.missing.date"), 10);
	    this.editorTabSet.selected(0);
	    return false;
	}
	if (policyModel.getType() == PolicyCheckType.ADAPTIVE_CLI
		&& (StringUtils.isEmpty(policyModel.getACLIOID()))) {
	    if (this.isACLIInstalled) {
		Notify.getInstance().show(AlertType.WARN,
			msg.get(MSG_CAT, "invalid.missing.acli.title"),
			msg.get(MSG_CAT, "invalid.missing.acli"), 10);
	    } else {
		Notify.getInstance().show(AlertType.WARN,
			msg.get(MSG_CAT, "invalid.missing.acli.not.installed.title"),
			msg.get(MSG_CAT, "invalid.missing.acli.not.installed"), 10);
	    }
	    this.editorTabSet.selected(0);
	    return false;
	}
	if (policyModel.getCriteria() == null
		|| CollectionUtils.isEmpty(policyModel.getCriteria().getTerms())) {
	    Notify.getInstance().show(AlertType.WARN,
		    msg.get(MSG_CAT, "invalid.missing.criteria.title"),
		    msg.get(MSG_CAT, "invalid.missing.criteria"), 10);
	    this.editorTabSet.selected(2);
	    return false;
	}
	return true;
    }

    /* (non-Javadoc)
     * @see com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener#selectionApplied
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event) {
	try {
	    if (targetList == null) {
		targetList = Lists.newArrayList();
	    }
	    if (StringUtils.isNotEmpty(event.getEntityType())
		    && event.getEntityType().equals("AC_Config")) {
		if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
		    // Only the first selected bean is used for the ACLI config.
		    BeanEntity bean = event.getSelection().get(0);
		    if (bean != null) {
			String acOid = bean.getEntityID();
			acliSelection.setOID(acOid);
			policyModel.setACLIOID(acOid);
		    }
		}
	    } else if (event.getType() == EntitySelectionEvent.Type.SELECT_MULTI
		    || event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
		List<BeanEntity> beans = event.getSelection();
		if (CollectionUtils.isNotEmpty(beans)) {
		    targetList.addAll(beans);
		}
	    }
	    if (event.getType().isClosingAction()) {
		isAddingTargets = false;
		isAddingACLITarget = false;
	    }
	} catch (Exception e) {
	    LOG.error("Exception:", e);
	}
    }

    public void setCriteriaText(String criteria) {
	this.editingCriteria.setCriteria(criteria);
    }

    /**
     * Rebuilds the editor only when the operand changes, so picking the current type again keeps
     * the same components.
     */
    public void setCriteriaType(int operand) {
	if (this.editingCriteria.getOperand() != operand) {
	    this.editingCriteria.setOperand(operand);
	    refreshCriteriaTypePanel(operand);
	}
    }
    
    /**
     * The clicked drop-down item's id is a CRI_TYPE name. For "GROOVY", currentCriType becomes
     * GROOVY and setCriteriaType(128) swaps in the Groovy editor; an id that is not an enum name
     * throws and is printed.
     */
    public void onCriteriaTypeAction(ActionEvent e) {
	try {
	    String type = e.getComponent().getId();
	    currentCriType = CRI_TYPE.valueOf(type);
	    int operand = currentCriType.type;
	    setCriteriaType(operand);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /* (non-Javadoc)
     * @see com.obviro.netview.ui.component.popup.IPopupContext#setPopupReference
     */
    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
	this.popup = popup;
    }

    /**
     * Replaces the type only when the posted code differs from the current one.
     */
    public void setSelectedType(int type) {
	if (policyModel.getType().type() != type) {
	    policyModel.setType(PolicyCheckType.valueFor(type));
	}
    }

    /**
     * Hides the remove-all button when there are no implicit targets to remove.
     */
    public boolean isRemoveRendered() {
	return CollectionUtils.isNotEmpty(targetList);
    }

    /**
     * Empties the implicit targets in place; nothing is persisted until Save.
     */
    public void onRemoveAll(ActionEvent event) {
	targetList.clear();
    }

    /**
     * Handles the Delete button of the implicit target table using the posted button name and row
     * index.
     */
    public void targetTableAction(ActionEvent e) {
	UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils
		.getRequestParameter("actionId"));
	int rowIndex = Integer.parseInt(FacesUtils
		.getRequestParameter("rowIndex"));
	switch (buttonClicked) {
	case DELETE:
	    // The table's sorter sorts targetList itself, so the index is the row's index in it.
	    targetList.remove(rowIndex);
	    break;
	default:
	    break;
	}
    }

    private boolean validCriteriaToApply() {
    	return true;
    }
    
	/**
	 * Criteria operand types: each pairs the operand value stored on a term with the suffix of its
	 * message key.
	 */
	private enum CRI_TYPE implements IValueEnum<Integer> {
	    CONTAINS(115, "contains"), 
	    NO_CONTAINS(116, "no.contain"), 
	    REG_EX_MATCH(119, "regex.match"), 
	    REG_EX_NO_MATCH(120, "regex.no.match"), 
	    REG_EX_LINE_MATCH(124, "regex.line.match"), 
	    REG_EX_NO_LINE_MATCH(125, "regex.line.no.match"), 
	    COUNT(126, "count"), 
	    PERL(127, "perl"), 
	    GROOVY(128, "groovy");
	    
	    private static final String MSG_CAT_CRI_TYPE = "policy.edit.criteria.edit.type.";
	    
	    private final int type;
	    private final String msg;
	
	    private CRI_TYPE(int type, String msg) {
	        this.type = type;
	        this.msg = msg;
	    }
	
	    @Override
		public Integer value() {
	        return type;
	    }
	    
	    /**
	     * Builds the full message key, for example COUNT gives
	     * "policy.edit.criteria.edit.type.count".
	     */
	    public String msg() {
	    	return MSG_CAT_CRI_TYPE + this.msg;
	    }
	    
	    /**
	     * Resolves enum value from the given value.
	     * 
	     * @param v
	     *            to resolve by
	     * @return resolved enum of value
	     */
	    public static CRI_TYPE resolve(int v) {
	        return IValueEnum.Resolver.resolve(CRI_TYPE.class, v);
	    }
	}


	/**
	 * Label text shown around the Groovy editor's text area.
	 */
	private static final String GROOVY_CLASS_DECL = "public class ProscanGroovy implements IGroovyCommon {";
	private static final String GROOVY_COMMENT_DECL = "// Method should return 'Success' or 'Failure - <failure details>' result.";
	private static final String GROOCY_ISVALID_DECL = "public String valid(String input) {";
	private static final String GROOCY_RBRACE = "}";

	/**
	 * Label text shown above the Perl editor's text area.
	 */
	private static final String PERL_HEADER_DECL = "Use the following perl variable for input source: $input_source";
	private static final String PERL_COMMENT_DECL = "Please use the following statements to indicate success(compliant) or failure (out of compliance):";
	private static final String PERL_COMMENT_SUCCESS = "print('Success')";
	private static final String PERL_COMMENT_FAILURE = "print('Failure - <failure details>')";
}
