/*
 * Builds and backs the general tab of a backup schedule editor in a JSF page: an options form with
 * file name, description, protocol, user label and email settings, a targets table with add and
 * remove buttons and an entity-selection popup, and a driver-options section. The page reaches
 * back into this object only through EL expressions built from the accessor, calling its getters,
 * is* flags and action methods. Targets live in two linked structures, targetEntities keyed by
 * entity ID and tableModel holding the rows, and target changes ask the backup service for fresh
 * driver options, which are pushed into the BackupOptions view. Flags for adding equipment, adding
 * groups and configuring email decide which popup renders, and the surrounding editor is disabled
 * while one is open. getBackupData and saveData write the rows, driver options and chosen user
 * label back into the BackupData.
 */
package com.obviro.netview.app.netrestore.backup;

import com.obviro.ddi.configure.model.BackupData;
import com.obviro.ddi.configure.model.BackupEmailData;
import com.obviro.ddi.configure.model.BackupTarget;
import com.obviro.ddi.view.form.ElementType;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.ddi.view.form.model.CheckboxElement;
import com.obviro.ddi.view.form.model.EditableListElement;
import com.obviro.ddi.view.form.model.SelectionElement;
import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.ddi.view.form.validation.VText;
import com.obviro.netview.app.netrestore.backup.model.BackupEmailDataFunction;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Category;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.schedule.AbstractSchedulerParamsView;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.IBackupService;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.CategoryBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.Collection;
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
 * Keeps its state across requests. getComponent must run before the actions that use
 * entitySelector, backupOptionsView or emailFormPrezo, because those fields are only created while
 * the component tree is built.
 */
public class BackupGeneral extends AbstractSchedulerParamsView<BackupData> implements IEntitySelectorListener, IBackupDefs {

	/**
	 * Attribute key for a label's display name on BeanEntity objects; the user-label category also
	 * sorts on it.
	 */
	private static final String ATTR_NAME = "Name";
    private static final String SEPARATOR = ";";
    private static final String IMAGES_DIR_PREFIX = "/images/";
    private static Log LOG = Logger.getLogger(BackupGeneral.class);
    private static final String NULL = "null";
    private static final String VIEW_MSG_CAT = "backup.edit";
    /**
     * Label OID preselected in the email label list when the backup has no email settings yet.
     */
    private static final String CURRENT_LABEL_OID = "com.obviro.redcell.netrestore.label.Label::Current.1";
    /**
     * EL base path of this bean in the page. Every binding and action built here is formed from
     * it, so it must be set before getComponent.
     */
    private String accessor;
    /**
     * All labels from the service, mapped from OID to name; the source of the email label
     * selection list.
     */
    private Map<String, String> allLabels;
    private BackupData backupData;
    private IEditorStateController editorController;
    private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
    private FormPresentation emailFormPrezo;
    /**
     * Set by addEquipmentAction and cleared when the selector closes. Together with the group flag
     * it makes the selection popup render.
     */
    private boolean isAddingEquipmentTargets = false;
    private boolean isAddingGroupTargets = false;
    /**
     * True while the email overlay is open; it also disables the add buttons and the remove-all
     * button.
     */
    private boolean isConfiguringEmail = false;

    private IMessages msg = MessageFactory.load("localization.nr_backup_messages");
    private SimplePopupBuilder pp;
    private IBackupService service;
    private BeanTableBuilder table;
    private List<BackupTarget> tableModel;
    private PanelBuilder tablePanel;
    /**
     * Targets keyed by entity ID. tableModel is rebuilt from its values or edited in step with it,
     * so the two must change together.
     */
    private Map<String, BackupTarget> targetEntities;
    private TabbedFormPresentation targetOptions;
    private Map<String, String> userLabels;
    /**
     * Created on every getDriverPanel call; refreshPresentation and getBackupData read the latest
     * instance.
     */
    private BackupOptions backupOptionsView;
    /**
     * Retained category builder; getBackupData reads the selected label from its retained input.
     */
    private CategoryBuilder userLabel;

    public BackupGeneral() {

    }

