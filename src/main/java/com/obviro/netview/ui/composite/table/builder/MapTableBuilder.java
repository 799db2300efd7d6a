/*
 * Configures a table whose rows are maps from column key to a comparable value, and marks every
 * column with mapModel so cells are read by key. The settings stored are the initial sort column
 * and direction, per-attribute tooltips, an optional entity context menu keyed by a named column,
 * and icon columns whose view functions each receive a random index. The first build() creates a
 * MapSimpleTable and copies all of these into it. Later builds and dataModel calls only push the
 * current list, and updatePaginationRows acts only on a table that already exists.
 */
package com.obviro.netview.ui.composite.table.builder;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.component.IVECustomComponent;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.composite.table.MapSimpleTable;
import com.obviro.netview.ui.composite.table.domain.TableSelectionManager;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.faces.component.UIComponent;

public class MapTableBuilder extends AbstractTableBuilder<MapTableBuilder> implements IVECustomComponent<MapTableBuilder>
{
    /**
     * Created on the first icon column and reused for later ones.
     */
    Random random;
    String defaultSortColumn;
    boolean descending;
    List<Map<String, Comparable<?>>> model;
    MapSimpleTable reference;
    Map<String, Boolean> tooltip;
    ITTDataSource<? extends IToolTipInfo> ttSource;
    String contextMenuColOid;
    /**
     * Pair of (injected attribute, injected key value); null unless the three-argument
     * addEntityBasedContextMenu was called.
     */
    Tuples.T2<String, String> contextMenuInject;

    public MapTableBuilder(String id)
    {
        super(id);
    }

    public MapTableBuilder initialSort(String defaultSortColumn)
    {
        // Leaves descending as it is, false unless set earlier.
        this.defaultSortColumn = defaultSortColumn;
        return this;
    }

    public MapTableBuilder addTooltip(ITTDataSource<? extends IToolTipInfo> ttSource, String attribute)
    {
        if (tooltip == null)
        {
            tooltip = Maps.newHashMap();
        }

        // A repeated attribute keeps one entry; the last source given serves all tooltip
        // attributes.
        tooltip.put(attribute, Boolean.TRUE);

        this.ttSource = ttSource;
        return this;
    }

    public MapTableBuilder initialSort(String defaultSortColumn, boolean descending)
    {
        this.defaultSortColumn = defaultSortColumn;
        this.descending = descending;
        return this;
    }

    public MapTableBuilder addEntityBasedContextMenu(String columnToOid)
    {
        // Keeps any earlier injected pair, because only the column is replaced.
        contextMenuColOid = columnToOid;
        return this;
    }

    public MapTableBuilder addEntityBasedContextMenu(String columnToOid, String injectedAttribute, String injectedKeyValue)
    {
        contextMenuColOid = columnToOid;
        contextMenuInject = Tuples.t(injectedAttribute, injectedKeyValue);
        return this;
    }

    public MapTableBuilder column(String attribute, String title)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title).mapModel());
        return this;
    }

    public MapTableBuilder column(String attribute, String title, IColumnViewFunction viewFunction, int width)
    {
        addColumn(ColumnDescriptor
                .create(attribute)
                .titleOverride(title)
                .mapModel()
                .view(viewFunction)
                .width(width));
        return this;
    }

    public MapTableBuilder column(String attribute, String title, IColumnViewFunction viewFunction)
    {
        addColumn(ColumnDescriptor
                .create(attribute)
                .titleOverride(title)
                .mapModel()
                .view(viewFunction));
        return this;
    }

    public MapTableBuilder column(String attribute, String title, String icon, boolean isRemoteIcon)
    {
        if (random == null)
        {
            random = new Random();
        }

        // nextInt(100) gives 0 to 99, so two icon columns can receive the same index.
        int rIdx = random.nextInt(100);

        // A remote icon uses dynamicIcon with the index and true; otherwise iconWithText receives
        // the same index.
        IColumnViewFunction function = (isRemoteIcon == true) ?
                UserColumnFunctions.dynamicIcon(icon, rIdx, true) : UserColumnFunctions.iconWithText(icon, rIdx);

        addColumn(ColumnDescriptor
                .create(attribute)
                .titleOverride(title)
                .mapModel()
                .view(function));
        return this;
    }

    public MapTableBuilder column(String attribute, String title, int width)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title).width(width).mapModel());
        return this;
    }

    public MapTableBuilder column(String attribute, String title, int width, String icon, boolean isRemoteIcon)
    {
        if (random == null)
        {
            random = new Random();
        }

        int rIdx = random.nextInt(100);

        IColumnViewFunction function = (isRemoteIcon == true) ?
                UserColumnFunctions.dynamicIcon(icon, rIdx, true) : UserColumnFunctions.iconWithText(icon, rIdx);

        addColumn(ColumnDescriptor
                .create(attribute)
                .titleOverride(title)
                .width(width)
                .mapModel()
                .view(function));
        return this;
    }

    public MapTableBuilder dataModel(List<Map<String, Comparable<?>>> model)
    {
        // Before build the list is only stored; after build it is pushed into the table at once.
        this.model = model;
        if (reference != null)
        {
            reference.setModel(model);
        }
        return this;
    }

    public void updatePaginationRows(int rows)
    {
        // The row count is not stored, so a call before build() is lost.
        if (reference != null)
        {
            reference.updatePaginationSize(rows);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends UIComponent> T build()
    {
        // A rebuild pushes only the model; sort, tooltip and context-menu settings are copied on
        // creation alone.
        if (reference != null)
        {
            reference.setModel(model);
        }
        else
        {
            reference = new MapSimpleTable(id);
            reference.setDefaultSortColumn(defaultSortColumn);
            reference.setDescending(descending);
            // Only shrinkToSize is passed here; shrinkToExactSize is not.
            reference.setShrinktoSize(shrinkToSize);
            passthru(reference);

            reference.setModel(model);

            if (contextMenuColOid != null)
            {
                // The inject pair may be null when only the column was given.
                reference.setSupportEntityContextMenu(contextMenuColOid, contextMenuInject);
            }

            if (ttSource != null)
            {
                reference.addTooltip(ttSource, tooltip);
            }
        }
        return (T) reference.getComponent();
    }

    @Override
    public TableSelectionManager selectionManager()
    {
        if (reference != null)
        {
            return reference.getSelectionManager();
        }
        return null;
    }
}
