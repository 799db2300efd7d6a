/*
 * Builds an edit form for a contact's id, company and names, work contact details and postal
 * address, binding each input to a ContactData property. create registers the instance under
 * CONTROLLER. It then stores the data, marks the contact new when it has no oid, and loads the
 * "Contact" messages; getComponent relies on all of that state. The id input is required and is
 * checked by the contactIdValidator callback, which asks IContactService (obtained lazily) to
 * validate the id only for new contacts. A failure while building leaves an error label as the
 * cached panel.
 */
package com.obviro.netview.ui.component.rc.contact;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.contact.ContactData;
import com.obviro.nvsi.inventory.contact.IContactService;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.validator.RegExpTypes;
import com.obviro.web.component.validator.ValidationResponse;

import javax.faces.component.UIComponent;

/**
 * Contact User Interface
 * General fields
 *
 */
public class ContactGeneralPanel 
        implements 
        ICustomComponent<UIComponent>,
        IController
{
    /**
     * Key passed to ComponentRegistry.register and returned by getELName.
     */
    static final String CONTROLLER = "ContactEditGeneral";
    /**
     * Message category used for localization of all three form layouts and for their titles.
     */
    static final String VIEW_MSG_CAT = "view.contact.general.edit";

    /**
     * Cached layout builder: null until the first getComponent, after which later calls only build
     * from it.
     */
    private PanelBuilder rootPanel;
    private IMessages msg;
    /**
     * Filled on first use by getService.
     */
    private IContactService service;
    private ContactData contactData;
    /**
     * Set true in initialize only when the data has no oid. While it stays false,
     * contactIdValidator never calls the service.
     */
    private boolean isNew;

    public static ContactGeneralPanel create(ContactData contactData)
    {
        ContactGeneralPanel view = (ContactGeneralPanel)ComponentRegistry.register(CONTROLLER,
                new ContactGeneralPanel());
        view.initialize(contactData);
        return view;
    }

    private void initialize(ContactData contactData)
    {
        try
        {
            this.contactData = contactData;
            // A null oid marks a contact that has not been saved yet. If contactData itself is
            // null, the exception is printed and msg stays unloaded.
            if (contactData.getOid() == null)
                isNew = true;
            msg = MessageFactory.loadByType("Contact");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public ContactData getContactData()
    {
        return contactData;
    }

    @Override
    public UIComponent getComponent()
    {
        // The layout code runs only on the first call.
        if (rootPanel == null)
        {
            // The id callback is bound by the method name "contactIdValidator" on this object, so
            // renaming that method breaks the link.
            try
            {
                //
                // Id
                //
                FormLayoutBuilder contactIdPanel = Component.formLayout()
                        .localization(msg, VIEW_MSG_CAT)
                        .highlight().title(msg.get(VIEW_MSG_CAT, "titleId"))
                        .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .column()
                            .addField(Component.inputText("id").required(true)
                                .partialSubmit(true)
                                .size(90)
                                .ve("value", this, "contactData.contactId", String.class)
                                .validate()
                                    .callback(this, "contactIdValidator"))
                            .end();

                //
                // Address
                //
                FormLayoutBuilder addressPanel = Component.formLayout()
                        .localization(msg, VIEW_MSG_CAT)
                        .highlight().title(msg.get(VIEW_MSG_CAT, "titleAddress"))
                        .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .column()
                            .widthPercent(56)
                            .addField(Component.inputText("address1")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.postalAddress1", String.class))
                            .addField(Component.inputText("address2")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.postalAddress2", String.class))
                            .end()
                        .column()
                            .widthPercent(40)
                            .addField(Component.inputText("address3")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.postalAddress3", String.class))
                            .end();

                //
                // Details
                //
                FormLayoutBuilder detailsPanel = Component.formLayout().id("rcContactDetailsPanel")
                        .localization(msg, VIEW_MSG_CAT)
                        .title(msg.get(VIEW_MSG_CAT, "titleDetails")).highlight()
                        .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .column()
                            .widthPercent(56)
                            .addField(Component.inputText("company")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.company", String.class))
                            .addField(Component.inputText("firstName")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.firstName", String.class))
                            .addField(Component.inputText("middleName")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.middleInitial", String.class))
                            .addField(Component.inputText("lastName")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.lastName", String.class))
                            .end()
                        .column()
                            .widthPercent(40)
                            .addField(Component.inputText("workEmail")
                                .partialSubmit(true)
                                .validate()
                                    .pattern(RegExpTypes.EMAIL)
                                .ve("value", this, "contactData.workEmail", String.class))
                            .addField(Component.inputText("workPhone")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.workPhone", String.class))
                            .addField(Component.inputText("workCell")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.workCell", String.class))
                            .addField(Component.inputText("workPager")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.workPager", String.class))
                            .addField(Component.inputText("workFax")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.workFax", String.class))
                            .end();

                //
                // Overall layout
                //
                rootPanel = Component.panel()
                        .add(contactIdPanel)
                        .add(Component.panel().add(detailsPanel))
                        .add(Component.panel().add(addressPanel));
            }
            catch (Throwable e)
            {
                // Catches any Throwable. The cache becomes an error label, which later calls
                // return without retrying the layout.
                e.printStackTrace();
                rootPanel = Component.panel()
                        .add(Component.label().error().value(e.getMessage()));
            }
        }
        // Builds a component from the cached builder on every call.
        return rootPanel.build();
    }

    @Override
    public String getELName()
    {
        return CONTROLLER;
    }
    
    private IContactService getService()
    {
        // Looks up the service once and reuses it on later calls.
        if (service == null)
            service = ServiceFactory.get(IContactService.class);
        return service;
    }
    
    public ValidationResponse contactIdValidator(UIComponent component, Object value)
    {
        // A null value is accepted here. The field's required(true) setting is separate from this
        // check.
        if (value == null)
            return ValidationResponse.success();

        String contactId = String.valueOf(value);
        // For a new contact, a value such as "C-100" is sent to the service for checking. For an
        // existing contact, or an empty string, the method returns success without any service
        // call.
        if (isNew && contactId.length() > 0)
        {
            ValidationParams retParams = getService().validateContactId(contactId);
            // The failure message shown is the one from the service's response.
            if (retParams.hasError())
                return ValidationResponse.failed(retParams.getResponse().getMessage());
        }
        return ValidationResponse.success();
    }
}
