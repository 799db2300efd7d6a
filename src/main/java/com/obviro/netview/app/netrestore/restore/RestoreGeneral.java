/*
 * Backs a restore editor screen. It keeps a list of restore targets, lets the user add equipment
 * or groups through an entity-selection popup, and lets them give the selected target either a
 * label or a stored configuration file. getComponent builds the panels and binds their values and
 * rendered/disabled flags through EL expressions under the accessor, so the page calls this
 * object's getters, setters and action methods on each request. Selection state (target index,
 * config type, label OID, config file index and OID) is shared between rowSelectionChange, the
 * apply actions and those getters. Labels and config file lists are fetched from IRestoreService
 * and cached per target OID. After target changes, updateDriverOptions tells the parent view
 * whether the targets are groups, equipment or none.
 */
package com.obviro.netview.app.netrestore.restore;

import com.obviro.common.collections.Tuples;
import com.obviro.ddi.configure.model.RestoreData;
import com.obviro.ddi.configure.model.RestoreTarget;
import com.obviro.ddi.configure.model.RestoreType;
import com.obviro.netview.app.netrestore.backup.BackupGeneral;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.IRestoreService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Handles configuration of restore data. Manages a table of targets (equipment and groups), a popup for the
 * EntitySelector, and a panel for configuration (apply and apply to all)
 * 
 */