    /**
     * Stores the given state, then initInternal loads the label maps and fills in defaults. A null
     * or empty target map is replaced by a new one.
     */
    public BackupGeneral(String accessor,
                         BackupData backupData,
                         Map<String, BackupTarget> targetEntities,
                         TabbedFormPresentation targetOptions,
                         IEditorStateController iEditorStateController) {

        this();
        if (LOG.isDebugEnabled()) {
            LOG.debug("BackupGeneral: Entering");
        }
        this.accessor = accessor;
        this.targetEntities = targetEntities;
        this.backupData = backupData;
        this.targetOptions = targetOptions;
        this.editorController = iEditorStateController;
        initInternal();
    }

    /**
     * Disables the outer editor, points the shared selector at equipment entities with the current
     * targets preselected, and sets the flag that renders the popup. selectionApplied clears the
     * flag when the selector closes.
     */
    public void addEquipmentAction(ActionEvent event) {
        editorController.setState(IEditorStateController.STATE.DISABLED);
        entitySelector.entityType("EquipmentManager");
        entitySelector.currentSelection(getTargetsAsOIDs());
        isAddingEquipmentTargets = true;
        // The model is loaded only after the entity type and preselection are set, so it is built
        // with both.
        entitySelector.loadModel();
    }

    /**
     * Same flow as addEquipmentAction, but the selector lists equipment groups.
     */
    public void addGroupAction(ActionEvent event) {
        editorController.setState(IEditorStateController.STATE.DISABLED);
        entitySelector.entityType("RC_EquipmentGroup");
        entitySelector.currentSelection(getTargetsAsOIDs());
        isAddingGroupTargets = true;
        entitySelector.loadModel();
    }

    /**
     * Asks the service for the backup targets of the given OIDs and merges them into the map.
     * putAll overwrites an entry with the same ID, so adding a device twice still gives one row.
     * The row list is then rebuilt from the map values, so row order follows the map's iteration
     * order, not the selection order.
     */
    private void addTargetsToModel(Collection<String> oids) {
        Map<String, BackupTarget> backupTargets = getService().getBackupMembers(oids);
        if (MapUtils.isNotEmpty(backupTargets)) {
            targetEntities.putAll(backupTargets);
        }
        tableModel = Lists.newArrayList(targetEntities.values());
    }

    private BeanTableBuilder buildTargetTable() {
        // Columns are entity summary, status icon with text, date and time, and a delete button
        // bound to tableAction; the entityID property feeds both the first and the last column.
        // Rows come from getMembersModel, five to a page.
        BeanTableBuilder tableBuilder =
Component.table().bean("DeployMemsTable").sort(true).defaultSortColumn("entityID")
                .column("entityID", this.msg.get("backup.edit", "entityNameCol"), UserColumnFunctions.summary())
                .column("backupStatus", this.msg.get("backup.edit", "backupStatus"),
                        UserColumnFunctions.iconWithText("/images/", "backupIcon", "backupResult"), 175)
                .column("backupDate", this.msg.get("backup.edit", "backupDate"), UserColumnFunctions.dateTimeColumn(), 125)
                .column("entityID", this.msg.get("backup.edit", "action"),
                        UserColumnFunctions.cellButtons(EL.get(this.accessor, "tableAction"),
                                UserColumnFunctions.TableCellButton.CellButton.DELETE), 75)
                .modelEL(EL.get(this.accessor, "membersModel")).paginated(5).style(SkinType.DEFAULT);

        return tableBuilder;
    }

    /**
     * Converts the email form into BackupEmailData. When conversion returns null, nothing is
     * stored but the overlay still closes. Data without recipients, or an exception, returns early
     * and leaves the overlay open and the editor disabled so the user can correct the input.
     */
    public void emailConfigurationApplyClicked(ActionEvent e) {
        try {
            BackupEmailData emailData = BackupEmailDataFunction.toEmailData().apply(this.emailFormPrezo);
            if (emailData != null) {
                if (!isValidEmailData(emailData))
                    return;
                this.backupData.setEmailParams(emailData);
            }
        } catch (Exception ex) {
            LOG.error("Exception:", ex);

            return;
        }
        this.editorController.setState(IEditorStateController.STATE.ENABLED);
        this.isConfiguringEmail = false;
    }

