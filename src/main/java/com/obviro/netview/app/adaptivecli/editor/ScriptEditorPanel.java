/*
 * Builds and drives a JSF panel that edits the list of ScriptDTO scripts held by an ACLIDTO.
 * setModel must run first: it binds the DTO's script list and moves scripts flagged as removed
 * into a separate list. getComponent builds the view once the model is set. Its controls reach
 * this object back through EL expressions rooted at the accessor. Two flags switch the view
 * between the script table, the edit form and the filter-selection popup. The dropdown or the
 * table's EDIT button snapshots a script and disables the parent editor, and apply (after service
 * validation) or cancel restores it. getScripts and getRemovedScripts hand the results back with
 * ordinals renumbered.
 */
package com.obviro.netview.app.adaptivecli.editor;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.netview.app.adaptivecli.editor.script.IScriptTypeView;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.editor.IEditorStateController.STATE;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIAttrExtraction;
import com.obviro.nvsi.adaptivecli.model.ACLIContinuePattern;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ACLIErrorPattern;
import com.obviro.nvsi.adaptivecli.model.ACLITarget;
import com.obviro.nvsi.adaptivecli.model.ACLIType;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.nvsi.adaptivecli.model.ScriptType;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Provides UI to edit a list of {@link ScriptDTO} scripts.
 */
