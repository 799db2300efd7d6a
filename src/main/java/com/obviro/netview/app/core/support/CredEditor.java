/*
 * Builds a popup form for creating or editing one user credential (username, password, domain) and
 * stores it through the auth provider only after a live check against that domain's server
 * succeeds. The constructor loads the provider and narrows the domain list. getComponent renders
 * fields and buttons whose expressions point back at this object through the accessor path. Save
 * and Test both run testCreds, which calls the remote authorization check and redraws the retained
 * test panel with the result. setPopupReference must be called before Save or Cancel, since both
 * close the stored popup.
 */
package com.obviro.netview.app.core.support;

import com.obviro.common.binder.Factory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.nva.auth.ApplicationServer;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nva.auth.UserAuthentication;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvsi.core.IServerInfo;
import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

public class CredEditor implements ICustomComponent<HtmlPanelGroup>, IPopupContext
{
    IAuthProvider provider;
    IAuthentication auth;
    IPopupPanel<?,?> popup;
    /**
     * System domains minus those that already hold a credential; these are the items of the Domain
     * combo.
     */
    List<ServerDomain> domains;
    /**
     * Kept so that testCreds can clear and refill this same panel after each test.
     */
    PanelBuilder testPanel;
    RedcellCredPanel parent;
    String accessor;
    String servers;
    /**
     * True while the credential has never been saved. It chooses add over update, and it makes the
     * Domain combo read-only once false.
     */
    boolean isNew;
    
    private CredEditor(String accessor, RedcellCredPanel parent, IAuthentication auth)
    {
        // Any failure while loading is printed and swallowed, which leaves later fields unset; for
        // example, if the provider lookup fails, domains stays null.
        try
        {
            this.accessor = accessor;
            // Decided before the default credential is substituted below, so a null argument marks
            // a new credential.
            isNew = auth == null;
            this.parent = parent;
            this.auth = (auth == null) ? UserAuthentication.create(0L, NVManager.getCurrentUserID()) : auth;
            provider = Factory.getInstance(IAuthProvider.class);
            domains = provider.getSystemDomains();
            if(domains != null)
            {
                // Only offer domains that do not have credentials yet
                List<IAuthentication> auths = provider.getAuthentication();
                // Example: with system domains A, B and C and a stored credential on B, the combo
                // offers A and C.
                if(auths != null)
                    for(IAuthentication a: auths)
                        if(domains.contains(ServerDomain.get(a.getInstanceId())))
                            domains.remove(ServerDomain.get(a.getInstanceId()));
            }
            
            // A new credential starts on the first remaining domain, which is A in the example
            // above, so testCreds has a domain to reach. If no domain is left, no instance id is
            // set here.
            if(isNew && domains != null && domains.size() > 0)
                this.auth.setInstanceId(domains.get(0).getDomainId());
        }
        catch (Throwable t) { t.printStackTrace(); }
    }
    
    public static CredEditor get(String accessor, IAuthentication auth, RedcellCredPanel parent)
    {
        return new CredEditor(accessor, parent, auth);
    }
    
    public IAuthentication getAuthentication()
    {
        return auth;
    }
    
    public void setAuthentication(IAuthentication auth)
    {
        this.auth = auth;
    }
    