    /**
     * Warns and returns false when the data is null or has no recipient addresses.
     */
    private boolean isValidEmailData(BackupEmailData emailData) {
        if ((emailData == null) || (CollectionUtils.isEmpty(emailData.getEmailAddresses()))) {
            Notify.getInstance().warn(this.msg.get("backup.edit", "email.validate.recipients"));
            return false;
        }
        return true;
    }

    /**
     * Closes the overlay and re-enables the editor; backupData and the form presentation are left
     * as they are.
     */
    public void emailConfigurationCancelClicked(ActionEvent e) {
        this.editorController.setState(IEditorStateController.STATE.ENABLED);
        this.isConfiguringEmail = false;
    }

    /**
     * Drops the stored email settings and resets the form: both checkboxes off, label selection at
     * index 0 (the first entry in allLabels' iteration order, not necessarily the current label),
     * and the recipient list emptied.
     */
    public void emailConfigurationClear(ActionEvent event) {
        this.backupData.setEmailParams(null);
        ((CheckboxElement) this.emailFormPrezo.getAttribute("EMAIL_FREQUENCY")).setValue(Boolean.FALSE);
        ((CheckboxElement) this.emailFormPrezo.getAttribute("EMAIL_ONLY_ON_CHANGES")).setValue(Boolean.FALSE);
        ((SelectionElement) this.emailFormPrezo.getAttribute("EMAIL_LABEL")).setValue(0);
        ((EditableListElement) this.emailFormPrezo.getAttribute("EMAIL_RECIPIENTS")).getValue().clear();
    }

    /**
     * Opens the email overlay and disables the outer editor until apply or cancel.
     */
    public void emailConfigurationConfigure(ActionEvent e) {
        this.editorController.setState(IEditorStateController.STATE.DISABLED);
        this.isConfiguringEmail = true;
    }

    /**
     * One item per label, built from its name and OID. getIndexForLabelOID matches items by
     * getValue against an OID. Item order follows the map's iteration order and defines the
     * indexes the EMAIL_LABEL selection stores. A null or empty map gives an empty list.
     */
    private List<SelectionItem> getAllLabelItems() {
        List<SelectionItem> items = Lists.newArrayList();
        if (MapUtils.isNotEmpty(this.allLabels)) {
            for (Map.Entry<String, String> entry : this.allLabels.entrySet()) {
                SelectionItem item = new SelectionItem(entry.getValue(), entry.getKey());

                items.add(item);
            }
        }
        return items;
    }

    /**
     * Builds the whole tab in the order options, targets, driver options. Building also creates
     * the selector, email form, driver view and table that later actions use. Any failure is
     * logged and null is returned.
     */
    @Override
    public UIComponent getComponent() {
        try {
            return Component.panel().style().height(550).end().add(getOptionPanel()).add(getTargetPanel()).add(getDriverPanel()).build();
        } catch (Exception e) {
            LOG.error("Exception:", e);
        }
        return null;
    }

    private PanelBuilder getDriverPanel() {
        // A new BackupOptions is created on each build, bound under the driverOptionsView EL chain
        // and seeded with the current targetOptions.
        this.backupOptionsView = new BackupOptions(EL.chain(this.accessor, new String[]{"driverOptionsView"}), this.targetOptions);

        return Component.panel().style().height(200).margin(Corner.TOP, 10).end()
                .add(
                    Component.panelSection().heading(this.msg.get("backup.edit", "driver.title"))
                    .add(this.backupOptionsView.getComponent())
                );
    }

    public BackupOptions getDriverOptionsView() {
        return this.backupOptionsView;
    }

    /**
     * isEmailConfigurationConfigured is true while no email params are stored, so the addEmail
     * text shows before settings exist and the editEmail text after.
     */
    public String getEmailConfigurationLinkText() {
        return isEmailConfigurationConfigured() ? this.msg.get("backup.edit", "addEmail") : this.msg.get("backup.edit", "editEmail");
    }