public class RestoreGeneral implements ICustomComponent<UIComponent>, IEntitySelectorListener, IRestoreDefs,
		RowSelectionListener {

	/**
	 * Image folder passed to the status column's icon-with-text renderer in buildTargetTable.
	 */
	private static final String RESTORE_TARGET_STATE_IMAGES_PATH = "/images/job/";
	/**
	 * Initial label choice; it stays in effect for the label combos and applyToAllClicked until
	 * the user or a row selection replaces it.
	 */
	private static final String CURRENT_LABEL_OID = "com.obviro.redcell.netrestore.label.Label::Current.1";

	/**
	 * Top-selection types that user can pick types of config from table of configs, or the label drop-down
	 */
	enum ConfigType {
		/**
		 * type is config
		 */
		CONFIG_FILE,
		/**
		 * type is label
		 */
		LABEL;
	}

	/**
	 * Log for this class.
	 */
	private static Log LOG = Logger.getLogger(RestoreGeneral.class);
	/**
	 * Category prefix for the msg.get(VIEW_MSG_CAT, key) lookups that give localized captions.
	 */
	private static final String VIEW_MSG_CAT = "restore.edit";

	/**
	 * Prefix of every EL binding built here, so it must be set before any panel is built or the
	 * page cannot reach this object.
	 */
	private String accessor;
	/**
	 * Label OID to display text, loaded once in initInternal; the apply actions read summaries
	 * from it, and an OID missing here gives a null summary.
	 */
	private Map<String, String> allLabels;

	/**
	 * Data for Form.
	 */
	private RestoreData restoreData;

	/**
	 * Set to DISABLED while the selection popup is open and back to ENABLED when selectionApplied
	 * sees a closing event.
	 */
	private IEditorStateController editorController;

	/**
	 * Created in getTargetPanel; the add actions change its entity type and preselection, so
	 * getComponent must have run before them.
	 */
	private EntitySelectionView.EntitySelectionViewBuilder entitySelector;

	/**
	 * While either adding flag is set the popup is rendered; this one also makes selectionApplied
	 * fetch the picked OIDs as equipment rather than groups.
	 */
	private boolean isAddingEquipmentTargets = false;

	private boolean isAddingGroupTargets = false;
	private IMessages msg;
	/**
	 * Popup holding the entity selector, rendered through equipmentPopupVisible.
	 */
	private SimplePopupBuilder pp;
	private IRestoreService service;
	private BeanTableBuilder targetTable; // table of targets
	/**
	 * Retained across builds; getTargetPanel adds a fresh target table into it.
	 */
	private PanelBuilder tablePanel;
	/**
	 * Rows of the target table; selectedTargetIndex indexes into this list, so its order must
	 * match the table rows.
	 */
	private List<RestoreTarget> restoreTargets;

	/**
	 * Null until a target row is selected; the radio getter reports LABEL while it is null.
	 */
	private ConfigType selectedConfigType;
	/**
	 * Index into restoreTargets, -1 when no target row is selected; tableAction shifts it when an
	 * earlier row is deleted.
	 */
	private int selectedTargetIndex = -1;
	/**
	 * Index into configFileModel for the chosen file row, -1 when none; reset whenever a target
	 * row is selected.
	 */
	private int selectedConfigIndex = -1;
	private String selectedLabelOID = CURRENT_LABEL_OID;
	private String selectedConfigFileOID;
	/**
	 * Rows of the config file table for the current target; it is the same list object that
	 * configFileModelMap caches for that target.
	 */
	private List<BeanEntity> configFileModel;

	/**
	 * Config file rows per target OID, filled on first request so switching back to a target does
	 * not call the service again.
	 */
	private Map<String, List<BeanEntity>> configFileModelMap;
	/**
	 * Set when rowSelectionChange pushes a target's stored label into selectedLabelOID, so that
	 * the next setSelectedLabel call is ignored once instead of overwriting it.
	 */
	private boolean programaticLabelSelect;
	/**
	 * True when the selected target is not a group; it chooses between the equipment and group
	 * config panels and between the two label combos.
	 */
	private boolean isEquipmentSelected;
	private IRestoreTargetHandler targetHandler;
	/**
	 * Kept so rowSelectionChange and setSelectedConfigType can swap in a new data model for the
	 * current target.
	 */
	private EntityTableBuilder configFileTable;
	/**
	 * Columns of the config file table; applyClicked reads the file name and version values by the
	 * same keys.
	 */
	private final String[] CONFIG_FILE_COLUMNS = { "NR_Config_FileName", "NR_Config_DateStored", "NR_Config_Version" };

	// Labels per target OID, filled on demand from the restore service.
	private HashMap<String, Map<String, String>> targetLabels;

	/**
	 * Built once and retained; rowSelectionChange clears and refills it with the labels of each
	 * equipment target that is selected.
	 */
	private ComboSelectBuilder targetLabelCombo;

	/**
	 * Only loads the message bundle; targets, data, labels and handlers stay null here.
	 */
	public RestoreGeneral() {
		msg = MessageFactory.load("localization.nr_backup_messages");
	}

	/**
	 * The parent view is used both as the target handler and the editor controller, and
	 * initInternal runs last because it replaces an empty target list or null data with new
	 * objects.
	 */
	@SuppressWarnings("unchecked")
	public RestoreGeneral(String accessor, RestoreData restoreData, List<RestoreTarget> contextData,
			RestoreView parentView) {
		this();
		if (LOG.isDebugEnabled())
			LOG.debug("RestoreGeneral: Entering");

		this.accessor = accessor;
		this.restoreData = restoreData;
		this.restoreTargets = contextData;
		this.targetHandler = parentView;
		this.editorController = parentView;

		initInternal();
	}

	// ///////////////////////////////////////////////////////////////////
	// UI events
	// //////////////////////////////////////////////////////////////////

	public void addEquipmentAction(ActionEvent event) {
		// Disables the editor, preselects the current targets, sets the flag that renders the
		// popup, and only then loads the selector model with the equipment type in place.
		editorController.setState(IEditorStateController.STATE.DISABLED);
		entitySelector.entityType("EquipmentManager");
		entitySelector.currentSelection(getTargetsAsOIDs());
		isAddingEquipmentTargets = true;
		entitySelector.loadModel();
	}

	/**
	 * Same as addEquipmentAction but for groups; isAddingEquipmentTargets stays false, so
	 * selectionApplied fetches the picked OIDs as group targets.
	 */
	public void addGroupAction(ActionEvent event) {
		editorController.setState(IEditorStateController.STATE.DISABLED);
		entitySelector.entityType("RC_EquipmentGroup");
		entitySelector.currentSelection(getTargetsAsOIDs());
		isAddingGroupTargets = true;
		entitySelector.loadModel();
	}

	/**
	 * Add list of target(s) to the model of targets - that will be then used in the table.
	 * 
	 * @param isEquipment
	 * @param oids
	 */
	private void addTargetsToModel(boolean isEquipment, List<String> oids) {
		// The service turns OIDs into RestoreTarget rows that are appended after existing ones; a
		// null or empty result leaves the list unchanged.
		List<RestoreTarget> targets = getService().getRestoreTargets(isEquipment, oids);
		if (CollectionUtils.isNotEmpty(targets)) {
			this.restoreTargets.addAll(targets);
		}
	}

	/**
	 * Writes the current choice into the selected row only, and does nothing when no row is
	 * selected. A config file gets the summary "fileName / version", e.g. file "core.cfg" with
	 * version "3" becomes "core.cfg / 3". For config files, isApplyDisabled keeps the button
	 * disabled until a file row has been chosen.
	 */
	@SuppressWarnings("unchecked")
	public void applyClicked(ActionEvent e) {
		if (selectedTargetIndex >= 0) {
			RestoreTarget model = restoreTargets.get(selectedTargetIndex);

			if (selectedConfigType == ConfigType.LABEL) {
				model.setType(RestoreType.LABEL);
				model.setConfigOID(selectedLabelOID);
				model.setConfigSummary(allLabels.get(selectedLabelOID));
			} else {
				model.setType(RestoreType.CONFIG);
				model.setConfigOID(selectedConfigFileOID);
				BeanEntity configBean = configFileModel.get(selectedConfigIndex);
				String fileName = configBean.getValue("NR_Config_FileName");
				String version = configBean.getValue("NR_Config_Version");
				model.setConfigSummary(fileName + " / " + version);
			}
		}
	}

	/**
	 * Puts the currently selected label on every target. Group targets always take it; equipment
	 * targets take it only if their own label set contains it.
	 */
	@SuppressWarnings("unchecked")
	public void applyToAllClicked(ActionEvent e) {
		if (CollectionUtils.isNotEmpty(restoreTargets)) {
			String descr = allLabels.get(selectedLabelOID);

			int skippedTargets = 0;
			for (RestoreTarget model : restoreTargets) {

				// Targets already on the chosen label are left alone and are not counted as
				// skipped. Targets with no config yet are not equal to the chosen label.
				if (selectedLabelOID.equals(model.getConfigOID())) {
					continue;
				}

				// Example: three targets, one already on the label, one group and one equipment
				// without that label, gives one group updated, one untouched and skippedTargets =
				// 1.
				if (!model.isGroup() && !targetHasLabel(model.getEntityID(), selectedLabelOID)) {
					skippedTargets++;
					continue;
				}

				model.setType(RestoreType.LABEL);
				model.setConfigOID(selectedLabelOID);
				model.setConfigSummary(descr);
			}

			// With skippedTargets = 1 the warning reads "1 target was not changed ..."; with 2 it
			// reads "2 targets ...".
			if (skippedTargets > 0) {
				Notify.getInstance().warn(
						skippedTargets + " target" + (skippedTargets == 1 ? "" : "s")
								+ " was not changed because " + descr + " label is not available for the targets.");
			}
		}
	}

	/**
	 * Reads the per-target label cache, or fills it through getTargetLabels; a null label map
	 * counts as not having the label.
	 */
	private boolean targetHasLabel(String targetOid, String labelOid) {
		Map<String, String> labels;
		if (targetLabels != null && targetLabels.containsKey(targetOid)) {
			labels = targetLabels.get(targetOid);
		} else {
			labels = getTargetLabels(targetOid);
		}

		return (labels != null && labels.containsKey(labelOid));
	}

	/**
	 * Stores the builder in configFileTable for later data model swaps; the table starts with
	 * whatever configFileModel holds, which may be null, and pages five rows at a time.
	 */
	private EntityTableBuilder buildConfigFileTable() {
		BeanInfo type = NVManager.getInstance().getBeanInfo("NR_Config");

		configFileTable = Component.table().entity("RestoreConfigFileTable", type)
				.rowSelectListener(this).sort(true).columns(CONFIG_FILE_COLUMNS)
				.dataModel(configFileModel)
				.paginated(5)
				.style(SkinType.DEFAULT);
		return configFileTable;
	}

	/**
	 * Rows come from the membersModel EL binding, not a fixed list, so additions and removals show
	 * on the next render. The delete cell button posts to tableAction, which reads the clicked
	 * button and row from request parameters.
	 */
	private BeanTableBuilder buildTargetTable() {
		return (Component.table().bean("RestoreMemsTable")
				.rowSelectListener(this)
				.sort(true)
				.defaultSortColumn("entityID")
				.column("entityID", msg.get(VIEW_MSG_CAT, "targetCol"), UserColumnFunctions.summary())
				.column("configSummary", msg.get(VIEW_MSG_CAT, "statusCol"),
						UserColumnFunctions.iconWithText(RESTORE_TARGET_STATE_IMAGES_PATH, "configStateIcon",
								"configStateText"))

				.column("entityID", msg.get(VIEW_MSG_CAT, "action"),
						UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"),
								UserColumnFunctions.TableCellButton.CellButton.DELETE), 75)
				.modelEL(EL.get(accessor, "membersModel")).paginated(5)
				).style(SkinType.DEFAULT);
	}

	/**
	 * One item per label, with the OID as value and the text as caption, in the map's iteration
	 * order; empty when no labels are loaded.
	 */
	private List<SelectItem> getAllLabelItems() {
		List<SelectItem> items = Lists.newArrayList();
		if (MapUtils.isNotEmpty(allLabels)) {
			for (Map.Entry<String, String> entry : allLabels.entrySet()) {
				items.add(new SelectItem(entry.getKey(), entry.getValue()));
			}
		}
		return items;
	}

	private List<SelectItem> getTargetLabelItems(String target) {
		List<SelectItem> items = Lists.newArrayList();
		// This local map hides the cache field of the same name; the lookup goes through
		// getTargetLabels, so it is cached.
		Map<String, String> targetLabels = getTargetLabels(target);

		if (MapUtils.isNotEmpty(targetLabels)) {
			for (Map.Entry<String, String> entry : targetLabels.entrySet()) {
				items.add(new SelectItem(entry.getKey(), entry.getValue()));
			}
		}

		return items;
	}

	/**
	 * Retrieve the labels for this target, cached per target
	 * 
	 * @param target
	 * @return
	 */
	private Map<String, String> getTargetLabels(String target) {

		// The cache is created lazily on first use.
		if (targetLabels == null) {
			targetLabels = new HashMap<String, Map<String, String>>();
		}

		// The service is asked once per target; a null answer is stored too, so containsKey then
		// holds and no second fetch is made.
		if (!targetLabels.containsKey(target)) {
			targetLabels.put(target, getService().getTargetLabels(target));
		}

		return targetLabels.get(target);
	}

	/**
	 * Panels are added in order protocol, targets, configuration. Building the target and
	 * configure panels creates entitySelector, configFileTable and targetLabelCombo, which the
	 * event handlers later rely on. Any exception is logged and null is returned.
	 */
	@Override
	public UIComponent getComponent() {
		try {

			// ----------- ----------- ----------- ----------- ----------- ----------- ----------- ----------- -----------
			// *********** Main Panel ***********
			// ----------- ----------- ----------- ----------- ----------- ----------- ----------- ----------- -----------
			PanelBuilder mainPanel = Component.panel().style().height(560).end();

			mainPanel.add(getProtocolPanel()).add(getTargetPanel()).add(getConfigurePanel());
			return mainPanel.build();
		} catch (Exception e) {
			LOG.error("Exception:", e);
		}

		return null;
	}

	public List<BeanEntity> getConfigFileModel() {
		return configFileModel;
	}

	/**
	 * Fetch config file model for a specific target, cached per target.
	 * @param targetOID
	 *            the target equipment/group whose config file details are of interest
	 * @return List of configuration file entities for all configurations that exist for the target
	 */
	private List<BeanEntity> getConfigFileModelForTarget(String targetOID) {
		// A null service result is replaced by an empty list and cached. An exception returns a
		// fresh empty list that is not cached, so the next call tries the service again.
		try {

			if (configFileModelMap == null) {
				configFileModelMap = new HashMap<String, List<BeanEntity>>();
			}

			if (configFileModelMap.containsKey(targetOID)) {
				return configFileModelMap.get(targetOID);
			}

			List<BeanEntity> targetModel = getService().getTargetConfigFiles(targetOID);
			if (targetModel == null) {
				targetModel = Lists.newArrayList();
			}

			configFileModelMap.put(targetOID, targetModel);

			return targetModel;
		} catch (Exception e) {
			e.printStackTrace();
			return Lists.newArrayList();
		}
	}

	/**
	 * Grab varying config info title.
	 * 
	 * @return
	 */
	public String getConfigInfoTitle() {
		// Three cases: no targets at all, targets but none selected, or a target selected.
		if (CollectionUtils.isEmpty(restoreTargets)) {
			return msg.get(VIEW_MSG_CAT, "config.title.no.selected.targets");
		}

		if (selectedTargetIndex == -1) {
			return msg.get(VIEW_MSG_CAT, "config.title.select.target");
		}

		return msg.get(VIEW_MSG_CAT, "config.title.selected.target");
	}

	/**
	 * Return string that explains state of config table
	 * 
	 * @return
	 */
	public String getConfigTableStatusMsgText() {
		// A null or empty model shows the empty message instead of a count.
		if (CollectionUtils.isEmpty(configFileModel)) {
			return msg.get(VIEW_MSG_CAT, "config.file.model.empty");
		}

		// Exactly 100 rows adds "(limit reached)"; e.g. 42 rows gives the arguments "42" and "".
		boolean limitReached = (configFileModel.size() == 100);
		String configCount = configFileModel.size() + "";
		String limitStr = limitReached ? "(limit reached)" : "";

		return msg.fetch("restore.edit.config.file.model.contains", new String[] { configCount, limitStr });
	}

	/**
	 * Display config file options for configuring restore data.
	 * 
	 * @return
	 */

	@SuppressWarnings("unchecked")
	private PanelBuilder getConfigureConfigFilePanel() {
		// Rendered only while CONFIG_FILE is chosen; it holds the file table, an apply button
		// bound to applyClicked and isApplyDisabled, and the status text. Returns null if building
		// throws.
		try {

			PanelBuilder mainPanel = Component.panel().style().margin(Corner.TOP, 10).height(340).end()
					.ve("rendered", EL.get(accessor, "showingConfigurationFiles"), Boolean.class);

			PanelBuilder innerPanel = Component.panel().style().margin(Corner.LEFT, 5)
					.margin(Corner.RIGHT, 5)
					.margin(Corner.TOP, 5).margin(Corner.BOTTOM, 5).end();
			innerPanel.add(Component.label().value(
					msg.get(VIEW_MSG_CAT, "config.select.file") + " "));

			mainPanel.add(innerPanel);
			mainPanel.add(buildConfigFileTable());

			mainPanel.add(Component.grid().cols(2).widthPercent(100).colAlignRight().on(0, 1).add(
					Component.panel().style().padding(Corner.LEFT, 10).end().
							add(Component.buttonGroup().addTitleButton(
									msg.get(VIEW_MSG_CAT, "config.apply"),
									true,
									EL.get(accessor, "applyClicked"),
									null).ve("disabled", EL.get(accessor, "applyDisabled"), Boolean.class))));

			mainPanel.add(
					Component.label().ve("value", EL.get(accessor, "configTableStatusMsgText"), String.class));
			return mainPanel;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Config labels panel.
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private PanelBuilder getConfigureLabelPanel(String id) {
		// Called for the group and equipment panels. The target-label combo is created on the
		// first call only, so its id carries that first prefix, and the same builder is then added
		// under both panels.
		if (targetLabelCombo == null) {
			targetLabelCombo = Component.comboSelection(id + "targetLabelCombo").retain()
					.style().width(175).end()
					.partialSubmit(true).ve("value", EL.get(accessor, "selectedLabel"), String.class)
					.ve("rendered", EL.not(accessor, "showAllLabelsSelector"), Boolean.class);
		}

		try {
			PanelBuilder mainPanel = Component.panel().id(id + "labelConfigPanel").style().margin(Corner.TOP, 10).height(320).end()
					.ve("rendered", EL.get(accessor, "showingConfigureLabels"), Boolean.class);

			PanelBuilder innerPanel = Component.panel().style().margin(Corner.LEFT, 5)
					.margin(Corner.RIGHT, 5)
					.margin(Corner.TOP, 5).margin(Corner.BOTTOM, 5).end();
			innerPanel.add(Component.label().value(msg.get(VIEW_MSG_CAT, "config.select.label") + " "));

			// This combo lists all labels and is shown only when showAllLabelsSelector is true;
			// the target combo is shown otherwise. Both write to selectedLabel.
			innerPanel.add(Component.comboSelection(id + "allLabelCombo").style().width(175).end()
					.partialSubmit(true).ve("value", EL.get(accessor, "selectedLabel"), String.class)
					.ve("rendered", EL.get(accessor, "showAllLabelsSelector"), Boolean.class)
					.addItems(getAllLabelItems()));
			innerPanel.add(targetLabelCombo);
			mainPanel.add(innerPanel);
			// Apply acts on the selected row; apply-to-all acts on every target and is enabled
			// only as isApplyToAllDisabled allows.
			mainPanel.add(Component.panel().style().padding(Corner.LEFT, 10).end().add(
					Component.buttonGroup()
							.addTitleButton(msg.get(VIEW_MSG_CAT, "config.apply"), true,
									EL.get(accessor, "applyClicked"), null)
							.ve("disabled", EL.get(accessor, "applyDisabled"), Boolean.class).end().addTitleButton(
									msg.get(VIEW_MSG_CAT, "config.apply.all"), true,
									EL.get(accessor, "applyToAllClicked"), null).ve("disabled",
											EL.get(accessor, "applyToAllDisabled"), Boolean.class)
							.end()));

			return mainPanel;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Groups choose from all labels; equipment only from the labels fetched for that target.
	 */
	public boolean isShowAllLabelsSelector() {
		return !isEquipmentSelected;
	}

	private UIComponent getProtocolPanel() {

		// A single protocol combo bound to getProtocol and setProtocol, with items shared with the
		// backup screen.
		FormLayoutBuilder formPanel = (Component
				.formLayout().id("restoreProtocolPanel")
				.localization(msg, "restore.edit.options").hideHints(true)
				.highlight(false)
				.column().widthPercent(45))
				.addField((AbstractInputBuilder) Component.comboSelection("protocol")
						.ve("value", EL.get(accessor, "protocol"), String.class)
						.partialSubmit(true)
						.addItems(getProtocolItems())).end();

		PanelBuilder pbui = Component.panel().style().margin(Corner.BOTTOM, 10).end();
		pbui.styleClass("clearfix").add(formPanel);

		return pbui.build();
	}

	private List<SelectItem> getProtocolItems() {
		return BackupGeneral.getProtocolItems();
	}

	/**
	 * Return a "configuration" panel
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private PanelBuilder getConfigurePanel() {
		// Hidden while the selection popup is shown. Inside it, the group panel or the equipment
		// panel is rendered depending on the selected target's type, and only equipment gets the
		// radio that switches between label and config file.
		try {
			PanelBuilder mainPanel = Component.panel().style().margin(Corner.TOP, 10).height(320).end()
					.ve("rendered", EL.not(accessor, "popupVisible"), Boolean.class);

			// ---------- Inner panel- Header ----------------
			PanelBuilder invertedPanel = Component.panel().style().margin(Corner.LEFT, 5)
					.margin(Corner.RIGHT, 5)
					.margin(Corner.TOP, 5).margin(Corner.BOTTOM, 5).end();
			invertedPanel.add(Component.text().h4().ve(
					"value", EL.get(accessor, "configInfoTitle"), String.class));

			// ---------- ----------- ----------- ----------- ----------- ----------- ----------- -----------
			// *********** Inner panel- Group Configurations ***********
			// ---------- ----------- ----------- ----------- ----------- ----------- ----------- -----------
			PanelBuilder groupPanel = Component.panel().ve("rendered",
					EL.get(accessor, "groupTargetSelected"), Boolean.class);
			groupPanel.add(getConfigureLabelPanel("grp"));
			invertedPanel.add(groupPanel);

			// ---------- ----------- ----------- ----------- ----------- ----------- ----------- -----------
			// *********** Inner panel- Equipment Configurations ***********
			// ---------- ----------- ----------- ----------- ----------- ----------- ----------- -----------
			PanelBuilder equipPanel = Component.panel().style().padding(Corner.TOP, 10).end()
					.ve("rendered", EL.get(accessor, "equipmentTargetSelected"), Boolean.class).
					add(
							Component.radioSelect("configType")
									.ve("value", EL.get(accessor, "selectedConfigType"), String.class)
									.partialSubmit(true).immediate(true)
									.addItem(ConfigType.LABEL, msg.get(VIEW_MSG_CAT, "config.label"))
									.addItem(ConfigType.CONFIG_FILE, msg.get(VIEW_MSG_CAT, "config.config"))) // Add
																												// radio
																												// selection
																												// Label/Config-File
			.add(getConfigureConfigFilePanel()).
					add(getConfigureLabelPanel("eqp")); // Add config
														// view/Labels

			invertedPanel.add(equipPanel);

			// Add inverted panel
			mainPanel.add(invertedPanel);
			return mainPanel;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Add model.
	 * 
	 * @return
	 */
	public List<RestoreTarget> getMembersModel() {
		// Returns the live list, so the table shows every change made through the actions here.
		return restoreTargets;
	}

	public RestoreData getModel() {
		return restoreData;
	}

	public String getProtocol() {
		// A null restoreData makes the protocol read null and ignores writes.
		if (this.restoreData != null)
			return this.restoreData.getProtocol();

		return null;
	}

	public void setProtocol(String protocol) {
		if (this.restoreData != null)
			this.restoreData.setProtocol(protocol);
	}

	/**
	 * Extracts the OIDs from list of BeanEntities passed in
	 * 
	 * @param beans
	 * @return
	 */
	private List<String> getOIDs(List<BeanEntity> beans) {

		// Returns an empty list for null or empty input.
		List<String> oids = Lists.newArrayList();

		if (CollectionUtils.isNotEmpty(beans)) {

			for (BeanEntity bean : beans) {
				oids.add(bean.getEntityID());
			}
		}
		return oids;
	}

	private UIComponent getPanelButtons() {
		// Remove-all is disabled while there are no targets.
		return Component
				.buttonGroup()
				.addTitleButton(msg.get(VIEW_MSG_CAT, "addEquipmentBtn"), true,
						EL.get(accessor, "addEquipmentAction"), null).end()
				.addTitleButton(msg.get(VIEW_MSG_CAT, "addGroupBtn"), true, EL.get(accessor, "addGroupAction"), null)
				.end()
				.addTitleButton(msg.get(VIEW_MSG_CAT, "removeAllBtn"), true, EL.get(accessor, "removeAllAction"), null)
				.ve("disabled", EL.get(accessor, "removeAllButtonDisabled"), Boolean.class).end().build();
	}

	/** Final result of configuration. */
	public RestoreData getRestoreData() {
		// The current target list is attached every time this is called, so the result reflects
		// all edits made so far.
		this.restoreData.setTargets(restoreTargets);
		return this.restoreData;
	}

	public String getSelectedConfigType() {
		// LABEL is reported as the default, which matches the type rowSelectionChange picks for an
		// unconfigured target.
		return selectedConfigType == null ? ConfigType.LABEL.name() : selectedConfigType.name();
	}

	public String getSelectedLabel() {
		return selectedLabelOID;
	}

	/** Return service. */
	private IRestoreService getService() {
		// Looked up lazily on first use and reused afterwards.
		if (this.service == null) {
			this.service = ServiceFactory.get(IRestoreService.class);
		}

		return this.service;
	}

	/**
	 * Get member panel.
	 * 
	 * @return
	 */
	private PanelBuilder getTargetPanel() {
		// Keep the same panel instance; the table is rebuilt into it
		if (tablePanel == null) {
			tablePanel = Component.panel().retain();
		}
		// A new table builder is made on each call and added into the retained panel.
		targetTable = buildTargetTable();
		tablePanel.add(targetTable);

		// The selector starts with the equipment type and the current targets preselected, and
		// reports back to selectionApplied through this listener.
		entitySelector = Component.entitySelectionPanel("EquipmentManager")
				.currentSelection(
						getTargetsAsOIDs()).multiSelect(true)
				.listener(this).usedInPopup(true);

		pp = Component.simplePopup("restoreEquipSelectPanId").ve("rendered",
				EL.get(accessor, "equipmentPopupVisible"), Boolean.class);
		pp.body(entitySelector);

		// The popup sits beside the targets section, both in the same outer panel.
		PanelBuilder mainPanel = Component.panel().add(pp).add(Component.panel().add(
				Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "targets.title")).items().add(getPanelButtons())
						.end()
						.add(Component.panel().add(tablePanel)))).add(
								Component.panel().ve("rendered", EL.get(accessor, "equipmentPopupVisible"),
										Boolean.class));

		return mainPanel;
	}

	/**
	 * Retrieve list of OIDs for the targets
	 * 
	 * @return
	 */
	private List<String> getTargetsAsOIDs() {

		List<String> currentOIDs = Lists.newArrayList();

		if (CollectionUtils.isNotEmpty(restoreTargets)) {
			for (RestoreTarget pojo : restoreTargets) {
				currentOIDs.add(pojo.getEntityID());
			}
		}
		return currentOIDs;
	}

	/**
	 * Return true if at least 1 target is not valid
	 * 
	 * @return true if at least 1 target is not valid.
	 */
	private boolean hasInvalidTargets() {
		if (CollectionUtils.isNotEmpty(restoreTargets)) {
			for (RestoreTarget target : restoreTargets) {
				if (!target.isValid()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Initialize with parameters passed in.
	 * 
	 * @param parentAccessor
	 */
	public void initialize(String parentAccessor, IEditorStateController parentEditorController) {
		// Sets only the accessor and controller, for use with the no-argument constructor.
		this.accessor = parentAccessor;
		this.editorController = parentEditorController;
	}

	private void initInternal() {
		// Labels are fetched once, here, and are not refreshed later.
		allLabels = getService().getLabels();

		// Initialize the model if not provided
		if (CollectionUtils.isEmpty(restoreTargets)) {
			restoreTargets = Lists.newArrayList();
		}

		if (restoreData == null) {
			restoreData = new RestoreData();
		}
	}

	/**
	 * Enable/Disable apply button for config info
	 * 
	 * @return true for disable/disabled
	 */
	public boolean isApplyDisabled() {

		// Returns false, meaning enabled, whenever applying would change the selected row. For a
		// label: enabled when the target is unconfigured, holds a config file, or holds a
		// different label; e.g. a target on label A with B selected is enabled, and with A
		// selected is disabled. For a config file: disabled until a file row is chosen, then
		// enabled unless the target already uses that file.
		if (selectedTargetIndex >= 0 && CollectionUtils.isNotEmpty(restoreTargets)) {
			RestoreTarget model = restoreTargets.get(selectedTargetIndex);

			boolean isSelectedTypeLabel = (selectedConfigType == ConfigType.LABEL);
			if (isSelectedTypeLabel) {
				if (!model.isValid()) {
					return false;
				}

				if (!model.isLabel()) {
					return false;
				}

				String modelLabel = model.getConfigOID();
				if (!modelLabel.equals(selectedLabelOID)) {
					return false;
				}
				return true;
			}

			if (selectedConfigIndex >= 0) {
				if (model.isLabel()) {
					return false;
				}

				if (!model.isValid()) {
					return false;
				}

				String configFileOID = model.getConfigOID();
				if (!configFileOID.equals(selectedConfigFileOID)) {
					return false;
				}
			}
			return true;
		}

		return true;
	}

	public boolean isApplyToAllDisabled() {
		// Needs a selected row and at least two targets; with a single target it stays disabled.
		if (selectedTargetIndex >= 0 && CollectionUtils.isNotEmpty(restoreTargets) && restoreTargets.size() > 1) {
			return false;
		}

		return true;
	}

	public boolean isEquipmentPopupVisible() {
		return isAddingEquipmentTargets || isAddingGroupTargets;
	}

	/**
	 * Return if a target has been selected from the list and the target selected is an Equipment.
	 * 
	 * @return
	 */
	public boolean isEquipmentTargetSelected() {
		// Checking the index first means a stale isEquipmentSelected from an earlier row has no
		// effect once nothing is selected.
		if (selectedTargetIndex == -1 || !isEquipmentSelected) {
			return false;
		}
		return true;
	}

	/**
	 * Return if a target has been selected from the list and the target selected is a Group.
	 * 
	 * @return
	 */
	public boolean isGroupTargetSelected() {
		if (selectedTargetIndex == -1 || isEquipmentSelected) {
			return false;
		}
		return true;
	}

	/**
	 * The configure panel hides itself through this while the selection popup is open.
	 */
	public boolean isPopupVisible() {
		return isEquipmentPopupVisible();
	}

	public boolean isRemoveAllButtonDisabled() {
		return CollectionUtils.isEmpty(restoreTargets);
	}

	/**
	 * Check if config file option is selected for a target
	 * 
	 * @return true if config file option is selected for a target
	 */
	public boolean isShowingConfigurationFiles() {
		// Both this and isShowingConfigureLabels are false before the first row selection, because
		// selectedConfigType is still null.
		if (selectedConfigType != null && selectedConfigType == ConfigType.CONFIG_FILE) {
			return true;
		}

		return false;
	}

	/**
	 * @return true if the label option is selected for a target
	 */
	public boolean isShowingConfigureLabels() {
		if (selectedConfigType != null && selectedConfigType == ConfigType.LABEL) {
			return true;
		}

		return false;
	}

	/**
	 * Clears the list in place and resets the target and file choice; the label and config type
	 * choices and the caches stay as they are.
	 */
	private void removeAll() {
		if (restoreTargets == null) {
			restoreTargets = Lists.newArrayList();
		}

		restoreTargets.clear();
		selectedTargetIndex = -1;
		this.selectedConfigFileOID = null;
		this.selectedConfigIndex = -1;
	}

	public void removeAllAction(ActionEvent event) {
		removeAll();
		// Tells the handler directly instead of going through updateDriverOptions.
		targetHandler.targetsAllRemoved();
	}

	/**
	 * Both tables report here. An event whose current selection is null or empty is handled as a
	 * target row click; any other event is handled as a config file row click.
	 */
	@Override
	public void rowSelectionChange(SelectionEvent e) {
		@SuppressWarnings("unchecked")
		List<Object> selection = e.getCurrentSelection();
		boolean isTargetSelected = (selection == null || selection.isEmpty());

		if (isTargetSelected) {
			// A new target invalidates any file picked for the previous one.
			selectedTargetIndex = e.getSelectedRow();
			selectedConfigFileOID = null;
			selectedConfigIndex = -1;

			if (selectedTargetIndex >= 0) {
				RestoreTarget model = restoreTargets.get(selectedTargetIndex);

				if (model != null) {
					isEquipmentSelected = !model.isGroup();
					// Only equipment targets refill the target label combo, with labels fetched
					// and cached per target.
					if (isEquipmentSelected) {
						// populate targetLabelCombo for this target
						targetLabelCombo.clear();
						targetLabelCombo.addItems(getTargetLabelItems(model.getEntityID()));
						targetLabelCombo.build();
					}

					// A configured target restores its stored choice. A label sets the flag so the
					// combo's next submit does not overwrite it; a config file loads that target's
					// files into the table. An unconfigured target falls back to LABEL and keeps
					// the previous label choice.
					if (model.isValid()) {
						if (model.isLabel()) {
							selectedConfigType = ConfigType.LABEL;
							selectedLabelOID = model.getConfigOID();
							programaticLabelSelect = true;
						} else {
							selectedConfigType = ConfigType.CONFIG_FILE;

							// fetch data
							configFileModel = getConfigFileModelForTarget(model.getEntityID());
							this.configFileTable.dataModel(configFileModel);
						}
					} else {
						selectedConfigType = ConfigType.LABEL;
					}
				}
			}
		} else {
			// Config file selection
			selectedConfigIndex = e.getSelectedRow();

			if (selectedConfigIndex >= 0) {
				BeanEntity configBean = configFileModel.get(selectedConfigIndex);
				if (configBean != null) {
					selectedConfigFileOID = configBean.getEntityID();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void selectionApplied(EntitySelectionEvent event) {

		try {
			// make sure the target list exists
			if (this.restoreTargets == null) {
				this.restoreTargets = Lists.newArrayList();
			}

			// Handle applied items
			if (event.getType() == EntitySelectionEvent.Type.SELECT_MULTI
					|| event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
				List<BeanEntity> beans = event.getSelection();

				if (CollectionUtils.isNotEmpty(beans)) {

					List<String> oids = getOIDs(beans);

					// add targets to model
					addTargetsToModel(isAddingEquipmentTargets, oids);

					updateDriverOptions();
				}
			}

			// Closing clears both flags, which hides the popup, and re-enables the editor. An
			// exception thrown earlier skips this step and leaves both in their open state.
			if (event.getType().isClosingAction()) {
				this.isAddingEquipmentTargets = false;
				this.isAddingGroupTargets = false;
				editorController.setState(IEditorStateController.STATE.ENABLED);
			}
		} catch (Exception e) {
			LOG.error("Exception:", e);
		}
	}

	public void setSelectedConfigType(String type) {
		// valueOf throws for a name that is not a ConfigType; an unchanged type returns early, so
		// no fetch is made.
		if (ConfigType.valueOf(type) == selectedConfigType) {
			return;
		}

		selectedConfigType = ConfigType.valueOf(type);

		if (selectedTargetIndex >= 0) {
			RestoreTarget model = restoreTargets.get(selectedTargetIndex);
			String targetOID = model.getEntityID();

			// Only fetch if config file type is selected
			if (selectedConfigType == ConfigType.CONFIG_FILE) {
				configFileModel = getConfigFileModelForTarget(targetOID);
				this.configFileTable.dataModel(configFileModel);
			}
		}
	}

	public void setSelectedLabel(String labelOid) {

		// Empty submissions are ignored; otherwise one call is swallowed after a programmatic
		// label set.
		if (StringUtils.isEmpty(labelOid)) {
			return;
		}

		if (this.programaticLabelSelect) {
			programaticLabelSelect = false;
			return;
		}

		this.selectedLabelOID = labelOid;
	}

	@SuppressWarnings("unchecked")
	public void tableAction(ActionEvent e) {
		try {

			// An unknown button name or a non-numeric row index throws here and is only logged by
			// the outer catch.
			UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
					.valueOf(FacesUtils.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

			switch (buttonClicked) {
				case DELETE:
					try {
						if (CollectionUtils.isNotEmpty(restoreTargets)) {
							// remove(int) throws on an out-of-range row, caught just below;
							// selectedTargetIndex is adjusted to keep pointing at the same row, or
							// cleared when that row is removed.
							RestoreTarget deletedObj = restoreTargets.remove(rowIndex);
							// Example: selected row 3 and deleting row 1 gives selectedTargetIndex
							// 2; deleting row 3 clears the selection.
							if (rowIndex == selectedTargetIndex) {
								selectedTargetIndex = -1;
								selectedConfigFileOID = null;
								selectedConfigIndex = -1;
							} else if (rowIndex < selectedTargetIndex) {
								selectedTargetIndex--;
							}

							// remove returns the removed element, so null appears here only when
							// that row held null.
							if (deletedObj == null) {
								Notify.getInstance().error(
										"Unable to remove item due to internal model error. Please try again.");
								break;
							}
						}
					} catch (Exception ex) {
						Notify.getInstance().error(ex.getMessage());
						break;
					}

					break;
			}
		} catch (Exception ex) {

			LOG.error("Exception occured removing a row from the table:" + ex.getMessage());
		} finally {
			// Runs after every attempt, including failed ones, so the parent view always sees the
			// current targets.
			updateDriverOptions();
		}
	}

	/** Warns and returns false when there are no targets or some target is not configured. */
	public boolean validateOnExecute() {
		if (CollectionUtils.isEmpty(restoreTargets)) {
			Notify.getInstance().warn(msg.get("restore.msg.selectTarget"));
			return false;
		}

		// The empty check comes first, so an empty list gets the select-target warning rather than
		// the not-configured one.
		if (hasInvalidTargets()) {
			Notify.getInstance().warn(msg.get("restore.msg.notConfiguredTarget"));
			return false;
		}

		return true;
	}

	/**
	 * Informs the target handler about the current targets: <li>If targets have a group, the targets are groups.
	 * <li>If there are no targets, all targets were removed. <li>Else, the targets are the equipment list.
	 */
	private void updateDriverOptions() {
		// e0 says whether any group is present; e1 holds the equipment targets and is null when
		// there are groups.
		Tuples.T2<Boolean, List<RestoreTarget>> e = calcIfHasGroupOrEqpOids();
		boolean hasGroupsSelected = e.e0;

		if (hasGroupsSelected) {
			targetHandler.targetIsGroups();
		} else {
			List<RestoreTarget> targetEquipment = e.e1;

			if (CollectionUtils.isEmpty(targetEquipment)) {
				targetHandler.targetsAllRemoved();
			} else {
				targetHandler.targetIsEquipment(targetEquipment);
			}
		}
	}

	/**
	 * Iterate restore targets list to find out if there are any groups targets selected.
	 * 
	 * @return the target restore pojos
	 */
	private Tuples.T2<Boolean, List<RestoreTarget>> calcIfHasGroupOrEqpOids() {
		// Stops at the first group; e.g. [eq1, grp, eq2] returns (TRUE, null). With no groups all
		// targets are returned, and an empty list leads to targetsAllRemoved.
		boolean hasGroups = false;
		List<RestoreTarget> eqpOIDs = Lists.newArrayList();

		if (CollectionUtils.isNotEmpty(restoreTargets)) {

			for (RestoreTarget pojo : restoreTargets) {
				if (pojo.isGroup()) {
					hasGroups = true;
					break;
				}

				eqpOIDs.add(pojo);
			}
		}

		if (hasGroups)
			return new Tuples.T2<Boolean, List<RestoreTarget>>(Boolean.TRUE, null);

		return new Tuples.T2<Boolean, List<RestoreTarget>>(Boolean.FALSE, eqpOIDs);
	}
}
