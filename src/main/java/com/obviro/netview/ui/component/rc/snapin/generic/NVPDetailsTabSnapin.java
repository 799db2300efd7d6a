/*
 * Groups several detail snapins as tabs, one for each detail tab config in the descriptor, and
 * sends title and refresh requests to the tab being shown. The tabs list keeps each child with its
 * component in tab order, so a tab index from a change event indexes it directly. currentTab
 * starts at 0.
 */
package com.obviro.netview.ui.component.rc.snapin.generic;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.snapin.NVPSnapConfig;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public class NVPDetailsTabSnapin extends AbstractSnapinWidget {
    private SnapinDescriptor descriptor;
    private int currentTab;

    /**
     * Pairs of child snapin and built component, where the list index matches the tab position.
     */
    List<Tuples.T2<NVPDetailSnapin, UIComponent>> tabs;
    IDataSourceHandler<List<BeanEntity>> handler;

    public NVPDetailsTabSnapin(SnapinDescriptor descriptor) {
        this.descriptor = descriptor;
        tabs = Lists.newArrayList();
    }

    @Override
    public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
        this.handler = handler;

        TabSetBuilder tabset = Component.tabset().tabChangeListener(EL.get(accessor, "tabChanged"));
        for (NVPSnapConfig c : descriptor.getDetailTabs()) {
            NVPDetailSnapin tab = new NVPDetailSnapin(c);
            // Each child gets the accessor chained with "selectedTab", so its EL bindings reach
            // the child of the current tab through getSelectedTab.
            UIComponent component = tab.create(EL.chain(accessor, "selectedTab"), entityType, handler);

            tabs.add(Tuples.t(tab, component));

            tabset.add(Component.tab().label(c.getTitle()).add(Component.panel().style().height(152).end().add(component)));
        }
        return Component.panel().add(tabset).build();
    }

    public void tabChanged(TabChangeEvent e) {
        currentTab = e.getNewTabIndex();
        // Only the newly shown tab is refreshed; the other tabs keep their last content until they
        // are selected.
        tabs.get(currentTab).e0.refresh();
    }

    public NVPDetailSnapin getSelectedTab() {
        return tabs.get(currentTab).e0;
    }

    @Override
    public String getTitle() {

        // Combines the handler's selection size with the current tab's position text, for example
        // "Details (1 of 4)".
        if (handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 1) {
            int max = handler.getCurrentSelection().size();
            return String.format("%s (%s of %d)", descriptor.getTabContainerTitle(), tabs.get(currentTab).e0.getCurrentPanelTitle(), max);
        }

        return descriptor.getTabContainerTitle();
    }

    @Override
    public void refresh() {
        // Only the current tab is refreshed.
        tabs.get(currentTab).e0.refresh();
    }
}
