/*
 * Popup form controller for creating or editing a Location entity. create registers the instance
 * under a fixed EL controller id and loads or creates the bean through the DSI service;
 * getComponent builds a form whose fields bind through EL expressions to the model's attributes.
 * saveAction copies the parent choice into the model, saves, and closes the popup, refreshing the
 * caller's data source handler only after a successful save. The type combo binds to an index into
 * a sorted list built from localized defaults plus optional user properties. getComponent must run
 * before saveAction, since setParent reads the combo built there.
 */
package com.obviro.netview.ui.component.rc.location;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.function.ICustomFieldELProvider;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.EntityComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class LocationEntityView implements ICustomComponent<UIComponent>, IController, IPopupContext, ICustomFieldELProvider {

    static Log LOG = Logger.getLogger(LocationEntityView.class);

    /**
     * Name the instance is registered under; getELName and every attribute expression use it, so
     * the form binds to this registered instance.
     */
    private static final String CONTROLLER_ID = "locEditorCtrlrz";

    /**
     * Example: for ATTRIBUTE_DETAILS this yields
     * model.attributes['RedCell.Config.Location_LocationDetails'].typedValue, which getAttributeEL
     * wraps with the controller id.
     */
    private static final String ATTR_EL = "model.attributes['%s'].typedValue";

    private static final String VIEW_MSG_CAT = "view.location.edit";

    private static final String DEFAULT_ICON = "RedCell.Images.Location.Location";

    /**
     * Comma-separated types added after the localized defaults, read only when the replace
     * property is empty.
     */
    private static final String APPEND_LOCATIONS_PROPERTY = "append.location.types";

    /**
     * Comma-separated types that replace the localized defaults entirely; checked before the
     * append property.
     */
    private static final String REPLACE_LOCATIONS_PROPERTY = "replace.location.types";

    private static final String LOCATION_TYPE = "Location";

    private static final String ATTRIBUTE_VALUE = "value";

    /**
     * Holds the parent's display label, while the OID attribute below holds its entity id;
     * setParent writes both together.
     */
    private static final String ATTRIBUTE_PARENT = "RedCell.Config.Location_Parent";

    private static final String ATTRIBUTE_PARENT_OID = "RedCell.Config.Location_ParentOID";

    private static final String ATTRIBUTE_LOCATION_ID = "RedCell.Config.Location_LocationID";

    private static final String ATTRIBUTE_DETAILS = "RedCell.Config.Location_LocationDetails";

    private static final String ATTRIBUTE_LOC_TYPE = "RedCell.Config.Location_LocationType";

    private static final String ATTRIBUTE_ICON = "RedCell.Config.Location_Icon";

    private static final String ATTRIBUTE_POSTAL_ADDR_1 = "RedCell.Config.Location_PostalAddress1";

    private static final String ATTRIBUTE_POSTAL_ADDR_2 = "RedCell.Config.Location_PostalAddress2";

    private static final String ATTRIBUTE_POSTAL_ADDR_3 = "RedCell.Config.Location_PostalAddress3";

    private static final String ATTRIBUTE_POSTAL_ADDR_4 = "RedCell.Config.Location_PostalAddress4";

    /** Resource messages for this component. */
    IMessages msg;

    /** Service for save and load. */
    IDSIService service;

    /** Is this a new location. Or editing an existing location. */
    boolean newLocation;

    /** Location model being edited. */
    BeanEntity model;

    /** Location bean info. */
    BeanInfo info;

    /** Popup hosting this view. */
    private IPopupPanel<?, ?> popup;

    /** Panel used in this view. */
    private FormLayoutBuilder formPanel;

    /** Was the entity saved? */
    private boolean saved = false;

    /**
     * Sorted type names; the type combo's value is an index into this list, so its order must stay
     * fixed while the form is in use.
     */
    List<String> types;

    IDataSourceHandler<List<BeanEntity>> handler;

    /**
     * Null until getComponent runs; setParent reads the current selection from it at save time.
     */
    EntityComboSelectBuilder parentSelect;

    /**
     * Returns null when registration or loading throws, after printing the stack trace, so callers
     * must check for null.
     */
    public static LocationEntityView create(String entityId, IDataSourceHandler<List<BeanEntity>> handler) {
        try {
            LocationEntityView view = ComponentRegistry.register(CONTROLLER_ID, new LocationEntityView());
            view.initialize(entityId, handler);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("LocationEditView.create returning null");
            return null;
        }
    }

    /**
     * A null entity id means a new location. If the service call fails, model stays null and only
     * an error is logged; getComponent then catches the resulting exception and shows its message.
     */
    private void initialize(String entityId, IDataSourceHandler<List<BeanEntity>> handler) {
        this.handler = handler;
        this.info = NVManager.getInstance().getBeanInfo(LOCATION_TYPE);
        ReturnParams results = null;
        if (entityId == null) {
            newLocation = true;
            results = getService().createBeanEntity(LOCATION_TYPE);
        } else {
            results = getService().getBeanObjForEdit(LOCATION_TYPE, entityId);
        }
        if (results.isSuccess()) {
            // Only the first returned bean is used as the model.
            this.model = results.getResults().get(0);
        } else {
            LOG.error("Error creating location bean. " + results.getResponse().getMessage());
        }
        msg = MessageFactory.loadByType(LOCATION_TYPE);
        NVManager.getInstance().getSummaries(LOCATION_TYPE, NVContext.getCurrent().getInstanceId(), true);
        initTypes();
    }

    /**
     * Example: defaults "Site,Room" with append property "Cabinet" give [Cabinet, Room, Site]
     * after sorting; a non-empty replace property is used alone and the append property is
     * ignored. Pieces are not trimmed, so a space after a comma stays part of the name.
     */
    private void initTypes() {
        // Get the default types
        String typeString = msg.get(VIEW_MSG_CAT + ".type.values").trim();

        // Now see if there is a replace or an append set by the user
        String userTypeString = AdapterFactory.getProperties().get(REPLACE_LOCATIONS_PROPERTY, "").trim();
        if (StringUtils.isNotEmpty(userTypeString)) {
            typeString = userTypeString;
        } else {
            userTypeString = AdapterFactory.getProperties().get(APPEND_LOCATIONS_PROPERTY, "").trim();
            if (StringUtils.isNotEmpty(userTypeString)) {
                typeString = typeString + "," + userTypeString;
            }
        }

        types = Lists.newArrayList(typeString.split(","));
        Collections.sort(types);
    }

    //@formatter:off
    public UIComponent getComponent() {
        // The root panel is built even on failure: any Throwable below swaps it for a panel
        // holding only an error label with the exception message.
        PanelBuilder rootPanel = Component.panel().id("locRoot").retain()
        .style().width(675).end();
        try {
            // Binds to the parent OID attribute and is seeded with its current value; the empty
            // choice lets a location have no parent.
            parentSelect = Component.comboEntitySelection("parent")
                .entityType(LOCATION_TYPE)
                .ve(ATTRIBUTE_VALUE, getAttributeEL(ATTRIBUTE_PARENT_OID), String.class)
                .value(model.getAttributes().get(ATTRIBUTE_PARENT_OID).getValue())
                .addEmptySelection()
                .retain();

            // Fields bind to attribute expressions through getAttributeEL, except the type combo,
            // which binds to this controller's locationType property as an Integer index into
            // types, so getLocationType and setLocationType translate between index and name.
            this.formPanel = Component.formLayout()
                .id("locViewPanel")
                .localization(msg, VIEW_MSG_CAT)
                .title(msg.get(VIEW_MSG_CAT + ".general"))
                .hideHints(true)
                .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                .column()
                    .widthPercent(100)
                    .addField(Component.inputText("id")
                        .required(true).focus(true)
                        .ve(ATTRIBUTE_VALUE, getAttributeEL(ATTRIBUTE_LOCATION_ID), String.class))
                    .addField(parentSelect)
                    .addField(Component.inputText("details")
                        .ve(ATTRIBUTE_VALUE, getAttributeEL(ATTRIBUTE_DETAILS), String.class))
                    .addField(Component.comboSelection("type")
                        .autoSort().partialSubmit(true)
                        .ve(ATTRIBUTE_VALUE, this, "locationType", Integer.class)
                        .items(types))
                .end()
                .column()
                    .widthPercent(100)
                    .titleId("address")
                    .addField(Component.inputText("postal1")
                        .ve(ATTRIBUTE_VALUE, getAttributeEL(ATTRIBUTE_POSTAL_ADDR_1), String.class))
                    .addField(Component.inputText("postal2")
                        .ve(ATTRIBUTE_VALUE, getAttributeEL(ATTRIBUTE_POSTAL_ADDR_2), String.class))
                    .addField(Component.inputText("postal3")
                        .ve(ATTRIBUTE_VALUE, getAttributeEL(ATTRIBUTE_POSTAL_ADDR_3), String.class))
                    .addField(Component.inputText("postal4")
                        .ve(ATTRIBUTE_VALUE, getAttributeEL(ATTRIBUTE_POSTAL_ADDR_4), String.class))
                .end()
                .addButton(Component.button(ButtonType.SAVE)
                    .actionListener(this, "saveAction"))
                .addButton(Component.button(ButtonType.CANCEL)
                    .actionListener(this, "cancelAction"));

            // Add custom fields.
            List<BeanAttribute> customFields = EntityFunctions.FIND_CUSTOM_FIELDS.apply(model);
            // Custom fields get an extra column titled other only when the model has any; they are
            // bound through getCustomFieldEL with this view as the provider.
            if (CollectionUtils.isNotEmpty(customFields)) {
                FormLayoutBuilder.FormColumnBuilder fc = formPanel.column().titleId("other");
                EntityFunctions.customFieldBuilder().buildBeanAttributes(info, fc, customFields, this);
                fc.end();
            }

            // The button row is added as its own child after the form panel.
            rootPanel.add(formPanel).add(formPanel.getButtonRow());

        } catch (Throwable e) {
            e.printStackTrace();
            rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
        }
        return rootPanel.build();
    }

    /**
     * Returns the index of the stored name in types: a null value gives 0, the first sorted type,
     * and a name not in the list gives -1 from indexOf.
     */
    public Integer getLocationType() {
        String type =(String) model.getAttributes().get(ATTRIBUTE_LOC_TYPE).getTypedValue();
        int typeIndex = 0;
        if (type != null) {
            typeIndex = types.indexOf(type);
        }

        return typeIndex;
    }

    /**
     * Stores the name at the given index; an index outside the list throws from List.get.
     */
    public void setLocationType(Integer type) {
        model.getAttributes().get(ATTRIBUTE_LOC_TYPE).setTypedValue(types.get(type));
    }

    public BeanEntity getModel() {
        return model;
    }

    public void setModel(BeanEntity model) {
        this.model = model;
    }

    /**
     * Copies the combo selection into both parent attributes, label into the name attribute and
     * value into the OID; with no selection both are cleared.
     */
    public void setParent() {
        SelectItem item = parentSelect.getSelectedSummary();
        if (item != null) {
            model.getAttributes().get(ATTRIBUTE_PARENT).setTypedValue(item.getLabel());
            model.getAttributes().get(ATTRIBUTE_PARENT_OID).setTypedValue((String)item.getValue());
        } else {
            model.getAttributes().get(ATTRIBUTE_PARENT).setTypedValue(null);
            model.getAttributes().get(ATTRIBUTE_PARENT_OID).setTypedValue(null);
        }
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    //@formatter:on

    @Override
    public String getELName() {
        return CONTROLLER_ID;
    }

    public String getAttributeEL(String attributeName) {
        return EL.get(CONTROLLER_ID, String.format(ATTR_EL, attributeName));
    }

    /**
     * Fetches the service lazily on first use and reuses it afterwards.
     */
    private IDSIService getService() {
        if (service == null) {
            service = ServiceFactory.get(IDSIService.class);
        }
        return service;
    }

    /**
     * Closes the popup only if setPopupReference was called, then refreshes the handler only when
     * saved is true, so cancelling never triggers a refresh.
     */
    private void close() {
        if (popup != null) {
            popup.close();
        }

        // Refresh the parent handler
        if (handler != null && isSaved()) {
            handler.refresh();
        }
    }

    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    public void saveAction(ActionEvent event) {
        try {
            // A location without an icon gets DEFAULT_ICON; the check reads the typed value while
            // the default is written through setValue.
            if (model.getAttribute(ATTRIBUTE_ICON).getTypedValue() == null) {
                model.getAttribute(ATTRIBUTE_ICON).setValue(DEFAULT_ICON);
            }
            // Update the parent
            setParent();
            // When the save fails nothing is reported here and the popup stays open; any exception
            // is only printed.
            ReturnParams saveParams = getService().saveBeanEntity(model);
            if (saveParams.isSuccess()) {
                Notify.getInstance().success(
                        msg.fetch("view.location.edit.save", model.getValue(ATTRIBUTE_LOCATION_ID)));
                // For an edited location, the summary cached in the registry under its entity id
                // is renamed to the saved location id so listings show the new name.
                if (!newLocation) {
                    // Update entity name
                    BeanSummary bs = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN, model.getEntityID());
                    bs.setName(model.getValue(ATTRIBUTE_LOCATION_ID));
                }
                // saved must be set before close, because close refreshes the handler only when it
                // is true.
                saved = true;
                close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAction(ActionEvent e) {
        close();
    }

    /**
     * Turns a location into a select item whose value is the entity id and whose label is its
     * location id attribute, which matches what setParent writes into the parent OID and parent
     * name.
     */
    public static class ParentItems implements ISelectItemFunction<BeanEntity> {
        @Override
        public SelectItem apply(BeanEntity parent) {
            return new SelectItem(parent.getEntityID(), parent.getValue(ATTRIBUTE_LOCATION_ID));
        }
    }

    @Override
    public String getCustomFieldEL(String attribute) {
        return getAttributeEL(attribute);
    }
}