    private PanelBuilder getEmailConfigurationPanel() {
        // The form is rebuilt from the stored params on each build, so edits that were never
        // applied are lost. The overlay is absolutely positioned above the page and renders only
        // while emailConfigurationVisible is true.
        this.emailFormPrezo = getEmailFormPresentation(this.backupData.getEmailParams());

        PanelBuilder emailConfigPanel =
Component.panel().overlayStyle().styleCSS("position:absolute; z-index:30001; ").style()
              .margin(new int[]{-5, 0, 0, 5}).padding(new int[]{5}).width(405).end()
             .ve("rendered", EL.get(this.accessor, "emailConfigurationVisible"), Boolean.class)
            .add(Component.formLayout(this.emailFormPrezo, EL.chain(this.accessor, new String[]{"emailPresentation"}))
                 .columnStyle(ColumnStyle.INLINE_LABELS_LEFT).highlight(false).hideHints(true))
            .add(Component.buttonGroup().addApplyButton(EL.get(this.accessor, "emailConfigurationApplyClicked"))
                 .addCancelButton(EL.get(this.accessor, "emailConfigurationCancelClicked")));

        return emailConfigPanel;
    }

    /**
     * The first link opens the email overlay. The separator and the clear link render through
     * EL.not of emailConfigurationConfigured, which means only when email settings are stored.
     */
    private PanelBuilder getEmailLinkPanel() {
        return Component.panel()
                .add(Component
                     .link().action(EL.get(this.accessor, "emailConfigurationConfigure"))
                     .add(Component.label().noLineHeight().ve("value", EL.get(this.accessor, "emailConfigurationLinkText"), String.class).styleClass("txtEdit")))
                .add(
                    Component.text().value("|").ve("rendered", EL.not(this.accessor, "emailConfigurationConfigured"), Boolean.class)
                )
                .add(Component.link().action(EL.get(this.accessor, "emailConfigurationClear"))
                     .add(Component.label().noLineHeight().value("clear").ve("rendered", EL.not(this.accessor, "emailConfigurationConfigured"), Boolean.class).styleClass("txtEdit")));
    }

    /**
     * EL target of the email form layout; returns the presentation built in
     * getEmailConfigurationPanel.
     */
    public FormPresentation getEmailPresentation() {
        return this.emailFormPrezo;
    }

    /**
     * Two-column form with file name, description and protocol on the left and user label and
     * email link on the right, followed by the email overlay, which stays hidden until opened.
     */
    private PanelBuilder getFileInfoPanel() {
        this.userLabel =
            Component.category("backupLabel").sortOn(ATTR_NAME).categories(getUserLabelBeanEntities()).retain();
        if (StringUtils.isNotEmpty(this.backupData.getUserLabelID())) {
            // stored as "<oid>;<name>", only the OID selects the label
            String userLabelOID = this.backupData.getUserLabelID();
            // An ID without the separator is used whole; for example "A;B" becomes "A".
            if (userLabelOID.contains(";")) {
                userLabelOID = userLabelOID.substring(0, userLabelOID.indexOf(";"));
            }

            // A bare entity with only the ID set is passed as the category's current value.
            BeanEntity labelEntity = new BeanEntity();
            labelEntity.setEntityID(userLabelOID);

            this.userLabel.value(labelEntity);
        }

        // The file name must be one or more letters, digits, underscores, hyphens or dots. For
        // example "cfg_01.txt" passes and "my file" fails on the space.
        FormLayoutBuilder formPanel =
Component.formLayout()
             .id("backupFileInfoPanel").hideHints(true).localization(this.msg, "backup.edit").columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
             .column().widthPercent(48)
             .addField(
                 (AbstractInputBuilder)
Component.inputText("backupFilename").ve("value", EL.get(this.accessor, "model.fileName"),
                    String.class).validate().pattern("[_a-zA-Z0-9\\-\\.]+")
                   .required(true)
                  .partialSubmit(true))
             .addField(
                 (AbstractInputBuilder) Component.inputText("backupDescription").ve("value", EL.get(this.accessor, "model.fileDescription"),
                 String.class))
             .addField(
                 (AbstractInputBuilder)
Component.comboSelection("backupProtocol").ve("value", EL.get(this.accessor, "model.protocol"),
                   String.class).partialSubmit(true)
                  .addItems(getProtocolItems()))
             .end()
             .column()
             .widthPercent(48)
            .addField(userLabel)
            .addField(Component.composite("backupEmailOptions", getEmailLinkPanel()))
            .end();

        return Component.panel().add(formPanel).add(getEmailConfigurationPanel());
    }

