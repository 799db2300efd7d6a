/*
 * Hosts the general and additional panels as two tabs of a popup with Save and Cancel buttons, and
 * runs the save flow for one contact. create registers the view. initialize then loads or creates
 * the ContactData through IContactService, and that same object is handed to both panels, so edits
 * from either tab reach the instance that saveContact sends to the service. Button disabling and
 * the loading image are bound by expression to isButtonsDisabled and isSaving. close dismisses the
 * popup only after setPopupReference has been called, and it refreshes the parent handler after a
 * successful save or a cancel.
 */
package com.obviro.netview.ui.component.rc.contact;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.contact.ContactData;
import com.obviro.nvsi.inventory.contact.IContactService;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Contact User Interface
 * When creating/modifying Contact, this acts as a popup tab container for
 * General and Additional tabs.
 *
 */
public class ContactView 
        implements
        ICustomComponent<UIComponent>, 
        IController,
        IPopupContext
{
    /**
     * Key passed to ComponentRegistry.register and used by getELName as the root of every
     * getAttributeEL expression.
     */
    static final String CONTROLLER = "contactEditView";
    static final String VIEW_MSG_CAT = "view.contact.edit";

    private IMessages msg;
    private IContactService service;
    private IPopupPanel<?, ?> popup;
    private ContactData contactData;
    /**
     * Result of the last save attempt. A cancel resets it to false; it is read through
     * hasSavedSuccessfully.
     */
    private boolean isSaved = false;
    private IDataSourceHandler<List<BeanEntity>> parentHandler;
    /**
     * True while saveContact runs. Save and cancel return at once while it is set, and the buttons
     * and loading image follow it.
     */
    private boolean saving;
    /**
     * Read by the tab disabled expressions and by isButtonsDisabled.
     */
    private boolean editorDisabled;
    private boolean isNew;
    private TabSetBuilder tabSet;
    
    public static ContactView create(IDataSourceHandler<List<BeanEntity>> parentHandler)
    {
        // A null id makes initialize create a new contact instead of loading one.
        return create(null, parentHandler);
    }
    
    public static ContactView create(String contactId, IDataSourceHandler<List<BeanEntity>> parentHandler)
    {
        ContactView view = (ContactView)ComponentRegistry.register(CONTROLLER,
                new ContactView());
        view.initialize(contactId, parentHandler);
        return view;
    }
    
    private void initialize(String contactId, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        try {
            this.parentHandler = parentHandler;
            msg = MessageFactory.loadByType("Contact");
            service = getService();
            if (contactId == null)
            {
                // The null id is passed through to createContact.
                contactData = service.createContact(contactId);
                isNew = true;
            }
            else
            {
                contactData = service.getContact(contactId);
                isNew = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private IContactService getService()
    {
        if (service == null)
            service = ServiceFactory.get(IContactService.class);
        return service;
    }

    @Override
    public UIComponent getComponent()
    {
        TabBuilder builder;

        // Runs on every call: it builds a fresh tab set and registers new General and Additional
        // panels under their controller names.
        tabSet = Component.tabset().tabsTop().immediate(false).selected(0).retain();
        // Both tab panels receive the same contactData instance.
        builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab1"))
                .add(ContactGeneralPanel.create(contactData).getComponent());
        // The tab's disabled state follows isEditorDisabled through the controller expression.
        tabSet.add(builder.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class));

        builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab2"))
                .add(ContactAdditionalPanel.create(contactData).getComponent());
        tabSet.add(builder.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class));

            return Component.panel()
                .add(Component.panel()
                        .add(tabSet)
                        .style().width(650).end())
            .add(getButtonPanel())
            .build();
    }

    private UIComponent getButtonPanel()
    {
        // Two-column grid: the Save and Cancel buttons, both disabled while isButtonsDisabled is
        // true, and a loading image that is rendered only while saving.
        return Component.grid().cols(2)
                .add(Component.buttonGroup()
                    .addTitleImageButton(msg.fetch("view.contact.edit.saveBtn"), false,
                            getAttributeEL("saveContact"), ButtonImageType.DISK)
                    .ve("disabled", getAttributeEL("buttonsDisabled"), Boolean.class)
                    .end()
                .addTitleImageButton(msg.fetch("view.contact.edit.cancelBtn"), true,
                        getAttributeEL("cancelContact"), ButtonImageType.CANCEL)
                    .ve("disabled", getAttributeEL("buttonsDisabled"), Boolean.class)
                    .end())
                .add(Component.image().loadingImage().style().size(100, 20).padding(5, 50, 5, 100).end()
                        .ve("rendered", getAttributeEL("saving"), Boolean.class))
                .build();
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }
    
    public String getAttributeEL(String attribute) {
        // For example, "saving" gives EL.get("contactEditView", "saving").
        return EL.get(getELName(), attribute);
    }
    
    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup)
    {
        // Without this reference, close only refreshes the parent handler.
        this.popup = popup;
    }
    
    public ContactData getContactData()
    {
        return contactData;
    }
    
    public ValidationResponse contactIdValidator(UIComponent component, Object value)
    {
        if (value == null)
            return ValidationResponse.success();

        String contactId = String.valueOf(value);
        // Checks the id through the service only for new contacts with a non-empty value. Other
        // cases return success.
        if (isNew && contactId.length() > 0)
        {
            ValidationParams retParams = getService().validateContactId(contactId);
            if (retParams.hasError())
                return ValidationResponse.failed(retParams.getResponse().getMessage());
        }
        return ValidationResponse.success();
    }
    
    public void saveContact(ActionEvent event)
    {
        // Ignores the request while a save is already running.
        if (saving) return;
        
        try
        {
            saving = true;
            ModificationParams saveParams = service.saveContact(contactData);
            isSaved = saveParams.isSuccess();
            if (saveParams.isSuccess())
            {
                // Closes the popup and refreshes the parent before the summary update and the
                // notification.
                close();
                // Renames the summary bean held in the registry for this oid to the saved contact
                // id. If the registry has no summary, the exception is printed below and no
                // success message is shown.
                if (contactData.getOid() != null)
                {
                    BeanSummary summary = (BeanSummary)Registry.getValue(RegistryType.SUMMARY_BEAN,
                                    contactData.getOid());
                    summary.setName(contactData.getContactId());
                }
                Notify.getInstance().success(msg.fetch("view.contact.edit.save",
                        new String[] { contactData.getContactId() }));
            }
            else
                Notify.getInstance().error(saveParams.getResponse().getMessage());
        }
        catch (Exception e)
        {
            // Exceptions are printed only, and no notification is shown.
            e.printStackTrace();
        }
        finally
        {
            // Always clears the flag, so the buttons re-enable even after a failure.
            saving = false;
        }
    }
    
    public void cancelContact(ActionEvent e)
    {
        // Cancel is ignored while a save is running.
        if (saving) return;
        
        isSaved = false;
        close();
    }
    
    public boolean hasSavedSuccessfully()
    {
        return isSaved;
    }
    
    private void close()
    {
        // Each step is skipped when its reference is null.
        if (popup != null)
            popup.close();
        if (parentHandler != null)
            parentHandler.refresh();
    }
    
    public boolean isSaving()
    {
        return saving;
    }
    
    public boolean isButtonsDisabled()
    {
        // Buttons are disabled while saving or while the editor is disabled.
        return saving || editorDisabled;
    }
    
    public boolean isEditorDisabled()
    {
        return editorDisabled;
    }
}
