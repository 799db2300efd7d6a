package com.obviro.netview.app;

import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.layout.popup.PanelPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows a user selected in a table of the type, as a menu action or snap-in is given them, and
 * the view that keeps the popups the action opens.
 */
public class Selection implements IDataSourceHandler<List<BeanEntity>>, IPCViewSource<List<BeanEntity>, PanelPopup> {

    public final List<IPopupPanel<List<BeanEntity>, PanelPopup>> shown = new ArrayList<IPopupPanel<List<BeanEntity>, PanelPopup>>();
    private final String type;
    private final List<BeanEntity> rows;

    public Selection(String type, BeanEntity... rows) {
        this.type = type;
        this.rows = Arrays.asList(rows);
    }

    public List<BeanEntity> getCurrentSelection() { return rows; }
    public String getParentTypeKey() { return type; }
    public Filter getFilter() { return null; }
    public List<ColumnDescriptor> getColumnDefinitions() { return null; }
    public void refresh() { }
    public void updateView() { }
    public boolean rendersForm() { return true; }
    public void display(IPopupPanel<List<BeanEntity>, PanelPopup> popup) { shown.add(popup); }
    public void close(IPopupPanel<List<BeanEntity>, PanelPopup> popup) { }
    public void alert(AlertType type, String title, String message) { }
    public void alert(String icon, String title, String message, boolean displayGrowl) { }
    public void alertGrowl(AlertType type, String title, String message) { }
}
