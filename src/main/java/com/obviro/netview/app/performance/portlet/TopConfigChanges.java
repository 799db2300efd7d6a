/*
 * Lists the top configuration changes from the INetRestore service in a table, with a dropdown
 * choosing how many (5 to 25) to show. initialize fetches the service and the NR_Config bean info,
 * initDataModel loads the rows, and getView builds the table and registers for context changes.
 * Picking a new count calls setTopCount, which reloads the rows. A context change rebinds the
 * service to the new context and reloads as well.
 */
package com.obviro.netview.app.performance.portlet;

import com.obviro.netview.app.core.NVHelpUtil;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.common.IContextChangeListener;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.netrestore.IConfigFileDefs;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

public class TopConfigChanges implements IPortletView, IContextChangeListener{
    
    String accessor;
    
    BeanInfo entityTypeNRBackup;
    INetRestore service;
    
    /**
     * Default count; bound as a String to the dropdown through getTopCount and setTopCount.
     */
    Integer topCount = 10;
    
    EntityTableBuilder table;
    private static final String TABLE_ID = "topConfigTbl";
    
    List<BeanEntity> data;
    
    IWebContext webContext;
    
    long domainId;
    
    @Override
    public UIComponent getView()
    {
        
        PanelBuilder bRoot = Component.panel().styleClass("portletOuterBrd");
        
        //count dropdown panel
        PanelBuilder panelDrp = Component.panel().styleCSS("display:inline-block;");
        // The dropdown value goes through EL as a String, and partialSubmit sends each change as
        // it is made, reaching setTopCount.
        panelDrp.add(Component.comboSelection("topConfigCountSelection")
                .<Integer>addItems(5, 10, 15, 20, 25)
                .ve("value", EL.get(accessor, "topCount"), String.class)
                .partialSubmit(true)
                );
        
        //table
        table = Component.table()
                .entity ("topConfigTbl", "NR_Config", entityTypeNRBackup)
                .style(SkinType.DEFAULT_LIGHT_BLUE_NB)
                .paginated(10);
        
        // Columns come from the registry's summary layout for NR_Config.
        table.columns(Registry.getColumns("NR_Config", ViewContext.SUMMARY));
        // load initial data
        table.dataModel (data);
        table.shrinkToSize (true);
        table.multiSelection ();
        
        // A verbose toolbar theme gets a help link, otherwise a help button; the divider is shown
        // only when a component was returned.
        final UIComponent helpComp = Registry.isPortletThemeToolBarVerbose() ? NVHelpUtil.helpLinkComponent(true) : NVHelpUtil
                .helpButtonComponent(true);
        
        bRoot.add(Component.form().id("topConfigsForm")
                .add(Component.panelBar().styleClass("portletPanelBar")
                        .itemGroup ()
                            .add(helpComp)
                            .divider(helpComp != null)
                            .add(Component.label().value("Top:").build())
                            .add(panelDrp.build())
                        .end()
                    )
                .add(Component.panel().id("configsTableDiv")
                    .add(table))
        );
        // Registered on every getView call, keyed by TABLE_ID and the domain from initialize.
        ListenerFactory.getInstance().registerContextChange(this, TABLE_ID, domainId);
        return bRoot.build();
        
    }

    @Override
    public void initialize(String accessor) throws Exception {
        this.accessor = accessor;
        this.accessor = accessor;
        domainId = NVContext.getCurrent().getInstanceId();
        service = ServiceFactory.get(INetRestore.class);
        entityTypeNRBackup = NVManager.getInstance().getBeanInfo("NR_Config", IConfigFileDefs.NR_CONFIG_ATTRIBUTES);
    }

    @Override
    public void initDataModel() {
        // Uses the current topCount; the table is updated only once getView has created it.
        data = service.getTopConfigs(topCount);
        if(table != null)
            table.dataModel(data); 
    }
    
    public String getTopCount()
    {
        return topCount.toString();
    }
    
    public void setTopCount(String topCount)
    {
        // Example: choosing "20" while the count is 10 sets topCount to 20, sets the paginator to
        // 20 rows so all rows fit one page, and fetches 20 rows. Picking the current value returns
        // early with no reload.
        Integer newTopCount = Integer.valueOf(topCount);
        if(newTopCount.equals(this.topCount))
            return;
        this.topCount = newTopCount;
        if (table != null && table.getPaginator() != null) {
            table.getPaginator().setTableRows(this.topCount);
        }
        initDataModel();
    }

    @Override
    public boolean supportsMultiDomain() {
        return false;
    }
    
    @Override
    public PreferenceHook getPreferences()
    {
        return null;
    }

    @Override
    public void onContextChange(IWebContext context) {
        webContext = context;
        // The service is rebound to the new context before reloading, so the rows come from that
        // context.
        service = ServiceFactory.updateContext(service, webContext);
        initDataModel();
        table.dataModel (data);
        
    }

    @Override
    public boolean isAsyncPreferred() {
        return false;
    }

}