    /**
     * One entity per user label, with the OID as entity ID and the name under ATTR_NAME. A null or
     * empty map gives an empty list.
     */
    private List<BeanEntity> getUserLabelBeanEntities() {
        List<BeanEntity> list = Lists.newArrayList();
        if (MapUtils.isNotEmpty(this.userLabels)) {
            for (Map.Entry<String, String> entry : this.userLabels.entrySet()) {
                BeanEntity entity = new BeanEntity();
                entity.setEntityID(entry.getKey());
                entity.addAttribute(ATTR_NAME, DataType.STRING, entry.getValue());
                list.add(entity);
            }
        }

        return list;
    }

    /**
     * EL source of the table rows. It returns the same list that tableAction and removeAll change.
     */
    public List<BackupTarget> getMembersModel() {
        return this.tableModel;
    }

    public BackupData getModel() {
        return this.backupData;
    }

    /**
     * Builds four elements: a label selection, two checkboxes and a required recipient list whose
     * entries are validated as email addresses. With null data the defaults are the fixed
     * current-label OID, both boxes unchecked and an empty recipient list. Otherwise the values
     * come from the stored data, and only the single-report frequency checks EMAIL_FREQUENCY.
     */
    private FormPresentation getEmailFormPresentation(BackupEmailData data) {
        FormPresentation fPrezo = new FormPresentation();

        EditableListElement<?, AttributeListValue, VText> el = EditableListElement.create("EMAIL_RECIPIENTS", ElementType.TEXT);
        VText vt = new VText();
        vt.setRegExp(VText.PatternType.EMAIL);
        el.applyValidator(vt);
        el.setValue((AttributeListValue) (data == null ? new AttributeListValue() : data.getEmailAddresses()));
        el.setLabel(this.msg.get("backup.edit", "email.recipients"));
        el.setTooltip(this.msg.get("backup.edit", "email.recipients.tooltip"));
        el.setRequired(true);

        List<SelectionItem> labelItems = getAllLabelItems();

        // The selection holds an index, not an OID, so the OID is turned into its position in
        // labelItems.
        Integer labelIndex = getIndexForLabelOID(data == null ? CURRENT_LABEL_OID : data.getLabelID(), labelItems);
        boolean onChangeOnly = data == null ? false : data.isOnlyEmailOnChange();
        boolean singleEmail = data == null ? false : data.getFrequency() == BackupEmailData.EmailFrequency.SINGLE_REPORT;
fPrezo.add().selection("EMAIL_LABEL").value(labelIndex).required(true)
             .label(this.msg.get("backup.edit", "email.label")).tooltip(this.msg.get("backup.edit", "email.label.tooltip"))
            .setItems(labelItems);
fPrezo.add().checkbox("EMAIL_ONLY_ON_CHANGES").value(onChangeOnly).label(this.msg.get("backup.edit", "email.changes")).tooltip(this.msg
                                                                                                                                              .get("backup.edit", "email.changes.tooltip"));
fPrezo.add().checkbox("EMAIL_FREQUENCY").value(singleEmail).label(this.msg.get("backup.edit", "email.single")).tooltip(this.msg.get("backup.edit", "email.single.tooltip"));


        fPrezo.addElement(el);

        return fPrezo;
    }

    /**
     * Linear search that returns the position of the first item whose value equals the OID. With
     * no match it returns labelItems.size(), for example 3 for a three-item list, which is one
     * past the last item.
     */
    private Integer getIndexForLabelOID(String oid, List<SelectionItem> labelItems) {
        int index = 0;
        for (SelectionItem item : labelItems) {
            if (item.getValue().equals(oid)) {
                return index;
            }
            index++;
        }
        return index;
    }

