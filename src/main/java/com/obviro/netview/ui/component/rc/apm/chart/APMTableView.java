/*
 * Shows an APMResult as a paginated two-column table of name and count, optionally titled and
 * optionally wrapped in a form. setResult and refresh rebuild the row list in place. The table
 * builder is handed that same list object as its data model. The panel builder is created once and
 * cached. Each getComponent call builds a new component from it, wrapped in a form unless
 * isSuppressTableForm is set.
 */
package com.obviro.netview.ui.component.rc.apm.chart;

import com.obviro.broadscope.pmi.performance.APMDataPoint;
import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.TextAlign;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class APMTableView implements ICustomComponent<UIComponent> {

    IMessages                          msg;
    APMResult                          result;
    /**
     * Caches the builder, not a built component. Title, column names, skin and index are therefore
     * fixed after the first getComponent call.
     */
    PanelBuilder                tablePanel;
    private String                     title;
    /**
     * Forms the table's map name "APMTbl" + index. Set it before the first getComponent call.
     */
    private int                        tableIndex;
    private String                     countColumnDisplayName = "Count";
    private String                     nameColumnDisplayName  = "Name";
    private boolean                    isShowTitle            = true;
    private SkinType                   skinType               = SkinType.DEFAULT_LIGHT_BLUE;
    List<Map<String, Comparable<?>>>   model                  = Lists.newArrayList();
    boolean                            isSuppressTableForm;

    public APMTableView() {
    }

    public APMTableView(boolean isSuppressTableForm)
    {
        this.isSuppressTableForm = isSuppressTableForm;
    }

    /**
     * Hiding the title also switches to the SIMPLE_CLEAN skin. The other constructors keep the
     * title and DEFAULT_LIGHT_BLUE.
     */
    public APMTableView(boolean isSuppressTableForm, boolean isShowTitle)
    {
        this.isSuppressTableForm = isSuppressTableForm;
        this.isShowTitle = isShowTitle;
        if (!isShowTitle)
            skinType = SkinType.SIMPLE_CLEAN;
    }

    @Override
    public UIComponent getComponent()
    {
        if (tablePanel == null)
            tablePanel = Component.panel().sizePercent(90, 99).style()
                    .padding(new int[]
                    {
                            10, 20
                    })
                    .end()
            .add(Component.grid().cols(1)
                    .add(isShowTitle, Component.panel().style()
                                .margin(new int[]
                                {
                                    5
                                })
                                .textAlign(TextAlign.CENTER)
                                .end()
                                .add(Component.label().value(title)))
                        .add(Component.table().map("APMTbl" + tableIndex)
                                .style(skinType)
                                .paginated(5)
                                .column("name", this.nameColumnDisplayName)
                                .column("count", this.countColumnDisplayName, 100)
                                .initialSort("count", true)
                                .dataModel(model)));

        if (isSuppressTableForm)
        {
            return tablePanel.build();
        }
        else
        {
            return Component.form().add(tablePanel).build();
        }
    }

    public String getTitleLabel()
    {
        return title;
    }

    public void setTableIndex(int tblIndex)
    {
        this.tableIndex = tblIndex;
    }

    public void setResult(APMResult result)
    {
        this.result = result;
        refresh();
    }

    public void refresh()
    {
        // Clearing the list, rather than replacing it, keeps the list object that was passed to
        // the table's dataModel.
        model.clear();
        if ((result != null) && (result.getDataMap() != null))
        {
            for (Map.Entry<String, List<APMDataPoint>> entry : result.getDataMap()
                    .entrySet())
            {
                Map<String, Comparable<?>> row = Maps.newHashMap();
                String name = entry.getKey();
                // Drops everything up to the first '~': "host~cpu" shows as "cpu" and "a~b~c" as
                // "b~c". Keys without '~' are shown unchanged.
                int index = name.indexOf('~');
                if (index >= 0)
                {
                    name = name.substring(index + 1);
                }
                row.put("name", name);
                // The count is the first data point's value, so each entry's list must be
                // non-empty.
                row.put("count", entry.getValue()
                        .get(0)
                        .getValue());
                model.add(row);
            }
        }
    }

    public List<Map<String, Comparable<?>>> getModel()
    {
        return model;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setCountColumnDisplayName(String displayName)
    {
        this.countColumnDisplayName = displayName;
    }

    public void setNameColumnDisplayName(String displayName)
    {
        this.nameColumnDisplayName = displayName;
    }
}
