/*
 * Builds and runs a popup editor for one adaptive CLI action, handling a new action, an edit, or a
 * copy. The static factories wrap a fresh instance in an AsyncPopup. initDataModel loads an
 * ACLIDTO through the service, along with the action associations of the referenced task
 * definition. getComponent then builds three tabs (general form with association table,
 * entity-type attributes, scripts) and a save/close bar, all bound by EL expressions to the
 * instance registered under CID. Association changes stay in memory in actionAssocTableItems and
 * deletedAssocIds until onSave submits an async job: onAsyncExecute saves the model and then the
 * associations, and renderView reports the outcome. getComponent and onSave dereference model, so
 * initDataModel has to have succeeded first.
 */
package com.obviro.netview.app.adaptivecli.editor;

import com.obviro.netview.app.action.ActionActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.entitytype.EntityTypeEditorPanel;
import com.obviro.netview.ui.component.rc.entitytype.IETEConsumer;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ACLITarget;
import com.obviro.nvsi.adaptivecli.model.ACLIType;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.common.action.IActionAssociationService;
import com.obviro.redcell.interfaces.common.action.dto.ActionAssociation;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.beans.IBeanEntity;
import com.obviro.transport.definitions.EntityType;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Adaptive CLI Editor
 * 
 * Loaded by the ACLI table viewer when either a ACLI instance is being edited 
 * or a new one created.
 *
 *
 * @param <T>
 *            a generic interface used to allow editors to implement
 *            IBeanEntity
 */