    /**
     * Collects entity IDs in selection order; a null or empty list gives an empty result.
     */
    private List<String> getOIDs(List<BeanEntity> beans) {
        List<String> oids = Lists.newArrayList();

        if (CollectionUtils.isNotEmpty(beans)) {
            for (BeanEntity bean : beans) {
                oids.add(bean.getEntityID());
            }
        }
        return oids;
    }

    private PanelSectionBuilder getOptionPanel() {
        return
            Component.panelSection().heading(this.msg.get("backup.edit", "options.title"))
            .add(Component.panel().style().height(90).end().add(getFileInfoPanel()));
    }

    /**
     * Both add buttons share the equipmentButtonDisabled flag, so they are off while the email
     * overlay is open. Remove all is also off when the table has no rows.
     */
    private UIComponent getPanelButtons() {

        return Component.panel()
                .add(Component.buttonGroup()
                     .addTitleButton(this.msg.get("backup.edit", "addEquipmentBtn"), true, EL.get(this.accessor, "addEquipmentAction"), null)
                     .ve("disabled", EL.get(this.accessor, "equipmentButtonDisabled"), Boolean.class).end()
                     .addTitleButton(this.msg.get("backup.edit", "addGroupBtn"), true, EL.get(this.accessor, "addGroupAction"), null).ve("disabled", EL.get(this.accessor, "equipmentButtonDisabled"), Boolean.class)
                     .end()
                     .addTitleButton(this.msg.get("backup.edit", "removeAllBtn"), true, EL.get(this.accessor, "removeAllAction"), null).ve("disabled", EL.get(this.accessor, "removeAllButtonDisabled"), Boolean.class)
                     .end()
                     )
                .build();
    }

    /**
     * Looks up the backup service on first use and caches it for later calls.
     */
    private IBackupService getService() {
        if (this.service == null) {
            this.service = ServiceFactory.get(IBackupService.class);
        }
        return this.service;
    }

    /**
     * The table panel is retained and reused across rebuilds. Each call replaces its table with a
     * freshly built one.
     */
    private PanelBuilder getTargetPanel() {

        if (this.tablePanel == null) {
            this.tablePanel = Component.panel().retain();
        }

        // The retained panel is cleared before the new table is added, so repeated builds do not
        // stack tables.
        this.table = buildTargetTable();

        tablePanel.clear().add(this.table);

        // A new selector is created on each build with this object as its listener, so
        // selectionApplied receives its events. The add actions later switch it between equipment
        // and groups.
        this.entitySelector = Component.entitySelectionPanel("EquipmentManager").multiSelect(true).listener(this).usedInPopup(true);
        // The popup renders while either add flag is set.
        this.pp = Component.simplePopup("backupEquipSelectPanId").ve("rendered",
                  EL.get(this.accessor, "equipmentPopupVisible"), Boolean.class);

        this.pp.body(this.entitySelector);

        return
                Component.panel().style().margin(Corner.TOP, 10).height(225).end().add(this.pp)
                 .add(Component.panel().style().margin(Corner.TOP, 5).margin(Corner.BOTTOM, 5).end()
                      .add(Component.panelSection().heading(this.msg.get("backup.edit", "targets.title"))
                            .items().add(getPanelButtons()).end()
                           .add(this.tablePanel)))
                .add(Component.panel().ve("rendered", EL.get(this.accessor, "equipmentPopupVisible"), Boolean.class)
                     );
    }

    /**
     * Entity IDs of the current rows, passed to the selector as its preselection.
     */
    private List<String> getTargetsAsOIDs() {
        List<String> currentOIDs = Lists.newArrayList();

        if (CollectionUtils.isNotEmpty(this.tableModel)) {
            for (BackupTarget pojo : this.tableModel) {
                currentOIDs.add(pojo.getEntityID());
            }
        }

        return currentOIDs;
    }