public class ScriptEditorPanel implements ICustomComponent<UIComponent>,
		IEntitySelectorListener {

	/**
	 * Message category prefix used for every localized label and key lookup in this panel.
	 */
	private static final String MSG_CAT = "acli.editor.script";

	/**
	 * Localized message bundle for the adaptive CLI editor; all titles, button labels and form
	 * field labels are resolved through it with MSG_CAT.
	 */
	private IMessages msg = MessageFactory
			.load("localization.acli_messages");

	/** Model expression accessor */
	private String accessor;

	/** Editor state controller */
	private IEditorStateController editor;

	/** Current {@link ACLIDTO} being edited */
	private ACLIDTO acliDTO;

	/** Scripts of the current {@link ACLIDTO} */
	private List<ScriptDTO> model;

	/** Currently selected script */
	private ScriptDTO script;

	/**
	 * <code>true</code> if a script is in edit; <code>false</code> means the
	 * script table is being displayed
	 */
	private boolean isScriptInEdit;

	/** Indicates whether editing a new script or editing existing */
	private boolean isNew;

	/** Summary selection for a filter */
	private SummarySelection filterSelection;

	/** Type selected from GUI */
	private ScriptType selectedScriptType;

	/** Type impl */
	private IScriptTypeView<ScriptDTO, ACLIDTO> scriptViewImpl;

	/** service */
	private IAdaptiveCLIService service;

	/** Panel to display script type data */
	private HtmlPanelGroup scriptTypePanel;

	/** Panel to display script general setting */
	private HtmlPanelGroup scriptPanel;

	/** <code>true</code> if selecting a filter from list */
	private boolean isSelectingFilter;

	/** Entity selection view for filter selection */
	private EntitySelectionView.EntitySelectionViewBuilder filterEntitySelector;

	/**
	 * Scripts taken out of the model, either deleted from the table or already flagged removed
	 * when setModel ran; exposed through getRemovedScripts.
	 */
	private List<ScriptDTO> removedScripts = Lists.newArrayList();

	/**
	 * Latest attribute map passed to refreshSchemaAttributes; handed to each script type view when
	 * it is initialized.
	 */
	private Map<String, List<String>> attrLblMap;

	/** Values of the edited script saved before editing, restored on cancel */
	String oldText;
	/**
	 * Snapshot fields filled when a table row enters EDIT and written back onto the script by
	 * onScriptCancel; the list snapshots hold element copies, so edits to the live lists do not
	 * reach them.
	 */
	private String oldPrerequisiteValidationRegex;
	private boolean oldContinueOnError;
	private boolean oldMustMatch;
	private List<ACLIContinuePattern> oldContinuations;
	private List<ACLIErrorPattern> oldErrors;
	private List<ACLIAttrExtraction> oldExtractions;
	private String oldName;
	private String oldFilterOid;

	/**
	 * Bare constructor used by the public one; leaves accessor and editor null.
	 */
	ScriptEditorPanel() {
	}

	/**
	 * The accessor is the EL root that every value and action binding built here is resolved
	 * against, so it must name this panel instance; the editor receives enable/disable calls while
	 * a script is open.
	 */
	public ScriptEditorPanel(String accessor, IEditorStateController editor) {
		this();
		this.accessor = accessor;
		this.editor = editor;
	}

	@Override
	public UIComponent getComponent() {
		// Panels and the filter selector are created or refreshed before the tree that references
		// them is assembled.
		initComponents();

		// One action expression is shared by all dropdown items; onAddingScriptAction tells them
		// apart by the clicked item's id, which is the ScriptType name passed to addItem.
		String onActionVe = EL.get(accessor, "onAddingScriptAction");

		// The filter popup renders only while isSelectingFilter is true, and the add dropdown is
		// disabled while a script is open or when no further scripts are allowed.
		return Component
				.panel()
				.add(Component
						.simplePopup("scriptEditSelectPanId")
						.ve("rendered", EL.get(accessor, "selectingFilter"),
								Boolean.class).body(filterEntitySelector))
				.add(Component
						.panelSection()
						.heading(msg.get(MSG_CAT, "section.script.title"))
						.items()
						.add(Component
								.buttonDropDown("scriptTypeBtn",
										msg.get(MSG_CAT, "addBtn"))
								.ve("disabled",
										EL.get(accessor,
												"scriptTypeSelectorDisabled"),
										Boolean.class).width(125)
								.addItem(ScriptType.EMBEDDED_CLI.name(),
										msg.get(MSG_CAT, "type.emcli"),
										onActionVe,
										EL.get(accessor, "isEmbeddedDisabled"))
								.addItem(ScriptType.PERL.name(),
										msg.get(MSG_CAT, "type.perl"),
										onActionVe,
										EL.get(accessor, "isPerlDisabled"))
								.addItem(ScriptType.JSON.name(),
										msg.get(MSG_CAT, "type.json"),
										onActionVe,
										EL.get(accessor, "isJsonDisabled")))
						.end()
						.add(Component.panel().add(getScriptEditorPanel())))
				.build();
	}

	/**
	 * Target of the EL chain given to the script type view in getScriptTypePanel, so the view's
	 * own bindings resolve back to the instance held here.
	 */
	public IScriptTypeView<ScriptDTO, ACLIDTO> getCurrentScriptTypeView() {
		return scriptViewImpl;
	}

	/**
	 * Returns a filter listing the filters of the EquipmentManager entity type
	 */
	private Filter getFilterForEquipmentFilter() {
		// Looks up the metadata of the Filter entity so its Filter_Name and Filter_EntityType
		// attributes can be used as criteria.
		BeanInfo entity = NVManager.getInstance().getBeanInfo(
				"Filter");
		Filter filter = new Filter("Filter");

		FilterCriteriaGroup group = new FilterCriteriaGroup(
				FilterConcatOperator.AND);
		// Name criterion with an empty initial value, combined with AND to the entity-type
		// criterion below.
		group.addFilter(new FilterValueCriteria(entity
				.getAttributes().get("Filter_Name"), FilterOperator.CONTAINS, ""));

		@SuppressWarnings("unchecked")
		FilterValueCriteria<String> hidden = new FilterValueCriteria(
				entity.getAttributes().get("Filter_EntityType"),
				FilterOperator.EQUAL, "EquipmentManager");
		// The EquipmentManager entity-type restriction carries the HIDDEN property and is always
		// part of the group, so the selector lists only filters of that entity type.
		hidden.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(hidden);
		filter.setFilterCriteria(group);

		return filter;
	}

	public List<ScriptDTO> getModel() {
		return model;
	}

	/**
	 * Builds a binding to a property of the currently edited script, for example "name" becomes
	 * accessor.script.name.
	 */
	private String getModelEL(String prop) {
		return EL.get(accessor, "script." + prop);
	}

	public ScriptDTO getScript() {
		return script;
	}

	/**
	 * Two sibling panels are toggled by EL: the paginated table (five rows per page) while
	 * showingScriptTable is true, and the edit form with Apply and Close while editingScript is
	 * true.
	 */
	private UIComponent getScriptEditorPanel() {
		return Component
				.panel()
				.add(Component
						.panel()
						.ve("rendered", EL.get(accessor, "showingScriptTable"),
								Boolean.class)
						.add(Component
								.table()
								.bean("scriptTable")
								.paginated(5)
								.modelEL(EL.get(accessor, "scriptTableModel"))
								.column("name", msg.get(MSG_CAT, "colName"))
								.column("filterOid",
										msg.get(MSG_CAT, "colFilter"),
										UserColumnFunctions.summary("filterOid"))
								.column("type.descr",
										msg.get(MSG_CAT, "colType"))
								.column(ColumnDescriptor
										.create("oid")
										.titleOverride(
												MessageFactory
														.get("tablecolumn.action"))
										.width(90)
										.view(UserColumnFunctions
												.cellButtons(
														EL.get(accessor,
																"onTableAction"),
														CellButton.EDIT,
														CellButton.DELETE,
														CellButton.UP,
														CellButton.DOWN))

								)))
				.add(Component
						.panel()
						.ve("rendered", EL.get(accessor, "editingScript"),
								Boolean.class)
						.add(Component.panel().style().height(30).end()
								.add(scriptPanel))
						.add(Component.panel().style().height(532).end()
								.add(scriptTypePanel))
						.add(Component
								.panel()
								.add(Component
										.buttonGroup()
										.addButton(
												Component
														.button(ButtonType.APPLY)
														.id("scriptApplyBtn")
														.actionListener(
																EL.get(accessor,
																		"onScriptApply")))
										.addButton(
												Component
														.button(ButtonType.CLOSE)
														.id("scriptCloseBtn")
														.actionListener(
																EL.get(accessor,
																		"onScriptCancel"))))))
				.build();
	}

	/**
	 * Rebuilds the name and filter form for the current script; acliDTO and script must both be
	 * set.
	 */
	private UIComponent getScriptGeneralPanel() {
		// Select filter
		filterSelection.setOID(script.getFilterOid());

		// Name field is required and bound straight to the script, so typed values change the
		// script object immediately.
		FormLayoutBuilder fLayout = Component
				.formLayout()
				.id("scriptSettings")
				.hideHints(true)
				.localization(msg, MSG_CAT)
				.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
				.column()
				.widthPercent(55)
				.addField(
						Component.inputText("scriptName").required(true)
								.style().widthPercent(60).end()
								.ve("value", getModelEL("name"), String.class))
				.end();

		// The filter selector is offered only when the DTO has a target type; with NONE an empty
		// column keeps the layout widths.
		if (acliDTO.getTargetType() != ACLITarget.NONE) {
			fLayout.column()
					.widthPercent(40)
					.addField(msg.get(MSG_CAT, "targetFilter"), null,
							filterSelection, InputType.SUMMARY_SELECTION).end();
		} else {
			fLayout.column().widthPercent(40).addEmpty().end();
		}

		return fLayout.build();
	}

	public List<ScriptDTO> getScriptTableModel() {
		return model;
	}

	/**
	 * Resolves the view implementation for the selected type and returns its component; on any
	 * exception, or when no implementation is found, a "No Support for" label naming the type is
	 * shown instead.
	 */
	private UIComponent getScriptTypePanel() {
		try {
			if (selectedScriptType != null) {
				scriptViewImpl = getScriptTypeViewImpl(selectedScriptType);
				if (scriptViewImpl != null) {
					// The view receives the chain to currentScriptTypeView so its bindings reach
					// itself, plus the DTO, the live script and the current attribute map.
					scriptViewImpl.initialize(
							EL.chain(accessor, "currentScriptTypeView"), true,
							acliDTO, script, attrLblMap);
					return scriptViewImpl.getComponent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Component
				.panel()
				.add(Component.label().title(
						"No Support for: " + selectedScriptType.name())).build();
	}

	/**
	 * Returns null when the factory cannot find or create a view registered under the given script
	 * type name.
	 */
	@SuppressWarnings("unchecked")
	private <T extends IScriptTypeView<ScriptDTO, ACLIDTO>> T getScriptTypeViewImpl(
			ScriptType type) {
		try {
			return (T) Factory.getNamedInstance(IScriptTypeView.class, type);
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Initialize components
	 */
	private void initComponents() {
		// Both holder panels are built once and retained; later refreshes only swap their
		// children.
		if (scriptTypePanel == null) {
			scriptTypePanel = (HtmlPanelGroup) Component.panel()
					.add(Component.panel()).retain().build();
		}

		if (scriptPanel == null) {
			scriptPanel = (HtmlPanelGroup) Component.panel()
					.add(Component.panel()).retain().build();
		}

		// A new summary selection is made on every getComponent call, wired to onFilterSelection
		// and onFilterRemoved, then primed with the current script's filter if it has one.
		filterSelection = new SummarySelection("filterSelection", null, EL.get(
				accessor, "onFilterSelection"), 18);
		filterSelection.setRemoveListener(EL
				.get(accessor, "onFilterRemoved"));

		if (script != null && StringUtils.isNotEmpty(script.getFilterOid())) {
			filterSelection.setOID(script.getFilterOid());
		}

		// The filter selector is built once, single-select, with this panel as its listener, so a
		// choice comes back through selectionApplied.
		if (filterEntitySelector == null) {
			filterEntitySelector = Component
					.entitySelectionPanel("Filter").listener(this)
					.multiSelect(false).filter(getFilterForEquipmentFilter())
					.usedInPopup(true);
		}
	}

	/**
	 * Creates the script list if NULL and sets it on the ACLIDTO; moves
	 * scripts marked as removed into the removed scripts list
	 */
	private void initModel() {
		// With a null list a new one is created and stored on the DTO, so scripts added later
		// reach the DTO through the shared list.
		if (model == null) {
			model = Lists.newArrayList();
			acliDTO.setScripts(model);
		}

		// The iterator's remove is used so flagged scripts can be dropped while walking the list.
		if (CollectionUtils.isNotEmpty(model)) {
			Iterator<ScriptDTO> iter = model.iterator();
			while (iter.hasNext()) {
				ScriptDTO s = iter.next();
				if (s.isRemoved()) {
					removedScripts.add(s);
					iter.remove();
				}
			}
		}
	}

	public boolean isEditingScript() {
		return isScriptInEdit;
	}

	/**
	 * <code>true</code> if script type selector is disabled; <code>false</code>
	 * otherwise
	 */
	public boolean isScriptTypeSelectorDisabled() {
		// Disabled while any script is open or when isNotAllowingAnyMoreScripts says the limit is
		// reached.
		return isScriptInEdit || isNotAllowingAnyMoreScripts();
	}

	public boolean isSelectingFilter() {
		return isSelectingFilter;
	}

	public boolean isShowingScriptTable() {
		// The table is hidden both while editing and while the filter popup is open.
		return !isScriptInEdit && !isSelectingFilter;
	}

	public void onAddingScriptAction(ActionEvent e) {
		try {
			// The dropdown item id is the ScriptType name, so valueOf maps it back; an unknown id
			// throws and is caught below.
			String type = e.getComponent().getId();
			selectedScriptType = ScriptType.valueOf(type);
			filterSelection.setOID(null);
			isNew = true;
			script = new ScriptDTO();
			// Default name counts from the current list size: with two scripts listed the new one
			// is named "Script 3".
			script.setName(String.format("Script %d", model.size() + 1));
			script.setType(selectedScriptType);

			// Panels are rebuilt for the new script before the flag flips, so if rebuilding throws
			// the table stays visible.
			refreshRootPanel();

			isScriptInEdit = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Runs after the try block whether or not setup succeeded.
		enableParentEditor(false);
	}

	/**
	 * Handler for displaying {@link Filter} selection list
	 * 
	 * @param e
	 */
	public void onFilterSelection(ActionEvent e) {
		// Reloads the selector's list each time so newly created filters appear.
		filterEntitySelector.loadModel();
		isSelectingFilter = true;
	}

	/**
	 * Clears both the widget and the script, since the widget does not write back to the script
	 * itself.
	 */
	public void onFilterRemoved(ActionEvent e) {
		filterSelection.setOID(null);
		script.setFilterOid(null);
	}

	public void onScriptApply(ActionEvent e) {
		// On a failed validation the form stays open and the parent editor stays disabled.
		if (validateScript()) {
			isScriptInEdit = false;
			// Edited scripts are already the list's own objects and were changed in place; only
			// new scripts need adding.
			if (isNew) {
				model.add(script);
			}
			oldText = null;
			enableParentEditor(true);
		}
	}

	/**
	 * Validate script
	 */
	private boolean validateScript() {
		try {
			if (attrLblMap != null) {

			}
			// Validation is done by the adaptive CLI service against the whole DTO and the script;
			// an error response is shown as a notification with its message.
			ModificationParams results = getService().validateScript(acliDTO,
					script);
			if (results.hasError()) {
				Notify.getInstance().show(AlertType.ERROR, "Error",
						results.getResponse().getMessage(), 10);
			}

			// An exception counts as a failed validation, keeping the script open.
			return results.isSuccess();
		} catch (Exception ex) {
			Notify.getInstance().error(ex.getMessage());
			return false;
		}
	}

	public void onScriptCancel(ActionEvent e) {
		isScriptInEdit = false;
		// Writes the snapshot back onto the script; for a new script this does not matter because
		// it was never added to the list.
		if (script != null) {
			script.setScriptText(oldText);
			script.setPrerequisiteValidationRegex(oldPrerequisiteValidationRegex);
			script.setContinueOnError(oldContinueOnError);
			script.setMustMatch(oldMustMatch);
			script.setName(oldName);
			script.setFilterOid(oldFilterOid);
			// The snapshot lists hold copies made at EDIT time, so restoring them replaces the
			// edited lists with the untouched ones.
			script.setContinuations(oldContinuations);
			script.setErrors(oldErrors);
			script.setExtractions(oldExtractions);
		}
		enableParentEditor(true);
	}

	public void onTableAction(ActionEvent e) {
		try {
			// actionId and rowIndex come from the request parameters of the clicked cell button; a
			// bad value fails in valueOf or parseInt and ends in the outer catch.
			CellButton buttonClicked = CellButton.valueOf(FacesUtils
					.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils
					.getRequestParameter("rowIndex"));

			switch (buttonClicked) {
			case DELETE:
				try {
					if (CollectionUtils.isNotEmpty(model)) {
						// The deleted script is marked and kept in removedScripts rather than
						// dropped, so the caller can still act on it through getRemovedScripts.
						ScriptDTO deletedObj = model.remove(rowIndex);
						if (deletedObj != null) {
							deletedObj.markAsDeleted();
							removedScripts.add(deletedObj);
						} else
							Notify.getInstance()
									.error("Unable to remove item due to internal model error. Please try again.");
					}
				} catch (Exception ex) {
					Notify.getInstance().error(ex.getMessage());
				}
				break;
			case EDIT:
				try {
					if (CollectionUtils.isNotEmpty(model)) {
						// The table's own object becomes the edited script, so form changes apply
						// to the list entry directly until a cancel restores them.
						ScriptDTO dto = model.get(rowIndex);
						if (dto != null) {
							script = dto;
							isScriptInEdit = true;
							isNew = false;
							selectedScriptType = script.getType();

							// Scalar fields are saved as they are; the three lists below are
							// copied element by element with copy(), null lists becoming empty
							// ones.
							oldText = dto.getScriptText();
							oldPrerequisiteValidationRegex = dto
									.getPrerequisiteValidationRegex();
							oldContinueOnError = dto.isContinueOnError();
							oldMustMatch = dto.isMustMatch();
							oldName = dto.getName();
							oldFilterOid = dto.getFilterOid();

							List<ACLIContinuePattern> continuations = new ArrayList<ACLIContinuePattern>();
							List<ACLIContinuePattern> dtoContinuations = dto
									.getContinuations();
							if (dtoContinuations != null) {
								for (ACLIContinuePattern contPattern : dtoContinuations) {
									continuations.add(contPattern.copy());
								}
							}

							List<ACLIErrorPattern> errors = new ArrayList<ACLIErrorPattern>();
							List<ACLIErrorPattern> dtoErrors = dto.getErrors();
							if (dtoErrors != null) {
								for (ACLIErrorPattern errPattern : dtoErrors) {
									errors.add(errPattern.copy());
								}
							}

							List<ACLIAttrExtraction> extractions = new ArrayList<ACLIAttrExtraction>();
							List<ACLIAttrExtraction> dtoExtractions = dto
									.getExtractions();
							if (dtoExtractions != null) {
								for (ACLIAttrExtraction attrExtraction : dtoExtractions) {
									extractions.add(attrExtraction.copy());
								}
							}

							oldContinuations = continuations;
							oldErrors = errors;
							oldExtractions = extractions;

							// The form is rebuilt for this script and its stored type before the
							// parent editor is locked.
							refreshRootPanel();

							enableParentEditor(false);
						} else
							Notify.getInstance()
									.error("Unable to remove item due to internal model error. Please try again.");
					}
				} catch (Exception ex) {
					Notify.getInstance().error(ex.getMessage());
				}
				break;
			case UP:
				// UP swaps with the row above: rowIndex 2 is removed and put back at index 1; row
				// 0 is left alone.
				if (rowIndex > 0) {
					ScriptDTO authDTO = model.remove(rowIndex);
					model.add(rowIndex - 1, authDTO);
				}
				break;
			case DOWN:
				// DOWN mirrors UP: in a list of three, row 0 moves to index 1, and the last row
				// (index 2) is left alone.
				if (rowIndex < model.size() - 1) {
					ScriptDTO authDTO = model.remove(rowIndex);
					model.add(rowIndex + 1, authDTO);
				}
				break;
			default:
				// Do nothing
			}
		} catch (Exception ex) {
			Notify.getInstance().error("Exception: ", ex.getMessage());
		}
	}

	private void refreshGeneralPanel() {
		scriptPanel.getChildren().clear();
		scriptPanel.getChildren().add(getScriptGeneralPanel());
	}

	/**
	 * General panel first, then type panel; both read the current script and selectedScriptType.
	 */
	private void refreshRootPanel() {
		refreshGeneralPanel();
		refreshTypePanel();
	}

	private void refreshTypePanel() {
		scriptTypePanel.getChildren().clear();
		scriptTypePanel.getChildren().add(getScriptTypePanel());
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		try {
			// Only a single selection updates the filter; the widget and the script are set to the
			// chosen entity's id.
			if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
				BeanEntity bean = event.getSelection().get(0);
				if (bean != null) {
					String oid = bean.getEntityID();
					filterSelection.setOID(oid);
					script.setFilterOid(oid);
				}
			}
			// The popup closes after any event type, which brings the table or form back.
			isSelectingFilter = false;
		} catch (Exception e) {
			Notify.getInstance().error("Exception: ", e.getMessage());
		}
	}

	/**
	 * Binds the DTO and its script list and must come before any handler or EL-bound check that
	 * reads acliDTO or model.
	 */
	public void setModel(ACLIDTO model) {
		this.acliDTO = model;
		this.model = acliDTO.getScripts();
		initModel();
	}

	/**
	 * Enable the parent editor if true; disable otherwise
	 * 
	 * @param enable
	 *            <code>true</code> means to enable; <code>false</code> means to
	 *            disable
	 */
	private void enableParentEditor(boolean enable) {
		// Locks the surrounding editor while a script is open and unlocks it on apply or cancel.
		editor.setState(enable ? STATE.ENABLED : STATE.DISABLED);
	}

	/**
	 * Renumbers ordinals before returning, so the order set with UP and DOWN is kept.
	 */
	public List<ScriptDTO> getScripts() {
		adjustScriptOrdinal();
		return model;
	}

	/**
	 * Adjust ordinal for scripts
	 */
	private void adjustScriptOrdinal() {
		// Adjust scripts
		if (CollectionUtils.isNotEmpty(model)) {
			// Ordinals follow list position: scripts a, b, c get 0, 1 and 2.
			for (int i = 0; i < model.size(); i++)
				model.get(i).setOrdinal(i);
		}
	}

	public List<ScriptDTO> getRemovedScripts() {
		return removedScripts;
	}

	/**
	 * The service is looked up once and cached.
	 */
	private IAdaptiveCLIService getService() {
		if (service == null) {
			service = ServiceFactory.get(IAdaptiveCLIService.class);
		}
		return service;
	}

	/**
	 * To disable PERL button
	 */
	public boolean isPerlDisabled(String btnId) {
		// PERL is offered except for EXTERNAL_COMMAND, GENERATE_CONFIG and REST types.
		return acliDTO.getType() == ACLIType.EXTERNAL_COMMAND
				|| acliDTO.getType() == ACLIType.GENERATE_CONFIG
				|| acliDTO.getType() == ACLIType.REST;
	}

	/**
	 * To disable JSON button
	 */
	public boolean isJsonDisabled(String btnId) {
		// JSON is offered only for REST, so for a REST DTO it is the single enabled choice, since
		// PERL and EMBEDDED_CLI are both disabled there.
		return acliDTO.getType() != ACLIType.REST;
	}

	/**
	 * To disable EMBEDDED_CLI button
	 */
	public boolean isEmbeddedDisabled(String btnId) {
		// EMBEDDED_CLI is unavailable for PERL_COMMAND and REST types.
		return acliDTO.getType() == ACLIType.PERL_COMMAND
				|| acliDTO.getType() == ACLIType.REST;
	}

	/**
	 * Without a target type only a single script is allowed.
	 * 
	 * @return <code>true</code> if not allowed to add any more scripts;
	 *         <code>false</code> otherwise
	 */
	private boolean isNotAllowingAnyMoreScripts() {
		// With target type NONE a single script is the limit: once one is listed the add dropdown
		// is disabled.
		if (acliDTO.getTargetType() == ACLITarget.NONE && model.size() > 0)
			return true;

		return false;
	}

	/**
	 * Refresh schema attributes of the current script view and the DTO's
	 * attribute-to-label map
	 * 
	 * @param attrLblMap
	 */
	public void refreshSchemaAttributes(Map<String, List<String>> attrLblMap) {
		// Forwards the map to the open type view, if any, and keeps it for views created later.
		if (scriptViewImpl != null)
			scriptViewImpl.refreshSchemaAttributes(attrLblMap);
		this.attrLblMap = attrLblMap;
		// Now also add those attributes to the DTO
		Map<String, String> lblMap = acliDTO.getAttribToLabelMap();
		Iterator<Entry<String, List<String>>> iterator = attrLblMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, List<String>> next = iterator.next();
			// Each entry stores the second element of its list as the label, so every value list
			// needs at least two elements: "x" mapped to ["a","b"] puts "x" to "b".
			lblMap.put(next.getKey(), next.getValue().get(1));
		}
	}
}