public class ACLIEditorView<T extends IBeanEntity>
    implements IController, IAsyncComponent<UIComponent>, IPopupContext,
    IAsyncView<AsyncWrapper<ModificationParams>>,
    IEditorStateController, IACLIEditorController, IETEConsumer, IActionController<ActionAssociationItem> {

  /**
   * Creates an ACLI edit or copy popup
   * 
   * @param msg
   * @param handler
   *          ACLI table handler
   * @param context
   *          ACLI bean entity
   * @param isCopy
   * 
   * @return popup
   */
  public static AsyncPopup createPopup(final IMessages msg,
      final IDataSourceHandler<List<BeanEntity>> handler,
      final BeanEntity context, final boolean isCopy) {
    // The summary is looked up only to put the entity's name into the title. isCopy picks the key:
    // false gives MSG_CAT + ".title.edit", true gives ".title.copy".
    BeanSummary beanSummary = NVManager.getInstance()
        .getSummary().get(context.getEntityID());
    // The popup content is a new editor view built from the same handler and context. No data is
    // loaded here; loading happens in initDataModel.
    return new AsyncPopup(msg.fetch(
        MSG_CAT + (!isCopy ? ".title.edit" : ".title.copy"),
        beanSummary.getName()), msg.get(MSG_CAT + ".icon.edit"),
        create(handler, context, isCopy));
  }

  /**
     * Creates an ACLI copy popup
     * 
     * @param msg
     * @param handler
     *          ACLI table handler
     * @param context
     *          ACLI bean entity
     * 
     * @return popup
     */
    public static AsyncPopup createCopyPopup(final IMessages msg,
        final IDataSourceHandler<List<BeanEntity>> handler,
        final BeanEntity context,boolean isFullCopy) {
        
      // Differs from the edit popup in two ways: it always uses the copy title, and isFullCopy
      // reaches the constructor as isCopySchema. That flag is passed to copyAdaptiveCLI and also
      // makes the copied associations lose their ids.
      BeanSummary beanSummary = NVManager.getInstance()
          .getSummary().get(context.getEntityID());
      return new AsyncPopup(msg.fetch(
          MSG_CAT + ".title.copy",
          beanSummary.getName()), msg.get(MSG_CAT + ".icon.edit"),
          create(handler, context, true,isFullCopy));
    }

  /**
   * Creates an ACLI new popup
   * 
   * @param msg
   * @param handler
   *          ACLI table handler
   * 
   * @return popup
   */
  public static AsyncPopup createPopup(final IMessages msg,
      final IDataSourceHandler<List<BeanEntity>> handler,
      final ACLIType defaultType) {
    // A new action has no context, so the title comes from the default type via getTypeLabel with
    // title set to true. For example, SHOW yields the "title.new.type" message filled with the
    // show label.
    return new AsyncPopup(getTypeLabel(msg, defaultType, true),
        msg.get(MSG_CAT + ".icon.new"), create(handler, null, false, defaultType));
  }

  private static <T extends IBeanEntity> ACLIEditorView<T> create(
      final IDataSourceHandler<List<BeanEntity>> handler,
      final BeanEntity context, final boolean isCopy) {
    // Plain edit or copy without schema copying: defaultType stays null and isCopySchema stays
    // false.
    return new ACLIEditorView<T>(handler, context, isCopy);
  }

  private static <T extends IBeanEntity> ACLIEditorView<T> create(
      final IDataSourceHandler<List<BeanEntity>> handler,
      final BeanEntity context, final boolean isCopy,
      ACLIType defaultType) {
    // Used only for new actions. defaultType is applied in initDataModel once the created model
    // arrives.
    return new ACLIEditorView<T>(handler, context, isCopy, defaultType);
  }

  private static <T extends IBeanEntity> ACLIEditorView<T> create(
      final IDataSourceHandler<List<BeanEntity>> handler,
      final BeanEntity context, final boolean isCopy,final boolean isFullCopy) {
    // The fourth boolean selects the isCopySchema constructor; it is not a type.
    return new ACLIEditorView<T>(handler, context, isCopy,isFullCopy);
  }

  /**
   * Created lazily by getAttributePanel. It stays null until the attributes tab is built, which is
   * why the state getters null-check it.
   */
  private EntityTypeEditorPanel<T> entityTypeEditor;
  /**
   * Only ENABLED renders the save/close bar; setState changes it.
   */
  private STATE editorState = STATE.ENABLED;
  private BeanEntity context;
  private IDataSourceHandler<List<BeanEntity>> handler;
  /**
   * Explicit disable flag. isButtonsDisabled ORs it with the attribute editor's editing state.
   */
  private boolean isButtonsDisabled = false;
  private boolean isCopy;
  /**
   * Blocks repeated save submissions and also backs statusShowing, which shows the saving text in
   * the button bar.
   */
  private boolean isSaving;
  /**
   * Null until initDataModel receives a successful result.
   */
  private ACLIDTO model;
  /**
   * Supplied through setPopupReference; close skips it when null.
   */
  private IPopupPanel<?, ?> popup;
  /**
   * Cached by getService so the service is looked up only once per view.
   */
  private IAdaptiveCLIService service;
  /**
   * Every EL expression built here resolves against the object registered under this id in the
   * constructor.
   */
  private static final String CID = "acliEditorPnlViewerId";
  private final IMessages msg = MessageFactory
      .load("localization.acli_messages");
  private static final String MSG_CAT = "acli.editor";
  /**
   * Created lazily by getScriptPanel and exposed through the scriptEditor EL chain.
   */
  private ScriptEditorPanel scriptEditor;

  // need to pass in the default action type if adding a new action
  private ACLIType defaultType = null;

  // message category for action association area
  final static String ASSOC_MSG_CAT = MSG_CAT + ".actionassoc";

  /**
   * Captured at construction and used for the load calls. onAsyncExecute reads the session id
   * again when saving.
   */
  String sessionId;
  /**
   * True only through the isFullCopy constructor. It changes which copy is requested and resets
   * association ids in buildAssociationsTableModel.
   */
  boolean isCopySchema;
  /**
   * Kept as a field so onTypeChange can toggle whether the NONE target can be chosen after the
   * form is built.
   */
  SelectItem noTargetSI;

  ComboSelectBuilder bTargetSelection;
  TextBuilder text;
  /**
   * Set in initDataModel for existing models. When true, the add/remove buttons and the row action
   * column are hidden and associations are not saved.
   */
  private boolean seededTaskDef;

  /**
   * Only wires state and services; the model is loaded later in initDataModel.
   */
  ACLIEditorView(final IDataSourceHandler<List<BeanEntity>> handler,
      final BeanEntity context, final boolean isCopy) {
    this.handler = handler;
    this.context = context;
    this.isCopy = isCopy;
    // Registration has to precede building components, because their EL bindings look up this
    // instance by CID.
    ComponentRegistry.register(CID, this);
    sessionId = NVManager.getSessionId();
    // The association service is fetched eagerly because the association load and save paths call
    // it directly, without a lazy getter.
    assocService = ServiceFactory.get(IActionAssociationService.class);
    // Called only to prime the cached service; the return value is discarded.
    getService();
  }

  ACLIEditorView(final IDataSourceHandler<List<BeanEntity>> handler,
      final BeanEntity context, final boolean isCopy, ACLIType defaultType) {
    // The three-argument constructor does the registration first; defaultType is only stored here.
    this(handler, context, isCopy);
    this.defaultType = defaultType;

  }

  ACLIEditorView(final IDataSourceHandler<List<BeanEntity>> handler,
      final BeanEntity context, final boolean isCopy,boolean isCopySchema) {
    // isCopySchema is set after the chained constructor runs; nothing in that constructor reads
    // it.
    this(handler, context, isCopy);
    this.isCopySchema=isCopySchema;
  }
  
  
  @Override
  public UIComponent getComponent() {
    try {
      // Arguments are evaluated in tab order, so getGeneralPanel runs first, then
      // getAttributePanel, then getScriptPanel. The general and attribute tabs disable when either
      // sub-editor is mid-edit; the script tab disables when the attribute editor is editing.
      PanelBuilder root = Component
          .panel()
          .styleCSS("height:690px;")
          .add(
              Component
                  .panel()
                  .autoPanelWidth()
                  .styleCSS("height:650px;")
                  .add(
                      Component
                          .tabset()
                          .tabsTop().selected(0).immediate(false)
                          .add(
                              Component
                                  .tab()
                                  .label(msg.get(MSG_CAT, "general.tab"))
                                  .add(getGeneralPanel())
                                  .ve("disabled", EL.get(CID, "tabsDisabled"),
                                      Boolean.class))
                          .add(
                              Component
                                  .tab()
                                  .label(
                                      msg.get(MSG_CAT, "attributes.tab"))
                                  .add(getAttributePanel())
                                  .ve("disabled", EL.get(CID, "tabsDisabled"),
                                      Boolean.class))
                          .add(
                              Component
                                  .tab()
                                  .label(
                                      msg.get(MSG_CAT, "scripts.tab"))
                                  .add(getScriptPanel())
                                  .ve(
                                      "disabled",
                                      EL.get(CID,
                                          "scriptTabDisabled"),Boolean.class))))
          .add(
              Component
                  .panel()
                  .ve("rendered", EL.get(CID, "editorActionsAllowed"),
                      Boolean.class)
                  .add(
                      Component
                          .buttonGroup()
                          .enabledTopBorderLine(true)
                          .addButton(
                              Component
                                  .button(ButtonType.SAVE)
                                  .actionListener(EL.get(CID, "onSave"))
                                  .ve("disabled",
                                      EL.get(CID, "buttonsDisabled"),
                                      Boolean.class))
                          .addButton(
                              Component
                                  .button(ButtonType.CLOSE)
                                  .actionListener(EL.get(CID, "onClose"))
                                  .ve("disabled",
                                      EL.get(CID, "buttonsDisabled"),
                                      Boolean.class))
                          .addStatus(EL.get(CID, "statusShowing"),
                              EL.get(CID, "statusText"))));

      // The builder chain only describes the tree; build creates the actual UIComponent.
      return root.build();
    } catch (Exception e) {
      // On any failure the trace is printed and execution falls through to return an empty panel,
      // so the popup still gets a component.
      e.printStackTrace();
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return Component.panel().build();
  }

  private PanelBuilder getAttributePanel() {

    // The editor is built once and reused, so rebuilding the view keeps the attribute editor's
    // state.
    if (entityTypeEditor == null) {
      entityTypeEditor = EntityTypeEditorPanel.<T> create(this);
      // A schema is loaded only when the schema OID is non-empty, and either the model already
      // exists or it is new but arrived with a schema model. A fresh create with no schema leaves
      // the editor empty.
      if ((!model.isNew() || model.isNew() && model.getSchemaModel() != null)
          && StringUtils.isNotEmpty(model.getSchemaOid()))
        entityTypeEditor.setModel(model.getSchemaModel(), model.getSchemaHierarchy());
    }

    // The section panel has a fixed height of 550 so the attribute editor fits under the 650-pixel
    // tabset.
    return Component
               .panel()
               .add(Component
                      .panelSection()
                      .heading(msg.get(MSG_CAT, "section.attributes.title"))
                      .add(Component.panel()
                                     .style().height(550).end()
                                     .add(entityTypeEditor.getComponent())));

  }

  public boolean isEditorActionsAllowed() {
    // save/close buttons are only rendered while the editor is enabled
    return editorState == STATE.ENABLED;
  }

  private PanelBuilder getScriptPanel() {

    if (scriptEditor == null) {
      // The EL chain is CID plus "scriptEditor", so the panel's own bindings resolve through
      // getScriptEditor on this view.
      scriptEditor = new ScriptEditorPanel(EL.chain(CID, "scriptEditor"), this);
      // The script panel shares this model object; onSave later reads the scripts back from the
      // panel, not from the model.
      scriptEditor.setModel(model);
    }

    return Component
        .panel()
        .add(scriptEditor.getComponent());

  }

  public boolean isTabsDisabled() {
    // Before the script editor exists this returns false without asking the attribute editor,
    // which is why the general tab is never disabled during the first build.
    if (scriptEditor == null) {
      return Boolean.FALSE;
    }
    return scriptEditor.isEditingScript() || this.isScriptTabDisabled();
  }

  public boolean isScriptTabDisabled() {
    // The script tab disables only while the attribute editor is editing, since script attributes
    // depend on the schema.
    if (entityTypeEditor == null) {
      return false;
    }
    return entityTypeEditor.isEditing();
  }

  /**
   * @return the scriptEditor
   */
  public ScriptEditorPanel getScriptEditor() {
    return scriptEditor;
  }

  private PanelBuilder getGeneralPanel() {

    // The type is shown as read-only text. The field keeps the label computed at build time, so a
    // later type change does not update it.
    text = Component.text()
            .value(getTypeLabel(msg, model.getType(), false));

    // The NONE target is built as a separate SelectItem so its disabled flag can be changed later.
    noTargetSI = new SelectItem(ACLITarget.NONE,
        msg.get(MSG_CAT, "targettype.none"));
    // SHOW, CONFIGURE and GENERATE_CONFIG need a concrete target, so NONE is disabled for them.
    // Every other type, including SCRIPT_ONLY, leaves it selectable.
    noTargetSI.setDisabled(model.getType() == ACLIType.SHOW
        || model.getType() == ACLIType.CONFIGURE
        || model.getType() == ACLIType.GENERATE_CONFIG);
    // The combo is bound to model.targetType with partial submit, so picking an entry fires
    // onTargetTypeChange on the server immediately.
    bTargetSelection = Component
        .comboSelection("targetType")
        .retain()
        .autoSort()
        .partialSubmit(true)
        .onChange(EL.get(CID, "onTargetTypeChange"), true)
        .ve("value", getModelEL("targetType"), String.class)
        .addItem(noTargetSI)
        .addItem(ACLITarget.INTERFACE,
            msg.get(MSG_CAT, "targettype.interface"))
        .addItem(ACLITarget.PORT, msg.get(MSG_CAT, "targettype.port"))
        .addItem(ACLITarget.CARD, msg.get(MSG_CAT, "targettype.card"))
        .addItem(ACLITarget.EQUIPMENT,
            msg.get(MSG_CAT, "targettype.equipment"))
        .addItem(ACLITarget.EQUIPMENT_MGR,
            msg.get(MSG_CAT, "targettype.equipmentmgr"));

    // Two 48-percent columns. Field ids such as name, exportFile and lastRunDate match the model
    // properties they bind to through getModelEL, and exportFile is checked by
    // exportFileValidator.
    return Component
        .panel()
        .add(
            Component
                .formLayout()
                .id("generalSettings")
                .section(msg.get(MSG_CAT, "section.general.title"))
                .localization(msg, MSG_CAT)
                .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)

                .column()
                .widthPercent(48)

                .addField(
                    Component.inputText("name").required(true)
                        .ve("value", getModelEL("name"), String.class)
                        .immediate(true)
                        .partialSubmit(true))
                .addField(text, "type")
                .addField(bTargetSelection)
                .addField(
                    Component
                        .inputText("exportFile")
                        .ve("value", getModelEL("exportFile"), String.class)
                        .title(
                            msg.get(MSG_CAT, "exportFile.tooltip"))
                        .validate()
                        .callback(this, "exportFileValidator"))
                .addField(
                    Component
                        .checkbox("exportOverwrite")
                        .ve("value", getModelEL("exportOverwrite"),
                            Boolean.class))
              .end()
              
                .column()
                .widthPercent(48)
                .addField(
                    Component.inputText("description")
                        .ve("value", getModelEL("description"), String.class))
                .addField(
                      Component
                          .checkbox("batchEnabled")
                          .ve("value", getModelEL("batchEnabled"),
                              Boolean.class))

                .addField(
                    Component
                        .inputText("lastRunDate")
                        .readonly(true)
                        .ve("value", getModelEL("lastRunDate"),
                            String.class))
              .end()
            ).add(getAssociationsPanel());
  }

  
  /**
   * Its header and body are replaced each time an add or edit is opened, so one popup serves both
   * purposes.
   */
  private SimplePopupBuilder assocPopup;
  /**
   * Rows shown in the association table. The list is null until rows are loaded or added, and it
   * holds unsaved edits until onSave.
   */
  private List<ActionAssociationItem> actionAssocTableItems;
  /**
   * Controls rendering of assocPopup; the add and edit handlers set it, and onPopupClose and
   * invokeAction clear it.
   */
  private boolean popupPanelVisible;
  private IActionAssociationService assocService;
  /**
   * Ids of removed rows that already had persisted ids. They are deleted on save before the
   * remaining rows are written.
   */
  private List<Long> deletedAssocIds;

  private UIComponent getAssociationsPanel() {

    try {
      // Eight rows per page, bound to getAssocTableModel. The driver column is 300 wide and
      // category 100; models uses the default width.
      BeanTableBuilder assocTbl = Component
          .table()
          .bean("assoctable")
          .paginated(8)
          .modelEL(EL.get(CID, "assocTableModel"))
          .column("driverDescription",
              msg.get(ASSOC_MSG_CAT, "colDriver"), 300)
          .column("modelDisplayString",
              msg.get(ASSOC_MSG_CAT, "colModels"))
          .column("category",
              msg.get(ASSOC_MSG_CAT, "colCategory"), 100);

      // The edit/delete cell buttons are added only for non-seeded task definitions, matching the
      // hidden add and remove-all buttons.
      if (!seededTaskDef) {
        assocTbl
            .column(
                ColumnDescriptor
                    .create("id")
                    .titleOverride(MessageFactory.get("tablecolumn.action"))
                    .width(90)
                    .view(
                        UserColumnFunctions
                            .cellButtons(
                                EL.get(CID, "onTableAction"),
                                UserColumnFunctions.TableCellButton.CellButton.EDIT,
                                UserColumnFunctions.TableCellButton.CellButton.DELETE)));
      }

      // The popup is rendered only while popupPanelVisible is true. Its header close action calls
      // onPopupClose.
      assocPopup = Component
          .simplePopup("ppAPId")
          .ve("rendered", EL.get(CID, "popupPanelVisible"), Boolean.class)
          .header(
              EL.get(getELName(), "onPopupClose"),
              null,
              msg.get(ASSOC_MSG_CAT,
                  "addTitle"));

      // The popup sits beside the section rather than inside it, so its visibility does not depend
      // on the table.
      return
          Component
              .panel()
              .add(assocPopup)
              .add(
                  Component
                      .panelSection()
                      .heading(
                          msg.get(ASSOC_MSG_CAT, "title")).items()
                      .add(getButtons()).end()
                      .add(assocTbl.<UIComponent>build()))
             .build();
    } catch (Exception e) {
      // On failure the trace is printed and null is returned, leaving the general panel without
      // the association area.
      e.printStackTrace();
    }
    return null;

  }

  /**
   * Table model for the association table
   * 
   * @param associations
   */
  private void buildAssociationsTableModel(List<ActionAssociation> associations) {

    // The same list instance is reused, since getAssocTableModel hands it to the table binding.
    if (actionAssocTableItems == null) {
      actionAssocTableItems = Lists.newArrayList();
    } else {
      actionAssocTableItems.clear();
    }
    
    ActionAssociationToAssocTableItem toTableModel = new ActionAssociationToAssocTableItem();

    for (ActionAssociation assoc : associations) {
      ActionAssociationItem item = toTableModel.apply(assoc);
      // Copies must not reuse the source's rows. Clearing the id and action OID makes them new,
      // and marking them modified makes saveActionAssociations include them, because it skips
      // unmodified rows.
      if ( isCopy || isCopySchema) {
        item.setId(null);
        item.setActionOid(null);
        item.setModified(true);
      }
      actionAssocTableItems.add(item);
    }

  }

  /**
   * Button group
   * 
   * @return
   */
  private ButtonGroupBuilder getButtons() {

    // Both buttons are hidden for seeded task definitions. Remove-all is also disabled while the
    // table is empty.
    return Component
        .buttonGroup()
        .addTitleImageButton(
            msg.get(ASSOC_MSG_CAT, "add"),
            false,
            EL.get(CID, "onAddAssociation"), ButtonImageType.PLUS)
        .ve("rendered", EL.not(CID, "seededTaskDef"), Boolean.class)
        .end()
        .addTitleImageButton(
            msg.get(ASSOC_MSG_CAT,
                "removeAll"), false,
            EL.get(CID, "onRemoveAllAssociation"),
            ButtonImageType.MINUS)
        .ve("rendered", EL.not(CID, "seededTaskDef"), Boolean.class)
        .ve("disabled", EL.get(CID, "removeAllDisabled"),
            Boolean.class)
        .end();
  }

  public List<ActionAssociationItem> getAssocTableModel() {
      return actionAssocTableItems;
  }
  
  public boolean isSeededTaskDef() {
      return seededTaskDef;
  }
  
  /**
   * An empty or null list disables remove-all.
   */
  public boolean isRemoveAllDisabled() {
      if (CollectionUtils.isEmpty(actionAssocTableItems)) {
          return Boolean.TRUE;
      }
      return Boolean.FALSE;
  }
  public boolean isPopupPanelVisible() {
      return this.popupPanelVisible;
  }
  
  public void onAddAssociation(ActionEvent e) {
      
      // Owners of the rows already in the table are passed to the add panel as drivers to exclude.
      // For example, rows owned by A and B send [A, B].
      List<String> driversToExclude = Lists.newArrayList();
      if (CollectionUtils.isNotEmpty(actionAssocTableItems)) {
          for(ActionAssociationItem tableItem : actionAssocTableItems) {
              driversToExclude.add(tableItem.getOwner());
          }
      }
      // The header is reset to the add title because an earlier edit may have left the edit title.
      popupPanelVisible = true;
      assocPopup.header(
              EL.get(getELName(), "onPopupClose"), 
              null,
              msg.get(ASSOC_MSG_CAT, "addTitle"));
      
      // The panel calls back into invokeAction with ADD when it finishes.
      assocPopup.body(ActionAssociationEditPanel.create(IActionController.ACTION.ADD, driversToExclude, this).getComponent());
  }
  
  public void onRemoveAllAssociation(ActionEvent e) {
      try {
          // Only rows with persisted ids are queued for deletion; rows that were never saved just
          // disappear with the clear.
          if (CollectionUtils.isNotEmpty(actionAssocTableItems)) {
              if (deletedAssocIds == null) {
                  deletedAssocIds = Lists.newArrayList();
              }
              for (ActionAssociationItem delItem : actionAssocTableItems) {
                  if (delItem.getId() != null) {
                      deletedAssocIds.add(delItem.getId());
                  }
              }

          }
          actionAssocTableItems.clear();
      } catch (Exception e1) {
          e1.printStackTrace();
      }
  }
  
  /**
   * Only hides the popup. Changes already applied to the table stay.
   */
  public void onPopupClose(ActionEvent e) {
      popupPanelVisible=false;
  }
  
  public void onTableAction(ActionEvent e) {
      
      try {
          // The cell buttons send actionId and rowIndex as request parameters. An unknown action
          // name or bad index throws and is caught below.
          UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
          int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
          switch(buttonClicked)  {
              case DELETE:
                  // The row is removed immediately. Its id is queued only if it was persisted, so
                  // it gets deleted on save.
                  ActionAssociationItem delItem = actionAssocTableItems.remove(rowIndex);
                  if (delItem.getId() != null) {
                      if (deletedAssocIds == null) {
                          deletedAssocIds = Lists.newArrayList();
                      }
                      deletedAssocIds.add(delItem.getId());
                  }
                  break;
              case EDIT:
                  // invokeAction only hides the popup for UPDATE, so the table row is this same
                  // item object handed to the panel.
                  ActionAssociationItem editItem = actionAssocTableItems.get(rowIndex);
                  popupPanelVisible = true;
                  assocPopup.header(
                          EL.get(getELName(), "onPopupClose"), 
                          null,
                          msg.get(ASSOC_MSG_CAT, "editTitle"));
                  
                  assocPopup.body(ActionAssociationEditPanel.create(IActionController.ACTION.UPDATE, editItem, this).getComponent());
                  popupPanelVisible = true;
                  break;
              default:
                  break;
          }
      } catch (Exception ex) {
          ex.printStackTrace();
      }
  }
    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.netview.ui.component.editor.IActionController#invokeAction(com.obviro.netview.ui.component.editor.IActionController.ACTION, java.lang.Object)
     */
    @Override
    public void invokeAction(ACTION action, ActionAssociationItem associationItem) {
      // Only ADD changes the table. An existing model stamps its task definition OID now; a new
      // model gets it from the save result in saveActionAssociations.
      if (action == ACTION.ADD) {
          if (actionAssocTableItems == null) {
              actionAssocTableItems = Lists.newArrayList();
          }
          if (!model.isNew()) {
              associationItem.setActionOid(model.getTaskDefOid());
          }
          actionAssocTableItems.add(associationItem);
      }
      // Any action, ADD or UPDATE, closes the popup.
      popupPanelVisible=false;
    }
  
    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.netview.ui.component.editor.IActionController#validateAction(com.obviro.netview.ui.component.editor.IActionController.ACTION, java.lang.Object)
     */
    @Override
    public String validateAction(ACTION action, ActionAssociationItem model) {
      // Always returns null, so the panel gets no validation error for any action.
      return null;
    }
  
  /**
   * A failing lookup prints the trace and yields an empty list, so initDataModel simply shows no
   * associations.
   */
  private List<ActionAssociation> getActionAssociations(String actionOid) {
      try {
          List<ActionAssociation> items = assocService.findByActionOid(actionOid);
          return items;
      } catch (Exception e) {
          e.printStackTrace();
      }
      
      return Lists.newArrayList();
  }
  /**
   * Converts Action Association entity to items in the Association table
   */
  static class ActionAssociationToAssocTableItem implements IFunction<ActionAssociation, ActionAssociationItem> {
      /*
       * (non-Javadoc)
       * 
       * @see com.obviro.nvcore.function.IFunction#apply(java.lang.Object)
       */
      @Override
      public ActionAssociationItem apply(ActionAssociation input) {

          // The owner is passed to the item constructor; elsewhere getOwner feeds the exclusion
          // list and the reverse conversion.
          ActionAssociationItem assocItem = new ActionAssociationItem(input.getOwner());
          assocItem.setActionKey(input.actionKey);
          assocItem.setActionOid(input.getActionOid());
          assocItem.setCategory(input.getCategory());
          assocItem.setCommonType(input.getCommonType());
          assocItem.setDriverDescription(ActionAssociationEditPanel.getDriverDescription(input.getOwner()));
          assocItem.setModels(input.getModels());
          // For an empty models list the display string is left unset, so the models column shows
          // nothing. Otherwise it is the list's toString.
          if (!input.getModels().isEmpty()) {
              assocItem.setModelDisplayString(input.getModels().toString());
          }
          assocItem.setId(input.getId());
          assocItem.setCommonType(input.getCommonType());

          return assocItem;
      }
  }
  
  /**
   * Converts Association table items to action association
   */
  static class AssocTableItemToActionAssociation implements IFunction<ActionAssociationItem, ActionAssociation> {
      /*
       * (non-Javadoc)
       * 
       * @see com.obviro.nvcore.function.IFunction#apply(java.lang.Object)
       */
      @Override
      public ActionAssociation apply(ActionAssociationItem input) {

          // Only owner, action OID, category, common type, models and enabled flag carry over. The
          // item's id is not copied into the new association.
          ActionAssociation assocItem = new ActionAssociation(input.getOwner(), input.getActionOid(), input.getCategory());
          assocItem.setCommonType(input.getCommonType());
          assocItem.setModels(input.getModels());
          assocItem.setEnabled(input.getEnabled());
          
          return assocItem;
      }
  }

  
  private void saveActionAssociations(String taskdefOid) throws Exception {
      
      // Deletions run first, one call per queued id, before the modified rows are saved.
      if (CollectionUtils.isNotEmpty(deletedAssocIds)) {
          for(Long assocId : deletedAssocIds) {
              assocService.deleteById(assocId);
          }
      }
      
      if (CollectionUtils.isNotEmpty(actionAssocTableItems)) {
          List<ActionAssociation> itemsToSave = Lists.newArrayList();
          AssocTableItemToActionAssociation assocTableToActionAssoc = new AssocTableItemToActionAssociation();

          for (ActionAssociationItem tableItem : actionAssocTableItems) {
              // Unmodified rows are skipped. A table that was loaded but never edited still calls
              // saveAll, with an empty list.
              if (tableItem.isModified()) {
                  // A new model has no task definition OID until saved, so the id returned by
                  // saveAdaptiveCLI is applied here.
                  if (model.isNew()) {
                      tableItem.setActionOid(taskdefOid);
                  }
                  itemsToSave.add(assocTableToActionAssoc.apply(tableItem));
              }
          }
          assocService.saveAll(itemsToSave);
      }
  }
  
  /**
   * Target type changed
   * 
   * @param e
   */
  public void onTargetTypeChange(final ValueChangeEvent e) {
    // Both values are compared as strings, so a null becomes "null". The new value must name an
    // ACLITarget constant for valueOf to succeed.
    if (!StringUtils.equals(e.getOldValue() + "", e.getNewValue() + "")) {
      updateTargetType(ACLITarget.valueOf(e.getNewValue() + ""));
    }
  }

  /**
   * Update map with new attributes associated with this target type
   * 
   * @param targetType
   */
  private void updateTargetType(final ACLITarget targetType) {
    // The target is stored before the label check, so even NONE, which returns early in the
    // default branch, is saved on the model.
    model.setTargetType(targetType);

    // Each target has one marker attribute. If its label is already in the map, the labels for
    // that target were loaded before and the service call is skipped.
    switch (targetType) {
    case INTERFACE:
      if (model.getAttribToLabelMap().containsKey(
          "RedCell.Config.Interface_EntityName")) {
        return;
      }
      break;
    case PORT:
      if (model.getAttribToLabelMap().containsKey(
          "RedCell.Config.Port_EntityName")) {
        return;
      }
      break;
    case CARD:
      if (model.getAttribToLabelMap().containsKey(
          "RedCell.Config.Card_EntityName")) {
        return;
      }
      break;
    case EQUIPMENT:
      if (model.getAttribToLabelMap().containsKey(
          "RedCell.Config.Equipment_EntityName")) {
        return;
      }
      break;
    case EQUIPMENT_MGR:
      if (model.getAttribToLabelMap().containsKey(
          "RedCell.Config.EquipmentManager_Name")) {
        return;
      }
      break;
    default:
      return;
    }

    // Labels are fetched for the model's new target and merged into the existing map. A null
    // result leaves the map as it was.
    Map<String, String> lbls = getService().fetchTargetLabels(model);
    if (lbls != null) {
      model.getAttribToLabelMap().putAll(lbls);
    }
  }

  /**
   * Action type changed
   * 
   * @param e
   */
  public void onTypeChange(final ValueChangeEvent e) {
    // EXTERNAL_COMMAND, SCRIPT_ONLY, PERL_COMMAND and REST may run without a target, so NONE stays
    // selectable for them.
    if (ACLIType.EXTERNAL_COMMAND == e.getNewValue()
        || ACLIType.SCRIPT_ONLY == e.getNewValue()
        || ACLIType.PERL_COMMAND == e.getNewValue()
        || ACLIType.REST == e.getNewValue()) {
      noTargetSI.setDisabled(Boolean.FALSE);
    } else {
      noTargetSI.setDisabled(Boolean.TRUE);
      // Other types need a target, so a current NONE is switched to EQUIPMENT_MGR, which also
      // loads that target's labels.
      if (model.getTargetType() == ACLITarget.NONE) {
        updateTargetType(ACLITarget.EQUIPMENT_MGR);
      }
    }
  }

  private String getModelEL(final String prop) {
    // For example, "name" becomes the EL for CID plus "model.name", resolved through getModel.
    return EL.get(CID, "model." + prop);
  }

  /**
   * @return the model
   */
  public ACLIDTO getModel() {
    return model;
  }

  @Override
  public String getELName() {
    return CID;
  }

  @Override
  public String getLoadingText() {
    return msg.get(MSG_CAT, "loading");
  }

  @Override
  public void initDataModel() {
    try {
      SimpleModelParams<ACLIDTO> results;

      // The service call depends on the mode: no context means create, isCopy means copy (with or
      // without schema), and otherwise the existing action is fetched.
      if (context == null) {
        results = getService().createAdaptiveCLI(sessionId);
      } else if (isCopy) {
        results = getService().copyAdaptiveCLI(sessionId, context.getEntityID(),isCopySchema);
      } else {
        results = getService().getAdaptiveCLI(sessionId, context.getEntityID());
      }

      if (results.isSuccess()) {
        // Only the first model in the result list is used.
        model = results.getModel().get(0);
      } else {
        // On a failed load the user is notified and the popup closes. The early return skips the
        // association load.
        Notify.getInstance().error(
            "Unable to load instance data: "
                + results.getResponse().getMessage());
        this.close();
        return;
      }
      
      if (!model.isNew()) {
          // Seeding is judged from the handler's first selected row, not from the loaded model.
          seededTaskDef = ActionActionImpl.isSystemSeededTaskDef(handler.getCurrentSelection().get(0));
      } else if (defaultType != null) {
          // Only a new model takes the default type passed to the new-action popup.
          model.setType(defaultType);
      }
      String refTaskDefOid;
      // Editing uses the model's own task definition OID. Copies use the selected source row's
      // entity id, so the source's associations are loaded and then reset by
      // buildAssociationsTableModel.
      if (!isCopy && !isCopySchema) {
          refTaskDefOid = model.getTaskDefOid();
      } else {
          refTaskDefOid = handler.getCurrentSelection().get(0).getEntityID();
      }

      if (refTaskDefOid != null) {
          List<ActionAssociation> definedAssocs = getActionAssociations(refTaskDefOid);
          // With no associations the list stays null, which the table and remove-all checks allow.
          if (CollectionUtils.isNotEmpty(definedAssocs)) {
              buildAssociationsTableModel(definedAssocs);
          }
      }

    } catch (Throwable e) {
      // Any throwable, including errors, is reported and closes the popup instead of leaving a
      // half-loaded editor.
      Notify.getInstance().error("Exception: " + e.getMessage());
      e.printStackTrace();
      this.close();
    }
  }

  @Override
  public void setPopupReference(IPopupPanel<?, ?> popup) {
    this.popup = popup;

  }

  /**
   * @return the isSaving
   */
  public boolean isStatusShowing() {
    // Mirrors isSaving, so the saving status shows from submission until renderView clears the
    // flag.
    return isSaving;
  }

  /**
   * @return status text
   */
  public String getStatusText() {
    return msg.get(MSG_CAT, "saving");
  }

  /**
   * Event handler
   * 
   * @param e
   */
  public void onClose(final ActionEvent e) {
    this.close();
  }

  private void close() {
    // Closing also refreshes the table handler, so the list behind the popup shows saved changes.
    if (popup != null) {
      popup.close();
    }

    if (handler != null) {
      handler.refresh();
    }
  }

  /**
   * Save handler
   * 
   * @param event
   */
  public void onSave(final ActionEvent event) {
    // The flag stays set until renderView, which ignores repeat clicks while a save is in flight.
    if (!isSaving) {
      isSaving = true;
      // Removed scripts are appended to the current ones so the save request includes them as
      // well.
      model.setScripts(scriptEditor.getScripts());
      model.getScripts().addAll(scriptEditor.getRemovedScripts());
      // A schema comes only from the attribute editor. Without one, both the schema model and the
      // OID are cleared so no stale schema is saved.
      if (entityTypeEditor.isUsingSchema()) {
        EntityType<T> eType =  entityTypeEditor.getModel();
        model.setSchemaModel(eType);
       
      }
      else {
        model.setSchemaModel(null);
        model.setSchemaOid(null);
      }
     
      isSaving = true;   
      // The wrapper starts empty. onAsyncExecute fills it with the save result and renderView
      // reads it.
      NVThreadService.asyncSubmit(this,
                AsyncWrapper.<ModificationParams> create(null));
     
    }
  }

  private IAdaptiveCLIService getService() {

    // Lazy lookup shared by the load, save and label calls.
    if (service == null) {
      service = ServiceFactory.get(IAdaptiveCLIService.class);
    }
    return service;
  }

  /**
   * @return the isButtonsDisabled
   */
  public boolean isButtonsDisabled() {
    // The check uses a non-short-circuit OR of two booleans. Buttons stay disabled while the
    // attribute editor is editing, even if the flag is false.
    boolean isEntityEditMode = entityTypeEditor!=null?entityTypeEditor.isEditing():false;
    return isEntityEditMode | isButtonsDisabled;
  }

  /**
   * @param isButtonsDisabled
   *          the isButtonsDisabled to set
   */
  public void setButtonsDisabled(boolean isButtonsDisabled) {
    this.isButtonsDisabled = isButtonsDisabled;
  }

  @Override
  public void onAsyncExecute(
      AsyncWrapper<ModificationParams> userObject) {
    try {
      // Saves with the current session id. The result is stored on the wrapper so renderView can
      // read it on the other side.
      userObject.setUserObject(getService()
          .saveAdaptiveCLI(NVManager.getSessionId(),model));
      // Associations are saved only after a successful model save, never for seeded definitions,
      // and keyed by the returned entity id.
      if (!seededTaskDef && userObject.getUserObject().isSuccess()) {
          saveActionAssociations(userObject.getUserObject().getEntityId());
      }
    } catch (Exception e) {
      // Exceptions are stored on the wrapper instead of thrown, so renderView reports them through
      // hasError.
      userObject.setThrowable(e);
    }

  }

  @Override
  public void renderView(
      AsyncWrapper<ModificationParams> userObject) {

    // On a thrown error the flag is cleared so the user can try again.
    if (userObject.hasError()) {
      isSaving = false;
      Notify.getInstance().error(userObject.getThrowable().getMessage());
      return;
    }

    ModificationParams saveParams = userObject.getUserObject();
    // After a failed response the flag drops to false so the user can retry. After success it
    // stays true while the popup closes.
    isSaving = saveParams.isSuccess();

    if (saveParams.isSuccess()) {
      // refresh summary so name in ui is updated
      NVManager.getInstance().refreshSummary(model.getTaskDefOid());
      // The popup closes and the table refreshes before the success message names the saved
      // action.
      this.close();

      Notify.getInstance()
          .success(
              msg.fetch(MSG_CAT + ".saved",
                  model.getName()));
    } else {
      // A failed save leaves the popup open with the user's edits intact.
      Notify.getInstance().error(saveParams.getResponse().getMessage());
    }
  }

  @Override
  public void setState(STATE state) {
    // Stored for isEditorActionsAllowed; only ENABLED shows the save/close bar.
    editorState = state;
  }

  @Override
  public void refreshSchemaAttributes(Map<String, String> selectedAttributes) {
  }

  @Override
  public void entityTypeSchemaChanged(Map<String, List<String>> attrLblMap) {

    // Schema attribute labels are forwarded to the script editor when it exists; before the
    // scripts tab is built there is nothing to update.
    if (scriptEditor != null) {
      scriptEditor.refreshSchemaAttributes(attrLblMap);
    }
  }

  @Override
  public void entityTypeSchemaCleared() {
    if (scriptEditor != null) {
      // Passes null to tell the script editor no schema attributes are available.
      scriptEditor.refreshSchemaAttributes(null);
    }
  }

  @Override
  public void entityTypeSchemaSelected(EntityType entityType) {
    // Both the OID and the model are set together. onSave later replaces or clears them depending
    // on the editor's schema use.
    model.setSchemaOid(entityType.getOid());
    model.setSchemaModel(entityType);
  }

  // the export file name needs an extension after the first '.'
  public ValidationResponse exportFileValidator(final UIComponent component,
      final Object value) {
    // An empty field submits null and passes. An empty string fails because it contains no dot.
    if (value == null) {
      return ValidationResponse.success();
    }

    String exportFileName = String.valueOf(value);
    int index = exportFileName.indexOf('.');
    // Only the first dot is checked. "out.txt" has index 3 and passes, "out." fails because the
    // dot is last, "out" fails with -1, and "a.b." passes.
    if ((index == -1) || (index == exportFileName.length() - 1)) {
      return ValidationResponse
          .failed("Please specify an extension for the file name.");
    }

    return ValidationResponse.success();
  }

  /**
   * Gets the type label
   * 
   * @param msg
   * @param type
   * @param title
   */
  private static String getTypeLabel(IMessages msg, ACLIType type,
      boolean title) {
    // Labels are looked up under MSG_CAT + ".type" with a per-type key.
    String cat = MSG_CAT+".type";
    String typeLabel="";
    switch (type) {
    case SHOW:
      typeLabel = msg.get(cat, "show");
        break;
    case CONFIGURE:
        typeLabel = msg.get(cat, "configure");
        break;
    case EXTERNAL_COMMAND:
        typeLabel = msg.get(cat, "external.command");
        break;
    case GENERATE_CONFIG:
        typeLabel = msg.get(cat, "generate");
        break;
    case PERL_COMMAND:
        typeLabel = msg.get(cat, "perl");
        break;
    case REST:
        typeLabel = msg.get(cat, "rest");
        break;
    default:
      // Any type without a case here, SCRIPT_ONLY for example, returns the generic new title
      // whatever the title flag is.
      return msg.get(MSG_CAT,"title.new");
    }
    // With title true the label fills the "title.new.type" message; with false the bare label is
    // returned, as the general tab's type field uses it.
    return title ? msg.fetch(MSG_CAT+".title.new.type",typeLabel) : typeLabel;
  }
}