    /**
     * Reloads both label maps on every call. A null or empty target map is replaced by a new
     * HashMap with an empty row list; otherwise the rows are copied from the map values. A null
     * BackupData is replaced by a new one named DefaultConfig, which matches the file-name
     * pattern.
     */
    private void initInternal() {
        this.userLabels = getService().getUserLabels();
        this.allLabels = getService().getLabels();
        if (MapUtils.isEmpty(this.targetEntities)) {
            this.targetEntities = new HashMap<String, BackupTarget>();
            this.tableModel = Lists.newArrayList();
        } else {
            this.tableModel = Lists.newArrayList(this.targetEntities.values());
        }
        if (this.backupData == null) {
            this.backupData = new BackupData();
            this.backupData.setFileName("DefaultConfig");
        }
    }

    /**
     * True exactly when no email params are stored; the link text and the EL.not bindings rely on
     * that meaning.
     */
    public boolean isEmailConfigurationConfigured() {
        return this.backupData.getEmailParams() == null;
    }

    public boolean isEmailConfigurationVisible() {
        return this.isConfiguringEmail;
    }

    public boolean isEquipmentButtonDisabled() {
        return this.isConfiguringEmail;
    }

    public boolean isEquipmentPopupVisible() {
        return (this.isAddingEquipmentTargets) || (this.isAddingGroupTargets);
    }

    public boolean isPopupVisible() {
        return isEquipmentPopupVisible();
    }

    /**
     * Disabled while the email overlay is open or when there are no rows.
     */
    public boolean isRemoveAllButtonDisabled() {
        return (this.isConfiguringEmail) || (this.tableModel == null) || (this.tableModel.isEmpty());
    }

    /**
     * True when the service returned no user labels.
     */
    public boolean isUserLabelsDisabled() {
        return MapUtils.isEmpty(this.userLabels);
    }

    /**
     * Clears both the row list and the map so they stay in step, creating either one first if it
     * is null.
     */
    private void removeAll() {
        if (this.tableModel == null) {
            this.tableModel = Lists.newArrayList();
        }
        this.tableModel.clear();
        if (this.targetEntities == null) {
            this.targetEntities = new HashMap<String, BackupTarget>();
        }
        this.targetEntities.clear();
    }

    /**
     * After clearing, asks the service for driver options for the now empty target set.
     */
    public void removeAllAction(ActionEvent event) {
        removeAll();
        updateDriverOptions();
    }

    /**
     * Ignores events unless an add flag is set. A select event with a non-empty selection adds the
     * targets and refreshes driver options. A closing event, checked separately so one event can
     * do both, clears both flags and re-enables the editor. Exceptions are logged, and one thrown
     * before the closing check leaves the flags as they were.
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event) {
        try {
            if (this.tableModel == null) {
                this.tableModel = Lists.newArrayList();
            }
            if (isEquipmentPopupVisible()) {
                if ((event.getType() == EntitySelectionEvent.Type.SELECT_MULTI) || (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE)) {
                    List<BeanEntity> beans = event.getSelection();

                    if (CollectionUtils.isNotEmpty(beans)) {
                        Collection<String> oids = getOIDs(beans);
                        addTargetsToModel(oids);

                        updateDriverOptions();
                    }
                }
                if (event.getType().isClosingAction()) {
                    this.isAddingEquipmentTargets = false;
                    this.isAddingGroupTargets = false;
                    this.editorController.setState(IEditorStateController.STATE.ENABLED);
                }
            }
        } catch (Exception e) {
            LOG.error("Exception:", e);
        }
    }

    /**
     * Hands the current targets and previous options to the service and keeps the options it
     * returns. They are then pushed into backupOptionsView, which getDriverPanel must already have
     * created.
     */
    private void updateDriverOptions() {
        this.targetOptions = getService().getBackupOptions(this.targetEntities, this.targetOptions);
        refreshPresentation();
    }

    private void refreshPresentation() {
        this.backupOptionsView.setFormPresentation(this.targetOptions);
    }

