package com.obviro.netview.app;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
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

    /** Entities of the type saved in the stand-in, one for each name given, selected. */
    public static Selection saved(StandInServer server, String type, String nameAttribute, String... names) {
        IDSIWriteService write = server.service(IDSIWriteService.class);
        BeanEntity[] rows = new BeanEntity[names.length];
        for (int i = 0; i < names.length; i++) {
            BeanObject e = write.createEntity(type, BasicBOCreateParams.create());
            e.setWriteService(write);
            e.getAttribute(nameAttribute).setValue(names[i]);
            e.save();
            rows[i] = server.service(IDSIService.class).getEntityByID(type, null, e.getEntityID());
        }
        return new Selection(type, rows);
    }

    public BeanEntity row(int index) { return rows.get(index); }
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
