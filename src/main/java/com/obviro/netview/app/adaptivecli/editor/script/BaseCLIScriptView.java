/*
 * Builds the script editor UI: a syntax-aware text editor beside tabbed tables of action and
 * target parameters, with extra tabs for error conditions, continue patterns, prerequisites and
 * value extractions. getComponent must run before the other handlers, because initInternal creates
 * the sub-editors and fills the row lists that getContentPanel binds to the tables. Each table row
 * is a map keyed by the MAP_ constants. A row selection stores the chosen rows; a legend link then
 * writes its state into those rows and into the script's attribute-state map. The
 * attributes/tokens switch rebuilds both row lists and rebinds them.
 */
package com.obviro.netview.app.adaptivecli.editor.script;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ACLITarget;
import com.obviro.nvsi.adaptivecli.model.ACLIType;
import com.obviro.nvsi.adaptivecli.model.AttrState;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.IBeanEntity;
import com.obviro.web.component.builders.core.InputEditorBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.InputEditor;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.icesoft.faces.component.ext.ClickActionEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Registered as the row-selection listener of both parameter tables, so selections in either one
 * feed the legend actions.
 */
public class BaseCLIScriptView
extends AScriptTypeView
implements IScriptTypeView<ScriptDTO, ACLIDTO>, RowSelectionListener {


	/**
	 * Keys of each row map; MAP_TEXT is the shown column, filled with the label or the token
	 * depending on showingAttributes.
	 */
	private static final String MAP_NAME	= "name";
	private static final String MAP_ATTR	= "attr";
	private static final String MAP_IMAGE	= "image";
	private static final String MAP_TOKEN	= "token";
	private static final String MAP_STATE	= "state";
	private static final String MAP_TEXT = "text";

	/**
	 * Legend icons under IMG_PATH, paired with REQUIRED, OPTIONAL, NOT_IN_USE and
	 * NON_CONFIGURATION respectively in getLegendPanel.
	 */
	private static final String IMG_PATH			= "/images/acli/";
	private static final String IMG_REQUIRED		= "green.gif";
	private static final String IMG_OPTIONAL		= "yellow.gif";
	private static final String IMG_UNUSED			= "red.gif";
	private static final String IMG_CONFIGURE		= "blue.gif";

	private SyntaxMode syntax;
	private ScriptErrorConditionView errorEditor;
	private ScriptContinueView continueEditor;
	private ScriptAttrExtractionView extractionEditor;
	private ScriptPrerequisiteView prerequisiteEditor;
	private List<Map<String, Comparable<?>>> paramsValueModel;
	private List<Map<String, Comparable<?>>> targetValueModel;
	/**
	 * Set by rowSelectionChange; while it is null or empty, isLegendDisabled returns true and
	 * onLegendAction changes nothing.
	 */
	private List<Map<String, Comparable<?>>> currentSelectedRows;
	private InputEditor editor;
	/**
	 * True puts attribute labels in MAP_TEXT, false puts tokens; it is read only when rows are
	 * built, so changing it needs a refresh.
	 */
	private boolean showingAttributes = true;
	private MapTableBuilder paramsAttrTbl;
	private MapTableBuilder targetAttrTbl;
	/**
	 * When true, getComponent drops the tab set around the content, rows use the one configure
	 * icon, and table page size is derived from height.
	 */
	protected boolean scriptOnly;
	protected boolean hideLegend;
	protected int height = 400;

	BaseCLIScriptView(SyntaxMode syn) {
		super();
		syntax = syn;
	}

	public ScriptAttrExtractionView getExtractionEditor() {
		return extractionEditor;
	}

	/**
	 * Each call runs initInternal, which creates sub-editors only when they are still null but
	 * rebuilds the row lists every time. A tab after Content is added only when its predicate
	 * holds; the extraction tab falls back to an empty panel when no extraction editor exists.
	 */
	@Override
	public UIComponent getComponent() {
		initInternal();
		if (!scriptOnly)
		return Component.panel()
		.add(Component.tabset()
			.immediate(false)
			.tabsTop()
			.selected(0)
			.add(Component.tab().label(msg.get(MSG_CAT_BASE, "content.tab")).add(
				getContentPanel()
			))
			.add(isUsingErrorCond(), Component.tab().label(msg.get(MSG_CAT_BASE, "errorConditions.tab"))
				.add(errorEditor.getComponent())
			)
			.add(isUsingContPatterns(), Component.tab().label(msg.get(MSG_CAT_BASE, "continuePatterns.tab"))
				.add(continueEditor.getComponent())
			)
			.add(isUsingPrerequisiteValidate(), Component.tab().label(msg.get(MSG_CAT_BASE, "prerequisiteValidation.tab"))
				.add(prerequisiteEditor.getComponent())
			)
			.add(hasAttribs(), Component.tab().label(msg.get(MSG_CAT_BASE, "valueExtractions.tab"))
				.add(extractionEditor != null ? extractionEditor.getComponent() : Component.panel().build())
			)
		)
		.build();
		return Component.panel().add(getContentPanel()).build();

	}

	private PanelBuilder getContentPanel() {
		// A new editor replaces the field on every build, so insertIntoScript targets the most
		// recent one; its value is bound to the script model's scriptText.
		editor = Component.inputEditor().id("scrptEditor").langSyntax(syntax).toolbar(true)
			.height(height).partialSubmit(true)
			.ve("value", getModelEL("scriptText"), String.class).build();
		int paginated = 12;
		// Integer division: with the default height 400, 400 / 23 = 17, minus 4 gives 13 rows per
		// page; without scriptOnly it stays 12.
		if(scriptOnly) paginated = height / 23 - 4;
		// The editor takes 70% on the left and the parameter tabs 29% on the right. The action tab
		// is present only when the ACLI model has attributes, and the target tab is always
		// present. Both table builders are kept in fields so the show handlers can rebind data
		// later.
		return Component.panel()
		.add(Component.panel().style().floating(FloatType.LEFT).widthPercent(70).end()
			.add(editor)
		)
		.add(Component.panel().style().floating(FloatType.RIGHT).widthPercent(29).end()
			.add(Component.tabset().tabsTop().selected(0).immediate(false)
				.add(hasAttribs(), Component.tab().label(msg.get(MSG_CAT_BASE, "actionParams"))
					.add(
						paramsAttrTbl = Component.table()
							.map("attrDataTable").retain()
							.style().padding(Corner.LEFT, 4).padding(Corner.RIGHT, 4).end()
							.paginated(paginated)
							.sort(true)
							.rowSelectListener(this)
							.clickListener(EL.get(accessor, "onParamClick"))
							.column(MAP_TEXT, msg.get(MSG_CAT_BASE, "parameter")
								, scriptOnly ? UserColumnFunctions.iconWithText(IMG_PATH + IMG_CONFIGURE, 0) : UserColumnFunctions.iconWithText(IMG_PATH, MAP_IMAGE, MAP_TEXT))
								.dataModel(paramsValueModel)
					)
				)
				.add(Component.tab().label(msg.get(MSG_CAT_BASE, "targetParams"))
					.add(
						targetAttrTbl = Component.table()
							.map("targetDataTable").retain()
							.style().padding(Corner.LEFT, 4).padding(Corner.RIGHT, 4).end()
							.paginated(paginated)
							.sort(true)
							.rowSelectListener(this)
							.clickListener(EL.get(accessor, "onTargetParamClick"))
							.column(MAP_TEXT, msg.get(MSG_CAT_BASE, "parameter")
							, scriptOnly ? UserColumnFunctions.iconWithText(IMG_PATH + IMG_CONFIGURE, 0) : UserColumnFunctions.iconWithText(IMG_PATH, MAP_IMAGE, MAP_TEXT))
								.dataModel(targetValueModel)
					)
				)
			)
		)
		.add(!hideLegend, getLegendPanel())
		;
	}

	/**
	 * On a double click, the row at e.getRow() in paramsValueModel is passed on as required only
	 * if its state is REQUIRED, along with a one-element token list.
	 */
	public void onParamClick(ClickActionEvent e) {
		if (e.isDblClick()) {
			Map<String, Comparable<?>> current = paramsValueModel.get(e.getRow());
			addAttributesToScript(current.containsKey(MAP_STATE) && current.get(MAP_STATE) == AttrState.REQUIRED, getTokens(Lists.newArrayList(current)));
		}
	}

	/**
	 * Same as onParamClick, but indexes targetValueModel.
	 */
	public void onTargetParamClick(ClickActionEvent e) {
		if (e.isDblClick()) {
			Map<String, Comparable<?>> current = targetValueModel.get(e.getRow());
			addAttributesToScript(current.containsKey(MAP_STATE) && current.get(MAP_STATE) == AttrState.REQUIRED, getTokens(Lists.newArrayList(current)));
		}
	}

	/**
	 * Left side holds the attributes/tokens switch and right side the four state icons. Each
	 * icon's id is its AttrState name so onLegendAction can map it back.
	 */
	private UIComponent getLegendPanel() {
		String onActionEL = EL.get(accessor, "onLegendAction");
		String onDisabledEL = EL.get(accessor, "legendDisabled");

		return Component.panel().style().height(20).padding(Corner.TOP, 8).end()
		.add(Component.panel().style().floating(FloatType.LEFT).end()
				.add(buildAttrCategoryLink()))
		.add(Component.panel().style().floating(FloatType.RIGHT).end()
			.add(buildLink(AttrState.REQUIRED, IMG_REQUIRED, onActionEL, onDisabledEL))
			.add(buildLink(AttrState.OPTIONAL, IMG_OPTIONAL, onActionEL, onDisabledEL))
			.add(buildLink(AttrState.NOT_IN_USE, IMG_UNUSED, onActionEL, onDisabledEL))
			.add(buildLink(AttrState.NON_CONFIGURATION, IMG_CONFIGURE, onActionEL, onDisabledEL)))
		.build();
	}

	/**
	 * Each link is disabled while its own mode is active, so only the other mode can be clicked;
	 * immediate partial submits skip validation of the rest of the form.
	 */
	private PanelBuilder buildAttrCategoryLink() {
		return Component.panel()
				.add(Component.text().value(msg.get(MSG_CAT_BASE, "show")))
				.add(Component.link().id("linkAttributes")
					.immediate(true)
					.partialSubmit(true)
					.action(EL.get(accessor, "onShowAttributes"))
					.style().padding(new int[]{0,0,0, 4}).end()
					.styleClass("txtEdit")
					.ve("disabled", EL.get(accessor, "showingAttributes"), Boolean.class)
					.add(Component.text().value(msg.get(MSG_CAT_BASE, "attributes")))
				)
				.add(Component.text().value("|").style().padding(new int[]{0,0,0, 4}).end())
				.add(Component.link().id("linkTokens")
					.immediate(true)
					.partialSubmit(true)
					.styleClass("txtEdit")
					.action(EL.get(accessor, "onShowTokens"))
					.style().padding(new int[]{0,0,0, 4}).end()
					.ve("disabled", EL.get(accessor, "showingTokens"), Boolean.class)
					.add(Component.text().value(msg.get(MSG_CAT_BASE, "tokens")))
				);
	}

	public boolean isShowingAttributes() {
		return showingAttributes;
	}

	public boolean isShowingTokens() {
		return !showingAttributes;
	}

	/**
	 * The component id is configuration.name(), which AttrState.valueOf in onLegendAction turns
	 * back into the state; the alt text comes from configuration.id().
	 */
	private LinkBuilder buildLink(AttrState configuration, String img, String actionListener, String onDisabledEL) {
		return Component.link().action(actionListener)
			.id(configuration.name())
			.add((Component.image().imagePath(IMG_PATH + img).alt(getToolTip(configuration.id())).style().width(16).height(16).end()).vertAlignMiddle());
	}


	public boolean isLegendDisabled() {
		return CollectionUtils.isEmpty(currentSelectedRows);
	}


	/**
	 * The source id must be an AttrState constant name, or valueOf throws
	 * IllegalArgumentException. Each selected row takes the new state and its image, and the
	 * script model's attribute-state map is updated under the row's MAP_ATTR name.
	 */
	public void onLegendAction(ActionEvent e) {
		UIComponent uiComp = (UIComponent)e.getSource();
		if (uiComp != null) {
			String id = uiComp.getId();
			AttrState newState = AttrState.valueOf(id);
			if (CollectionUtils.isNotEmpty(currentSelectedRows)) {
				for (Map<String, Comparable<?>> map : currentSelectedRows) {
					map.put(MAP_STATE, newState);
					map.put(MAP_IMAGE, newState.image());
					String attrName = (String) map.get(MAP_ATTR);
					model.getAttrStates().put(attrName, newState);
				}
				if (newState == AttrState.REQUIRED) {
				}
				else if (newState == AttrState.OPTIONAL) {
				}
			}
		}
	}

	public void addAttributesToScript(boolean isRequired,  List<String> tokens) {

	}


	/**
	 * Reads the "token" key, the same as MAP_TOKEN, giving one entry per row in row order; a row
	 * without a token adds null.
	 */
	private List<String> getTokens(List<Map<String, Comparable<?>>> currentSelectedRows) {
		List<String> tokens = Lists.newArrayList();
		for (Map<String, Comparable<?>>map : currentSelectedRows) {
			tokens.add((String) map.get("token"));
		}
		return tokens;
	}

	/**
	 * The lookup uses category MSG_CAT ("acli.editor.script.type") with key
	 * "attribute.legend.tooltip." plus the state id.
	 */
	private String getToolTip(String id) {
		return msg.get(MSG_CAT, "attribute.legend.tooltip." + id);
	}

	public ScriptContinueView getContinueEditor() {
		return continueEditor;
	}

	public ScriptErrorConditionView getErrorEditor() {
		return errorEditor;
	}

	public ScriptPrerequisiteView getPrerequisiteEditor() {
		return prerequisiteEditor;
	}

	private boolean hasAttribs() {
		return acliModel.hasAttributes();
	}

	/**
	 * Sub-editors are created lazily with accessors chained under this view's accessor, so their
	 * bindings resolve through the getters below. The extraction editor exists only when the ACLI
	 * model has attributes. Row lists are rebuilt on every call.
	 */
	private void initInternal() {
		// INIT CONTENT VIEWS & MODELS

		// Error Conditions View
		if (errorEditor == null) {
			errorEditor = new ScriptErrorConditionView(EL.chain(accessor, "errorEditor"));
			errorEditor.setModel(model.getErrors());
			errorEditor.setDataModel(model);
		}

		// Continue Patterns View
		if (continueEditor == null) {
			continueEditor = new ScriptContinueView(EL.chain(accessor, "continueEditor"));
			continueEditor.setModel(model.getContinuations());
		}

		// Prerequisite View
		if (prerequisiteEditor == null) {
			prerequisiteEditor = new ScriptPrerequisiteView(EL.chain(accessor, "prerequisiteEditor"));
			prerequisiteEditor.setDataModel(model);
		}

		// Attribute Extraction View
		if (hasAttribs() && extractionEditor == null) {
			extractionEditor = new ScriptAttrExtractionView(EL.chain(accessor, "extractionEditor"));
			extractionEditor.setAttributes(acliModel.getSchemaModel());
			extractionEditor.setModel(model.getExtractions());
		}

		refreshAttrTables();
	}

	/**
	 * Only schema attributes whose name is in the ACLI label map get a row, and each attribute is
	 * read as a BeanObject. A state recorded in the script model wins; otherwise the row defaults
	 * to NOT_IN_USE.
	 */
	private <T extends IBeanEntity> void refreshActionParamsModel() {
		this.paramsValueModel = Lists.newArrayList();
		if (hasAttribs()) {
			Map<String, String> lblMap = acliModel.getAttribToLabelMap();
			Map<String, T> attributes = acliModel.getSchemaModel().getAttributes();
			if (attributes != null) {
				for (IBeanEntity attr : attributes.values()) {
					String attrName = (String) ((BeanObject) attr).getTypedValue("RCDSI-AttributeDefinition_AttrName");
					String attrLbl = (String) ((BeanObject) attr).getTypedValue("RCDSI-AttributeDefinition_Label");
					if (lblMap.containsKey(attrName)) {
						Map<String, Comparable<?>> map = Maps.newHashMap();
						map.put(MAP_ATTR, attrName);
						map.put(MAP_NAME, attrLbl);
						map.put(MAP_TOKEN, lblMap.get(attrName));
						if (model.getAttrStates().containsKey(attrName)) {
							map.put(MAP_STATE, model.getAttrStates().get(attrName));
							map.put(MAP_IMAGE, model.getAttrStates().get(attrName).image());
						}
						else {
							map.put(MAP_STATE, AttrState.NOT_IN_USE);
							map.put(MAP_IMAGE, AttrState.NOT_IN_USE.image());
						}
						map.put(MAP_TEXT, showingAttributes ? attrLbl : lblMap.get(attrName));
						paramsValueModel.add(map);
					}
				}
			}
		}
	}

	/**
	 * Skipped when the target type is NONE; otherwise rows come from the bean info of the target's
	 * entity type. Attributes must be in the label map, and the one named attribute in the
	 * condition is kept only for EQUIPMENT_MGR targets.
	 */
	private void refreshTargetParamsModel() {
		this.targetValueModel = Lists.newArrayList();
		if (acliModel.getTargetType() != ACLITarget.NONE) {
			Map<String, String> lblMap = acliModel.getAttribToLabelMap();
			ACLITarget targetType = acliModel.getTargetType();
			String entityType = targetType.entityType();
			BeanInfo bInfo = NVManager.getInstance().getBeanInfo(entityType);
			Map<String, AttributeInfo> attributes = bInfo.getAttributes();
			for (AttributeInfo attr : attributes.values()) {
				if (lblMap.containsKey(attr.getAttrName()) &&
					(acliModel.getTargetType() == ACLITarget.EQUIPMENT_MGR ||
					   !"RedCell.Config.EquipmentManager_Name".equals(attr.getAttrName()))) { // hack
					Map<String, Comparable<?>> map = Maps.newHashMap();
					map.put(MAP_ATTR, attr.getAttrName());
					map.put(MAP_NAME, attr.getName());
					map.put(MAP_TOKEN, lblMap.get(attr.getAttrName()));
					if (model.getAttrStates().containsKey(attr.getAttrName())) {
						map.put(MAP_STATE, model.getAttrStates().get(attr.getAttrName()));
						map.put(MAP_IMAGE, model.getAttrStates().get(attr.getAttrName()).image());
					}
					else {
						map.put(MAP_STATE, AttrState.NOT_IN_USE);
						map.put(MAP_IMAGE, AttrState.NOT_IN_USE.image());
					}
					map.put(MAP_TEXT, showingAttributes ? attr.getName() : lblMap.get(attr.getAttrName()));
					targetValueModel.add(map);
				}
			}
		}
	}

	/**
	 * A selection replaces the stored rows and a deselection clears them; exceptions are printed
	 * and swallowed so the table's event handling goes on.
	 */
	@Override
	public void rowSelectionChange(SelectionEvent e) {
		try {
			if (e.isRowSelected()) {
				this.currentSelectedRows = e.getCurrentSelection();
			}
			else {
				this.currentSelectedRows.clear();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts at the cursor of the editor from the latest build; failures are printed, not thrown.
	 */
	void insertIntoScript(String string) {
		try {
			editor.insertAtCursor(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs getComponent to have built the tables, since both builders are rebound here after the
	 * rows are rebuilt with labels.
	 */
	public void onShowAttributes(ActionEvent e) {
		this.showingAttributes = true;
		refreshAttrTables();
		targetAttrTbl.dataModel(targetValueModel);
		paramsAttrTbl.dataModel(paramsValueModel);
	}

	/**
	 * Rows are rebuilt with tokens as MAP_TEXT, then rebound as in onShowAttributes.
	 */
	public void onShowTokens(ActionEvent e) {
		this.showingAttributes = false;
		refreshAttrTables();
		targetAttrTbl.dataModel(targetValueModel);
		paramsAttrTbl.dataModel(paramsValueModel);
	}

	/**
	 * When a label map was supplied, action rows come from it instead of the schema; target rows
	 * always come from the target bean info.
	 */
	private void refreshAttrTables() {
		if (attrLblMap != null) {
			refreshSchemaAttributes(attrLblMap);
		} else {
			refreshActionParamsModel();
		}
		refreshTargetParamsModel();
	}

	/**
	 * All three tab predicates accept only the SHOW and CONFIGURE types.
	 */
	private boolean isUsingContPatterns() {
		return acliModel.getType() == ACLIType.SHOW
			|| acliModel.getType() == ACLIType.CONFIGURE;
	}

	private boolean isUsingErrorCond() {
		return acliModel.getType() == ACLIType.SHOW
			|| acliModel.getType() == ACLIType.CONFIGURE;
	}

	private boolean isUsingPrerequisiteValidate() {
		return acliModel.getType() == ACLIType.SHOW
			|| acliModel.getType() == ACLIType.CONFIGURE;
	}

	/**
	 * Each value list must hold at least two items: index 0 is the label and index 1 the token.
	 * For "a" mapped to ["Label A", "tokA"], the row text is "Label A" when showing attributes and
	 * "tokA" otherwise. With no attributes the list stays empty. The table is rebound only once it
	 * exists.
	 */
	@Override
	public void refreshSchemaAttributes(Map<String, List<String>> attrLblMap) { // attr -> [label, token]
	    this.attrLblMap = attrLblMap;
	    this.paramsValueModel = Lists.newArrayList();
		if (hasAttribs()) {
			Iterator<Map.Entry<String,List<String>>> iterator = attrLblMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, List<String>> entry = iterator.next();
				String attrName = entry.getKey();
				String attrLbl = entry.getValue().get(0);
				String token= entry.getValue().get(1);
				Map<String, Comparable<?>> map = Maps.newHashMap();
				map.put(MAP_ATTR, attrName);
				map.put(MAP_NAME, attrLbl);
				map.put(MAP_TOKEN, token);
				if (model.getAttrStates().containsKey(attrName)) {
					map.put(MAP_STATE, model.getAttrStates().get(attrName));
					map.put(MAP_IMAGE, model.getAttrStates().get(attrName).image());
				}
				else {
					map.put(MAP_STATE, AttrState.NOT_IN_USE);
					map.put(MAP_IMAGE, AttrState.NOT_IN_USE.image());
				}
				map.put(MAP_TEXT, showingAttributes ? attrLbl : token);
				paramsValueModel.add(map);
			}

		}
	    if (paramsAttrTbl != null) {
	    	paramsAttrTbl.dataModel(paramsValueModel);
	    }

	}

	public boolean isScriptOnly() {
		return scriptOnly;
	}

	/**
	 * scriptOnly, height and hideLegend are read while building, so they must be set before
	 * getComponent.
	 */
	public void setScriptOnly(boolean scriptOnly) {
		this.scriptOnly = scriptOnly;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isHideLegend() {
		return hideLegend;
	}

	public void setHideLegend(boolean hideLegend) {
		this.hideLegend = hideLegend;
	}



}