    /**
     * Reads the clicked button and row index from request parameters. DELETE removes the row by
     * index and then its map entry by entity ID. A bad index makes remove throw, and the message
     * is shown through Notify; a missing or unknown parameter is only logged. The finally block
     * refreshes driver options whatever happened.
     */
    public void tableAction(ActionEvent e) {
        try {
            UserColumnFunctions.TableCellButton.CellButton buttonClicked =
                UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

            switch (buttonClicked) {
            case DELETE:
                try {
                    if (CollectionUtils.isNotEmpty(this.tableModel)) {
                        BackupTarget deletedObj = this.tableModel.remove(rowIndex);
                        if (deletedObj == null) {
                            Notify.getInstance().error("Unable to remove item due to internal model error. Please try again.");
                        } else {
                            this.targetEntities.remove(deletedObj.getEntityID());
                        }
                    }
                } catch (Exception ex) {
                    Notify.getInstance().error(ex.getMessage());
                }
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            LOG.error("Exception occured removing a row from the table:" + ex.getMessage());
        } finally {
            updateDriverOptions();
        }
    }

    /**
     * Requires at least one target before the schedule runs, and warns the user otherwise.
     */
    public boolean validateOnExecute() {
        if (MapUtils.isEmpty(this.targetEntities)) {
            Notify.getInstance().warn(this.msg.get("backup.msg.selectTarget"));
            return false;
        }
        return true;
    }

    /**
     * Writes the rows, driver options and label into backupData and returns that same object. The
     * label is cleared first and set only when the selected label has a non-empty name, stored as
     * ID, separator and name. A label without an ID is stored with the text null, for example
     * "null;Lab". getFileInfoPanel reverses this split.
     */
    public BackupData getBackupData() {
        this.backupData.setTargets(this.tableModel);
        this.backupData.setDriverOptions(this.backupOptionsView.getFormPresentation());
        this.backupData.setUserLabelID(null);

        if ((this.userLabel != null) && (this.userLabel.getRetainedInput() != null)) {
            BeanEntity selectedLabel = ((Category) this.userLabel.getRetainedInput()).getValue();

            if (selectedLabel != null) {
                String labelId = selectedLabel.getEntityID() == null ? "null" : selectedLabel.getEntityID();
                String labelName = selectedLabel.getValue(ATTR_NAME);

                if ((labelName != null) && (StringUtils.isNotEmpty(labelName)))
                    this.backupData.setUserLabelID(labelId + ";" + labelName);
            }
        }
        return this.backupData;
    }

    /**
     * Only takes the page accessor and the editor controller; the edit flag and schedule OID are
     * not used here.
     */
    @Override
    public void initialize(boolean isEdit, String scheduleOid, String parentAccessor, IEditorStateController parentEditorController) {
        this.accessor = parentAccessor;
        this.editorController = parentEditorController;
    }

    /**
     * targetEntities is replaced on every load, so a model without targets (or no model) leaves
     * no targets of an earlier load.
     */
    @Override
    public void loadData(BackupData model) {
        this.backupData = model;
        this.targetEntities = new HashMap<String, BackupTarget>();
        if (this.backupData != null) {
            List<BackupTarget> targets = this.backupData.getTargets();
            if (CollectionUtils.isNotEmpty(targets)) {
                for (BackupTarget target : targets) {
                    this.targetEntities.put(target.getEntityID(), target);
                }
            }
            // Driver options are taken from the model only when one is given; with a null model
            // the previous options stay.
            this.targetOptions = this.backupData.getDriverOptions();
        }
        // Reloads labels, rebuilds rows from the new map and creates a default BackupData when the
        // model is null.
        initInternal();
    }

    @Override
    public BackupData saveData() {
        return getBackupData();
    }

    /**
     * The empty value labeled Default leaves the protocol unset; each other entry uses the
     * protocol name as both value and label.
     */
    public static List<SelectItem> getProtocolItems(){
    	List<SelectItem> items = Lists.newArrayList();
		items.add(new SelectItem("","Default"));
		items.add(new SelectItem("FTP","FTP"));
		items.add(new SelectItem("TFTP","TFTP"));
		items.add(new SelectItem("SFTP","SFTP"));
    	
    	return items;
    }

}
