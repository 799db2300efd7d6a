/*
 * Builds an edit form for a contact's home, other and custom-attribute fields, and binds each
 * input to a property of the held ContactData. create registers a new instance under CONTROLLER in
 * ComponentRegistry, then stores the contact data and loads the "Contact" messages. getComponent
 * reads both msg and contactData, so it must run after that. Custom attribute inputs are produced
 * by the EntityFunctions custom field builder, which receives this object as the
 * ICustomFieldELProvider whose getCustomFieldEL forms the binding expression for one attribute. If
 * building throws, the cached panel becomes an error label showing the exception message.
 */
package com.obviro.netview.ui.component.rc.contact;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.function.ICustomFieldELProvider;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.contact.ContactData;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.RegExpTypes;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.faces.component.UIComponent;

/**
 * Contact User Interface
 * Additional fields
 *
 */
public class ContactAdditionalPanel
        implements
        ICustomComponent<UIComponent>,
        IController,
        ICustomFieldELProvider
{
    /**
     * Key passed to ComponentRegistry.register and returned by getELName. The custom-field
     * expressions from getCustomFieldEL are rooted at this name.
     */
    static final String CONTROLLER = "ContactEditAdditional";
    /**
     * Message category used for the localization of both form layouts and for their section
     * titles.
     */
    static final String VIEW_MSG_CAT = "view.contact.additional.edit";

    /**
     * Cached layout builder: null until the first getComponent, after which later calls only build
     * from it.
     */
    private PanelBuilder rootPanel;
    private IMessages msg;
    private ContactData contactData;

    public static ContactAdditionalPanel create(ContactData contactData)
    {
        // initialize runs on whatever register returns, and that result is cast to this class.
        ContactAdditionalPanel view = (ContactAdditionalPanel)ComponentRegistry.register(CONTROLLER,
                new ContactAdditionalPanel());
        view.initialize(contactData);
        return view;
    }

    /**
     * Any exception is printed and swallowed, so msg can stay null. getComponent then fails inside
     * its try block and caches the error label.
     */
    private void initialize(ContactData contactData)
    {
        try
        {
            this.contactData = contactData;            
            msg = MessageFactory.loadByType("Contact");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Getter through which the "contactData.…" value paths reach the contact's properties.
     */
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
            try
            {
                //
                // Home
                //
                FormLayoutBuilder homePanel = Component.formLayout().id("rcContactHomePanel")
                        .localization(msg, VIEW_MSG_CAT)
                        .highlight().title(msg.get(VIEW_MSG_CAT, "titleHome"))
                        .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .column()
                            .widthPercent(56)
                            .addField(Component.inputText("homePhone")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.homePhone", String.class))
                            .addField(Component.inputText("homeEmail")
                                .partialSubmit(true)
                                .validate()
                                    .pattern(RegExpTypes.EMAIL)
                                .ve("value", this, "contactData.homeEmail", String.class))
                            .addField(Component.inputText("homeFax")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.homeFax", String.class))
                            .end()
                        .column()
                            .widthPercent(40)
                            .addField(Component.inputText("personalCell")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.personalCell", String.class))
                            .addField(Component.inputText("personalPager")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.personalPager", String.class))
                            .end();
                
                //
                // Other
                //
                FormLayoutBuilder otherPanel = Component.formLayout().id("rcContactOtherPanel")
                        .localization(msg, VIEW_MSG_CAT)
                        .title(msg.get(VIEW_MSG_CAT, "titleOther")).highlight()
                        .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .column()
                            .widthPercent(56)
                            .addField(Component.inputText("otherPhone")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.otherPhone", String.class))
                            .addField(Component.inputText("otherEmail")
                                .partialSubmit(true)
                                .validate()
                                    .pattern(RegExpTypes.EMAIL)
                                .ve("value", this, "contactData.otherEmail", String.class))
                            .addField(Component.inputText("otherPager")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.otherPager", String.class))
                            .addField(Component.inputText("otherFax")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.otherFax", String.class))
                            .addField(Component.inputText("otherCell")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.otherCell", String.class))
                            .end();
                // The second column of the other panel stays open in fc, so custom attribute
                // inputs can be appended after pagerEmail before it is closed below.
                FormLayoutBuilder.FormColumnBuilder fc = otherPanel.column()
                            .widthPercent(40)
                            .addField(Component.inputText("pagerEmail")
                                .partialSubmit(true)
                                .ve("value", this, "contactData.pagerEmail", String.class));
                
                // Orders the custom attributes by the name their bean info gives them. For
                // example, keys c1 named "Zone" and c2 named "Area" give sortMap {Area→c2,
                // Zone→c1} and attrs [c2, c1]. Keys unknown to the bean info are dropped. If two
                // keys share a name, only the later key survives in the map.
                if (contactData.hasCustomAttributes())
                {
                    Map<String, String> sortMap = new TreeMap<String, String>();
                    BeanInfo cinfo = NVManager.getInstance().getBeanInfo("Contact");
                    for (String k : contactData.getCustomAttributes().keySet())
                    {
                        if (cinfo.hasAttribute(k))
                            sortMap.put(cinfo.getAttribute(k).getName(), k);
                    }
                    List<String> attrs = Lists.newArrayList();
                    for (String k: sortMap.keySet())
                        attrs.add(sortMap.get(k));
                    
                    // Builds one input per ordered key into fc. This object supplies each input's
                    // expression through getCustomFieldEL.
                    EntityFunctions.customFieldBuilder().buildAttributes(cinfo, fc, attrs, this);
                }
                // Closes the column whether or not any custom attributes were added.
                fc.end();

                //
                // Overall layout
                //
                rootPanel = Component.panel()
                        .add(Component.panel().add(homePanel))
                        .add(Component.panel().add(otherPanel));
                
            }
            catch (Throwable e)
            {
                // Catches any Throwable, including errors. The cache is replaced by an error
                // label, so later calls return that label without retrying the layout.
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

    @Override
    public String getCustomFieldEL(String attribute)
    {
        // Forms the indexed expression into the attribute map. For example, "region" gives
        // EL.get("ContactEditAdditional", "contactData.customAttributes['region']").
        return EL.get(getELName(), String.format("%s['%s']",
                "contactData.customAttributes", attribute));
    }
}
