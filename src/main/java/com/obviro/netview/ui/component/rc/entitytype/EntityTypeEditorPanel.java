/*
 * Builds a three-tab JSF editor for an entity type schema: a tab to choose or edit the schema, an
 * attribute tab, and a presentation tab that reorders attributes. The instance registers itself
 * under CID, so every EL expression here (tab disabled states, render flags, button text,
 * listeners) resolves back to its getters and handlers. Two fields drive the view. type follows
 * the radio choice through onNewChange. launchType moves from NEW to SELECT_EXISTING_SCHEMA or
 * EDIT through onCreate, selectionApplied or setModel. getComponent must run before onCreate, a
 * selection, or getAttrHierarchy, because it creates attributeEditor and schemaPopupPanel, which
 * those paths dereference. A registered consumer is told of each selected or created schema and is
 * sent fresh attribute label maps from the service.
 */
package com.obviro.netview.ui.component.rc.entitytype;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.common.pattern.IValueEnum.Resolver;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView.EntitySelectionViewBuilder;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent.Type;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.entitytype.AttributeHierarchyNode;
import com.obviro.nvsi.inventory.entitytype.EntityTypeParams;
import com.obviro.nvsi.inventory.entitytype.IEntityTypeService;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IBeanEntity;
import com.obviro.transport.definitions.EntityType;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.domain.RadioLayout;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Acts as the JSF component, the EL controller, the listener for the schema selection popup and
 * the callback target of the attribute editor, all at once.
 */