    public HtmlPanelGroup getComponent()
    {
        FormLayoutBuilder formLayout = Component.formLayout();
        testPanel = Component.panel().retain();
        // The combo's Long value matches the Long item values from DomainFunction. saveDisabled
        // resolves to isSaveDisabled. Cancel is immediate, so the required username does not block
        // closing.
        formLayout.column().columnStyle(ColumnStyle.INLINE_LABELS_LEFT).titleText("Redcell Credential Editor")
             .addField("Username", "Redcell Username", 
                  (AbstractInputBuilder) Component.inputText("user").required(true).partialSubmit(true)
                  .ve("value", el("user"), String.class))
             .addField("Password", "Redcell Password", 
                  (AbstractInputBuilder) Component.inputText("password").password().partialSubmit(true)
                  .ve("value", el("password"), String.class))
             .addField("Domain", null,
                  (AbstractInputBuilder) Component.comboSelection("instanceId")
                     .items(domains, new DomainFunction()).autoSort().readonly(!isNew)
                     .ve("value", el("domainId"), Long.class).partialSubmit(true))
             .end()
             
             .addButton(
                          Component.button().actionListener(getEL("saveAction")).title("Save")
                          .ve("disabled", getEL("saveDisabled"), Boolean.class)
                  )
                  .addButton(Component.button().actionListener(getEL("testAction")).title("Test"))
                  .addButton(Component.button().actionListener(getEL("cancelAction")).immediate(true).title("Cancel"))
             ;
        
        // An outer 600x400 panel holds a 575x370 body with the highlighted form and the test
        // panel, and the button row sits below it.
        return (HtmlPanelGroup) Component.panel().size(600, 400).add(Component.panel().size(575, 370).add(Component.panel().styleClass("highlightPanel clearfix").add(formLayout))
                .add(testPanel))
                .add(formLayout.getButtonRow())
        .build();
    }
    
    public boolean isSaveDisabled()
    {
        // Only null counts as missing, so an empty string still enables Save.
        return auth.getUser() == null || auth.getPassword() == null;
    }
    
    public void saveAction(ActionEvent e)
    {
        // Nothing is stored unless the live test passes. A failed test leaves the popup open with
        // the error shown in the test panel.
        if(testCreds())
        {
            try
            {
                String result = (isNew) ? "added." : "updated.";
                if(isNew)
                    provider.add(auth);
                else
                    provider.update(auth);
                
                // Cleared so that a second save on this editor updates instead of adding again.
                isNew = false;
                Notify.getInstance().success("Credentials were successfully " + result);
                popup.close();
                parent.refreshModel();
            }
            catch (Throwable t) { Notify.getInstance().error(t.getMessage()); }
        }
    }
    
    public void testAction(ActionEvent e)
    {
        testCreds();
    }
    
    private boolean testCreds()
    {
        String error = null;
        // Any exception becomes the displayed error, including the one getTestService throws for a
        // domain with no servers. A null result from isUserAuthorized counts as success.
        try { IServerInfo service = getTestService(); error = service.isUserAuthorized(auth.getUser(), auth.getPassword()); }
        catch (Throwable t) { error = t.getMessage(); }
        
        testPanel
            .clear()
            .add(Component.panel().style().margin(Corner.TOP, 5).width(565).end().hoverHighlightStyle()
                    .add(Component.label().value("Test Result:"))
                    .add(Component.text().value(error == null ? "SUCCESS!" : error))
            )
            .build();
        
        return error == null;
    }
    
    public void cancelAction(ActionEvent e)
    {
        popup.close();
    }
    
    public void setPopupReference(IPopupPanel<?,?> popup)
    {
        this.popup = popup;
    }
    
    private String getEL (String attr)
    {
        return EL.get(accessor, attr);
    }
    
    /**
     * Binds to a property of the edited credential through getAuthentication; for example,
     * el("user") targets authentication.user under the accessor.
     */
    private String el (String attr)
    {
        return EL.get(accessor, "authentication." + attr);
    }
    
    // -------------------------------------------------------------- //
    // -- Display function for Domains in the Combo Box.
    // -------------------------------------------------------------- //

    public static class DomainFunction implements ISelectItemFunction<ServerDomain>
    {
        public SelectItem apply (ServerDomain sd)
        {
            // The item value is the domain id as a Long, which matches the Long-typed binding of
            // the Domain combo.
            return new SelectItem (Long.valueOf(sd.getDomainId()), sd.getDomainName());
        }
    }
    
    public IServerInfo getTestService()
        throws Exception
    {
        NetViewProxyFactory factory = new NetViewProxyFactory();
        factory.setConnectTimeout(ServiceFactory.CONNECT_TIMEOUT);
        factory.setHessian2Reply(true);
        factory.setHessian2Request(true);
        // Builds a Hessian 2 proxy, for both request and reply, to the first server listed for the
        // credential's domain, using the shared connect timeout.
        return (IServerInfo) factory.create(IServerInfo.class, provider.getDomain(auth.getInstanceId()).getServers().get(0).getIpAddress());
    }
}
