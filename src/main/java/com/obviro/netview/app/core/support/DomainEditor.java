/*
 * Shows a popup that edits one server domain: its name, a paginated table of its application
 * servers with delete buttons, and an IP field for adding servers. Every input binds back to this
 * object through the accessor path. Adding or removing servers changes the ServerDomain directly,
 * and only saveAction persists it through the auth provider. validateIP checks the IP field before
 * setServer appends the address with port 8089. setPopupReference must be called before Save or
 * Cancel.
 */
package com.obviro.netview.app.core.support;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.auth.ApplicationServer;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.util.IPValidator;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputIPV4Address;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.obviro.web.component.validator.ValidationResponse;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class DomainEditor implements ICustomComponent<HtmlPanelGroup>, IPopupContext
{
    String accessor;
    ServerDomain domain;
    IPopupPanel<?,?> popup;
    /**
     * True until the domain is first saved; it selects addDomain over updateDomain.
     */
    boolean isNew;
    String servers;
    RedcellDomainPanel parent;
    
    private DomainEditor(String accessor, ServerDomain domain, boolean isNew, RedcellDomainPanel parent)
    {
        this.accessor = accessor;
        this.domain = domain;
        this.isNew = isNew;
        this.parent = parent;
    }
    
    public static DomainEditor get(String accessor, ServerDomain domain, boolean isNew, RedcellDomainPanel parent)
    {
        return new DomainEditor(accessor, domain, isNew, parent);
    }
    
    public ServerDomain getServerDomain()
    {
        return domain;
    }
    
    public void setServerDomain(ServerDomain domain)
    {
        this.domain = domain;
    }
    
    public boolean isSaveDisabled()
    {
        // Save stays disabled until the domain has at least one server.
        return domain.getServerCount() == 0;
    }
    
    public HtmlPanelGroup getComponent()
    {
        FormLayoutBuilder formLayout = Component.formLayout();
        formLayout.column().columnStyle(ColumnStyle.TOP_ALIGNED_LABELS).titleText("Redcell Domain Configuration")
             .addField("Name", "the name of this domain/cluster", 
                  (AbstractInputBuilder) Component.inputText("domainName").required(true).partialSubmit(true)
                  .ve("value", el("domainName"), String.class))
             .end()
                .addButton(Component.button().actionListener(getEL("saveAction")).title("Save").ve("disabled", getEL("saveDisabled"), Boolean.class))
                .addButton(Component.button().actionListener(getEL("cancelAction")).immediate(true).title("Cancel"));
        
        // The table's model is serverDomain.servers, and its delete buttons call removeServer. The
        // IP input binds to the server property, so its value reaches setServer when the form is
        // submitted. The Add a Server button carries no listener of its own.
        return (HtmlPanelGroup) Component.panel().size(600, 500).add(Component.panel().size(575, 470).add(formLayout)
                .add(Component.panel().border(Border.SOLID.bottom()).add(
                    Component.table().bean("stable").style(SkinType.SIMPLE_CLEAN).sort(false).modelEL(getEL("serverDomain.servers"))
                        .column("ipAddress", "Current Server Address(es)")
                        .column("serverId", "", UserColumnFunctions.cellButtons(getEL("removeServer"), UserColumnFunctions.TableCellButton.CellButton.DELETE)).paginated(5)
                ))
                .add(Component.grid().cols(2).colSpan(2)
                        .on(1, 0).add(
                            Component.ipAddress("ipAddress").ve("value", getEL("server"), String.class).validate().callback(getEL("validateIP"))
                        )
                        .add(Component.button().title("Add a Server").style().margin(Corner.LEFT, 5).end())
                )
                .add(Component.message("errIp").forComponent("ipAddress"))
                )
                .add(formLayout.getButtonRow())
        .build();
    }
    
    public void saveAction(ActionEvent e)
    {
        IAuthProvider provider = Factory.getInstance(IAuthProvider.class);
        
        try
        {
            String result = (isNew) ? "added." : "updated.";
            // addDomain returns the new id, which is stored on the domain so that later saves
            // update it.
            if(isNew) domain.setDomainId(provider.addDomain(domain));
            else provider.updateDomain(domain);
            isNew = false;
            // The parent list is refreshed before the notice and the close, so an exception during
            // refresh skips both and shows the error instead.
            parent.refreshModel();
            Notify.getInstance().success(domain.getDomainName() + " was successfully " + result);
            popup.close();
        }
        catch (Throwable t) { Notify.getInstance().error(t.getMessage()); }
    }
    
    public String getServer ()
    {
        // Always null, so the IP field renders empty and each submission is a fresh entry.
        return null;
    }
    
    public void setServer (String ip)
    {
        if(ip != null && IPValidator.validateIP(ip))
            domain.addServer(new ApplicationServer(ip + ":8089"));
    }
    
    public ValidationResponse validateIP (UIComponent component, Object value)
    {
        String ip = value == null ? null : String.valueOf(value);
        // Null or whitespace-only input passes, so the field may be left blank. Otherwise the
        // format is checked first, then duplicates among the existing servers.
        if (ip != null && ip.trim().length() > 0)
        {
            if (!IPValidator.validateIP(ip)) return ValidationResponse.failed("Must be a valid IP Address");
            if(domain.getServerCount() > 0 && domain.getServers().contains(new ApplicationServer(ip))) return ValidationResponse.failed("Server is already defined");
        }
        return ValidationResponse.success();
    }
    
    public void cancelAction (ActionEvent e)
    {
        popup.close();
    }
    
    public void setPopupReference(IPopupPanel<?,?> popup)
    {
        this.popup = popup;
    }
    
    public void removeServer(ActionEvent e)
    {
        // A missing or non-numeric rowIndex request parameter makes parseInt throw before any
        // removal.
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        if(domain.getServerCount() > 0)
            domain.getServers().remove(rowIndex);
    }
    
    private String getEL (String attr)
    {
        return EL.get(accessor, attr);
    }
    
    private String el (String attr)
    {
        // Targets properties of the edited domain through getServerDomain; for example,
        // el("domainName") binds serverDomain.domainName.
        return EL.get(accessor, "serverDomain." + attr);
    }
}