public class EntityTypeEditorPanel<T extends IBeanEntity> implements ICustomComponent<UIComponent>, IController,
        IEntitySelectorListener, IETEController {
    /**
     * Registry key and EL base name; every EL.get(CID, ...) binding in this class depends on this
     * value matching the registration in the constructor.
     */
    static final String CID = "etEditorPanel";
    /**
     * Message category prefix for all localized labels fetched from msg.
     */
    static final String MSG_CAT = "entitytype.editor";

    /**
     * Replaced with a fresh tab set on each getComponent call.
     */
    private TabSetBuilder tabset;

    // selection panel needed for preexisting schema popup
    private HtmlPanelGroup schemaPopupPanel;

    /**
     * NEW shows the radio choice, SELECT_EXISTING_SCHEMA shows the selection popup, and EDIT shows
     * the schema form and enables the attribute tabs.
     */
    public enum LaunchType {
        NEW, SELECT_EXISTING_SCHEMA, EDIT
    }

    /**
     * The integer values double as the radio item values, so onNewChange can map a submitted value
     * back to a constant through Resolver.
     */
    public enum NewSchemaType implements IValueEnum<Integer> {
        NEW_SCHEMA(0), USE_EXISTING(1), NO_SCHEMA(2);

        final int value;

        private NewSchemaType(int value) {
            this.value = value;
        }

        @Override
        public Integer value() {
            return value;
        }
    }

    /**
     * The constructor is package-private, so callers outside the package get instances through
     * these factories, and each one registers itself under CID.
     */
    public static <T extends IBeanEntity> EntityTypeEditorPanel<T> create() {
        return new EntityTypeEditorPanel<>();
    }

    /**
     * The consumer is set before first use, so the first schema selection or creation already
     * notifies it.
     */
    public static <T extends IBeanEntity> EntityTypeEditorPanel<T> create(IETEConsumer consumer) {
        EntityTypeEditorPanel<T> editor = new EntityTypeEditorPanel<>();
        editor.setConsumer(consumer);
        return editor;
    }

    // panel default state is new
    private LaunchType launchType = LaunchType.NEW;
    /**
     * Starts at NO_SCHEMA to match the radio's initial value, which keeps the create button hidden
     * until the user picks another option.
     */
    private NewSchemaType type = NewSchemaType.NO_SCHEMA;
    /**
     * Resolved lazily by getService on first use.
     */
    private IEntityTypeService<T> service;
    /**
     * Stays null until a schema is created, selected or passed to setModel; isUsingSchema reports
     * exactly that.
     */
    private EntityType<T> model;

    private IMessages msg = MessageFactory.load("localization.entitytype_messages");
    HtmlPanelGroup tablePanel;
    /**
     * Created once and then refilled with the current editor component on later calls to
     * getAttributeTabPanel.
     */
    HtmlPanelGroup attributePanel;

    private AttributeEditorPanel<T> attributeEditor;
    /**
     * Fallback hierarchy from setModel, returned only while the attribute editor has none of its
     * own.
     */
    private List<AttributeHierarchyNode> attrHierarchy;

    // editor consumer
    private IETEConsumer consumer;

    /**
     * Registration makes this instance the target of the CID-based EL expressions; a later
     * instance registered under the same key would take over those bindings.
     */
    EntityTypeEditorPanel() {
        ComponentRegistry.register(CID, this);
    }

    /**
     * Puts a fresh single-select entity search view into schemaPopupPanel and loads its data;
     * schemaPopupPanel must already exist from getEntityTabPanel.
     */
    private void buildSchemaSelectionPopupPanel() {
        try {
            // The panel is its own listener, so the user's pick comes back through
            // selectionApplied under this same entity type name.
            EntitySelectionViewBuilder es = Component.entitySelectionPanel("RCDSI-EntityTypeDefinition")
                    .hideOverlayFloatPanel(true).listener(this).multiSelect(false);

            this.schemaPopupPanel.getChildren()
                    .add(Component.panel().size(782, 430).styleCSS("padding:0px;").add(es).build());
            // Loads the search results only after the view is attached to the popup panel.
            es.loadModel();

        }
        catch (Throwable t) {
            // Failures are only printed, which leaves the popup panel without a selection view.
            t.printStackTrace();
        }
    }

    // if the user selects a previously created schema this method is called
    private void existingSchemaSelected(EntitySelectionEvent event) {
        // Only a single-select event with at least one item loads a schema. CANCEL returns to NEW
        // so the radio choice shows again. Any other event type is ignored.
        if (event.getType() == Type.SELECT_SINGLE && CollectionUtils.isNotEmpty(event.getSelection())) {
            // Cast the bean-based transport object returned from the search to our expected type
            BeanEntity bean = event.getSelection().get(0);

            // load the selected entity type with its attribute hierarchy
            EntityTypeParams<EntityType<T>, List<AttributeHierarchyNode>> results = getService()
                    .getEntityTypeWithHierarchy(NVManager.getSessionId(), bean.getEntityID());
            // On a failed lookup nothing changes and the panel stays in SELECT_EXISTING_SCHEMA.
            if (results.isSuccess()) {

                // get the results
                this.model = results.getModel();
                // Switching to EDIT hides the selection popup and enables the attribute tab
                // through isAttributeTabDisabled.
                this.launchType = LaunchType.EDIT;
                attributeEditor.showModel(model, results.getHierarchy());

                if (consumer != null) {
                    // notify the consumer
                    consumer.entityTypeSchemaSelected(this.model);
                    // check for label changes (added attributes for example)
                    Map<String, List<String>> attrLblMap = getService()
                            .getEntityTypeAttributeLabelMap(NVManager.getSessionId(), this.model.getOid());
                    // The consumer first receives the schema and then its current label map, so it
                    // can refresh labels for attributes the schema already carries.
                    consumer.entityTypeSchemaChanged(attrLblMap);
                }
            }

        } else if (event.getType() == Type.CANCEL) {
            // cancel
            this.launchType = LaunchType.NEW;
        }
    }

    public AttributeEditorPanel<T> getAttributeEditor() {
        return attributeEditor;
    }

    /**
     * Binds a table to attrHierarchy through EL. Its second column reuses the name property but
     * renders up and down buttons, which post back to onTableAction with actionId and rowIndex
     * request parameters.
     */
    private UIComponent getAttributePresentationTable() {
        final BeanTableBuilder table = Component.table().bean("tmpAtrTblz").partialSubmit(true).style(
                SkinType.DEFAULT).column("name", msg.get(MSG_CAT, "name")).column("name",
                msg.get(MSG_CAT, "actions"),
                UserColumnFunctions.cellButtons(EL.get(getELName(), "onTableAction"), CellButton.UP, CellButton.DOWN),
                60).modelEL(EL.get(CID, "attrHierarchy"));
        return Component.panel().style().padding(5).end().add(
                Component.panel().id("attributePresentationScroll").styleClass("mxSize oflwAuto").
                        styleCSS(" max-height:505px; overflow-y:scroll;").add(table)).build();
    }

    /**
     * Creates the attribute editor only once. It loads a model at that moment only if setModel
     * supplied one, so setModel has to come before the first build. Later calls just swap the
     * editor's current component into the same attributePanel.
     */
    private UIComponent getAttributeTabPanel() {

        if (this.attributeEditor == null) {
            this.attributeEditor = AttributeEditorPanel.create(EL.chain(CID, "attributeEditor"), this);
            // getAttrHierarchy is safe to call here because attributeEditor was assigned on the
            // line above.
            if (model != null && getAttrHierarchy() != null) {
                this.attributeEditor.loadModel(this.model, getAttrHierarchy());
            }
        }
        if (attributePanel == null) {
            attributePanel = (HtmlPanelGroup) Component.panel().add(this.attributeEditor.getComponent()).build();
        }
        else {
            attributePanel.getChildren().clear();
            attributePanel.getChildren().add(attributeEditor.getComponent());
        }
        return attributePanel;
    }

    /**
     * Reports false until the attribute editor exists, so the entity tab stays enabled on the
     * first render.
     */
    public boolean isEditing() {
        if (attributeEditor == null)
            return false;
        return attributeEditor.isEditing();
    }

    /**
     * NO_SCHEMA yields an empty label, and in that state isRenderSchemaButton hides the button
     * anyway.
     */
    public String getButtonText() {
        switch (this.type) {
        case NEW_SCHEMA:
            return msg.get(MSG_CAT, "entity.select.button.new");
        case USE_EXISTING:
            return msg.get(MSG_CAT, "entity.select.button.existing");
        }
        return "";
    }

    /**
     * The entity tab is built first because getEntityTabPanel creates schemaPopupPanel. The entity
     * tab is disabled while editing, the attribute tab whenever the mode is not EDIT, and the
     * presentation tab unless the mode is EDIT and no edit is in progress. Any failure returns an
     * empty panel instead of the tabs.
     */
    @Override
    public UIComponent getComponent() {
        try {
            // builds the entity type, attributes and presentation tabs
            this.tabset = Component.tabset().immediate(false).tabChangeListener(EL.get(CID, "onTabChange")).add(
                    Component.tab().label(msg.get(MSG_CAT, "tabs.entitytype")).add(getEntityTabPanel()).ve("disabled",
                            EL.get(CID, "editing"), Boolean.class)).add(
                                    Component.tab().label(msg.get(MSG_CAT, "tabs.attributes")).ve("disabled",
                                            EL.get(CID, "attributeTabDisabled"), Boolean.class).add(
                                                    this.getAttributeTabPanel())).add(
                                                            Component.tab().label(msg.get(MSG_CAT, "tabs.presentation"))
                                                                    .ve("disabled", EL.get(CID, "attributePresentation"),
                                                                            Boolean.class)

                                                                    .add(this.getAttributePresentationTable()));
            return Component.panel().add(tabset).build();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return Component.panel().build();

    }

    /**
     * Rebuilds the attribute tab content on every tab switch so it shows the editor's latest
     * component.
     */
    public void onTabChange(TabChangeEvent e) {
        getAttributeTabPanel();
    }

    @Override
    public String getELName() {
        return CID;
    }

    // this tab provides the selection panel (when a type hasn't been created)
    private UIComponent getEntityTabPanel() {
        schemaPopupPanel = (HtmlPanelGroup) Component.panel().build();

        return Component.panel().add(Component.panel().style().widthPercent(100).height(120).end().styleClass(
                "etMrgTop10L5").ve("rendered", EL.get(CID, "renderSchemaSelectionMode"), Boolean.class).add(
                        Component.text().headingSub().value(msg.get(MSG_CAT, "entity.select.type.header"))).add(
                                Component.radioSelect("etRad").styleClass("servRadio").onChange(
                                        EL.get(CID, "onNewChange")).layout(RadioLayout.PAGE_DIRECTION).value(
                                                NewSchemaType.NO_SCHEMA.value()).addItem(NewSchemaType.NO_SCHEMA.value(),
                                                        msg.get(MSG_CAT, "entity.select.type.no")).addItem(
                                                                NewSchemaType.NEW_SCHEMA.value(),
                                                                msg.get(MSG_CAT, "entity.select.type.new"))

                                        .addItem(
                                                NewSchemaType.USE_EXISTING.value(), msg.get(
                                                        MSG_CAT,
                                                        "entity.select.type.existing")))).add(

                                                                Component.panel().add(Component.button().actionListener(
                                                                        EL.get(CID, "onCreate")).ve("rendered",
                                                                                EL.get(CID, "renderSchemaButton"),
                                                                                Boolean.class).ve("value",
                                                                                        EL.get(CID, "buttonText"),
                                                                                        String.class))).add(

                                                                                                // render schema editor
                                                                                                Component.panel().style()
                                                                                                        .widthPercent(100)
                                                                                                        .height(
                                                                                                                120)
                                                                                                        .end()

                                                                                                        .styleClass(
                                                                                                                "etMrgTop10L5")
                                                                                                        .ve(
                                                                                                                "rendered",
                                                                                                                EL.get(
                                                                                                                        CID,
                                                                                                                        "renderNewSchemaEditorPanel"),
                                                                                                                Boolean.class)
                                                                                                        .add(getSchemaEditPanel()))

                                                                                                       .add(Component
                                                                                                               .panel()
                                                                                                               .style()
                                                                                                               .widthPercent(
                                                                                                                       100)
                                                                                                               .height(
                                                                                                                       120)
                                                                                                               .end()

                                                                                                               .styleClass(
                                                                                                                       "etMrgTop10L5")
                                                                                                               .ve(
                                                                                                                       "rendered",
                                                                                                                       EL.get(
                                                                                                                               CID,
                                                                                                                               "renderPreExistingSchemaSelectionPanel"),
                                                                                                                       Boolean.class)

                                                                                                               .add(this.schemaPopupPanel)

                                                                                                               )

                .build();
    }

    public EntityType<T> getModel() {
        return model;
    }

    /**
     * Builds the EL for a model property of this panel; for example, prop "version" binds to
     * model.version under CID.
     */
    private String getModelEL(final String prop) {
        return EL.get(CID, "model." + prop);
    }

    /**
     * Prefers the attribute editor's hierarchy and falls back to the one stored by setModel. The
     * attribute editor must already exist, because it is dereferenced without a check.
     */
    public List<AttributeHierarchyNode> getAttrHierarchy() {
        List<AttributeHierarchyNode> attributeHierarchy = attributeEditor.getAttrHierarchy();
        if (attributeHierarchy == null) {
            return attrHierarchy;
        }
        return attributeHierarchy;
    }

    /**
     * Binds the form fields to the model through EL. Name is required and submits immediately,
     * description and category submit partially, and version is shown read-only as an Integer.
     */
    private UIComponent getSchemaEditPanel() {
        return Component.panel().add(

                Component.formLayout().hideHints(true).columnStyle(ColumnStyle.INLINE_LABELS_LEFT).id("schemaEditor")

                        .column().localization(this.msg, MSG_CAT + ".entity").addField(
                                Component.inputText("nameET").ve("value", getModelEL("displayName"),
                                        String.class).partialSubmit(true)

                                        .immediate(true).required(true)).addField(
                                                Component.inputText("descriptionET").ve("value",
                                                        getModelEL("description"),
                                                        String.class).partialSubmit(true)).addField(
                                                                Component.inputText("categoryET").ve("value",
                                                                        getModelEL("category"),
                                                                        String.class).partialSubmit(true)).addField(
                                                                                Component.inputText("versionET").ve(
                                                                                        "value",
                                                                                        getModelEL("version"),
                                                                                        Integer.class).readonly(
                                                                                                true))

        ).build();
    }

    /**
     * Fetches the service from ServiceFactory on first call and caches it for the panel's
     * lifetime.
     */
    private IEntityTypeService<T> getService() {
        if (this.service == null) {
            this.service = ServiceFactory.get(IEntityTypeService.class);
        }
        return this.service;
    }

    // disabled state of the presentation tab
    public boolean isAttributePresentation() {
        // Returns true (disabled) unless in EDIT mode with no edit in progress; for example, EDIT
        // with an attribute being edited still disables the tab.
        return (launchType != LaunchType.EDIT || isEditing());
    }

    // state of middle attribute tab
    public boolean isAttributeTabDisabled() {
        return (launchType != LaunchType.EDIT);
    }

    // state of schema edit panel (tab 1)
    public boolean isRenderNewSchemaEditorPanel() {
        return (launchType == LaunchType.EDIT);
    }

    // state of selection panel (when an existing schema is being chosen)
    public boolean isRenderPreExistingSchemaSelectionPanel() {
        return launchType == LaunchType.SELECT_EXISTING_SCHEMA;
    }

    // show the schema button unless no schema is chosen
    public boolean isRenderSchemaButton() {
        // Hides the create button for NO_SCHEMA; the other two choices show it with the text from
        // getButtonText.
        return (type != NewSchemaType.NO_SCHEMA);
    }

    // show selection mode only in new launch mode
    public boolean isRenderSchemaSelectionMode() {
        return launchType == LaunchType.NEW;
    }

    public boolean isUsingSchema() {
        return this.model != null;
    }

    /**
     * NEW_SCHEMA switches to EDIT only when the service creates the type, so a failed creation
     * leaves the panel as it was. USE_EXISTING opens the popup. NO_SCHEMA does nothing.
     */
    public void onCreate(ActionEvent e) {

        if (this.type == NewSchemaType.NEW_SCHEMA) {

            // create a new entity type
            SimpleModelParams<EntityType<T>> results = getService().createEntityType(NVManager.getSessionId());
            if (results.isSuccess()) {
                this.launchType = LaunchType.EDIT;
                // Takes the first model from the results as the newly created type.
                this.model = results.getModel().get(0);
                // A new type is shown with a null hierarchy because it has no attributes yet. This
                // call requires the attribute editor to have been built by getComponent.
                attributeEditor.showModel(this.model, null);

                if (consumer != null) {
                    // notify the consumer
                    consumer.entityTypeSchemaSelected(this.model);
                }

            }
        }
        else if (this.type == NewSchemaType.USE_EXISTING) {
            // show the existing schema selection popup
            this.launchType = LaunchType.SELECT_EXISTING_SCHEMA;
            // launchType is set before building the popup so the holder section renders on the
            // next response.
            buildSchemaSelectionPopupPanel();
        }

    }

    public void onNewChange(ValueChangeEvent e) {
        // The submitted value arrives as an Object and goes through a string to int; for example,
        // an Integer 1 becomes "1", then 1, then USE_EXISTING.
        this.type = Resolver.resolve(NewSchemaType.class, Integer.parseInt("" + e.getNewValue()));
    }

    /**
     * Handles only events for the entity type name used when building the popup; any exception is
     * printed and swallowed.
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event) {
        try {
            if (event.getEntityType().equals("RCDSI-EntityTypeDefinition")) {
                existingSchemaSelected(event);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public void setConsumer(IETEConsumer consumer) {
        this.consumer = consumer;
    }

    /**
     * Null for either argument resets the modes to NEW and NO_SCHEMA but leaves model and
     * attrHierarchy as they were. Otherwise the panel goes straight to EDIT. Calling this before
     * getComponent lets the attribute editor load the model when it is created.
     */
    public void setModel(EntityType<T> schemaModel, List<AttributeHierarchyNode> attributes) {
        if (schemaModel == null || attributes == null) {
            this.launchType = LaunchType.NEW;
            this.type = NewSchemaType.NO_SCHEMA;

        }
        else {

            this.model = schemaModel;
            this.attrHierarchy = attributes;
            this.launchType = LaunchType.EDIT;
            this.type = NewSchemaType.USE_EXISTING;
        }

    }

    /**
     * Sends the consumer a freshly fetched label map for the current model, which must be non-null
     * because its oid is read.
     */
    @Override
    public void attributeChanged() {
        if (consumer != null) {
            // check for label changes (added attributes for example)
            Map<String, List<String>> attrLblMap = getService()
                    .getEntityTypeAttributeLabelMap(NVManager.getSessionId(), model.getOid());
            consumer.entityTypeSchemaChanged(attrLblMap);
        }
    }

    /**
     * Same refresh as attributeChanged; a removed attribute also changes the label map the
     * consumer holds.
     */
    @Override
    public void attributeRemoved() {
        if (consumer != null) {
            // check for label changes (added attributes for example)
            Map<String, List<String>> attrLblMap = getService()
                    .getEntityTypeAttributeLabelMap(NVManager.getSessionId(), model.getOid());
            consumer.entityTypeSchemaChanged(attrLblMap);
        }

    }

    /**
     * Moves an attribute on the server first and changes the local list only if that move
     * succeeds, so the table and the service stay in step. UP ignores row 0 and DOWN ignores the
     * last row. A bad or missing request parameter raises an exception, which is reported through
     * Notify.
     */
    public void onTableAction(ActionEvent e) {
        try {
            CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
            switch (buttonClicked) {

            case UP:
                if (rowIndex > 0) {
                    SimpleModelParams<T> params = getService().moveAttributeUp(NVManager.getSessionId(),
                            model.getOid(), getAttrHierarchy().get(rowIndex).getAttributeName());
                    if (params.isSuccess()) {
                        // For example, rowIndex 2 moving UP removes the node at index 2 and
                        // reinserts it at index 1.
                        AttributeHierarchyNode ahnDecrease = getAttrHierarchy().remove(rowIndex);
                        getAttrHierarchy().add(rowIndex - 1, ahnDecrease);
                    }
                }
                break;
            case DOWN:
                if (rowIndex < getAttrHierarchy().size() - 1) {
                    SimpleModelParams<T> params = getService().moveAttributeDown(NVManager.getSessionId(),
                            model.getOid(), getAttrHierarchy().get(rowIndex).getAttributeName());
                    if (params.isSuccess()) {
                        AttributeHierarchyNode ahnIncrease = getAttrHierarchy().remove(rowIndex);
                        getAttrHierarchy().add(rowIndex + 1, ahnIncrease);
                    }
                }
                break;

            }
        }
        catch (Exception ex) {
            Notify.getInstance().error("Exception: ", ex.getMessage());
        }

    }
}
