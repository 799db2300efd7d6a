/*
 * Gathers the settings for an entity table (columns, tooltip source, filter provider, selection
 * mode, item limit, and data given as a list or as an expression) and turns them into an
 * EntitySimpleTable on the first build(). That table is kept in reference. Later build() and
 * dataModel() calls only push the current list into it, and changeColumns and changeMaxItems only
 * act once it exists. The popup controller, sort handler, selection manager, paginator and resized
 * column widths are read from that table, so each of these returns null until build() has run.
 */
package com.obviro.netview.ui.composite.table.builder;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.component.IVECustomComponent;
import com.obviro.netview.ui.component.pagination.DefaultPaginator;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.composite.table.EntitySimpleTable;
import com.obviro.netview.ui.composite.table.domain.EntityTableSorter;
import com.obviro.netview.ui.composite.table.domain.TableSelectionManager;
import com.obviro.nvcore.config.manager.IFilterProvider;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;

import javax.faces.component.UIComponent;

public class EntityTableBuilder extends AbstractTableBuilder<EntityTableBuilder> implements IVECustomComponent<EntityTableBuilder>
{

    BeanInfo entityType;
    /**
     * Created by the first build() and reused afterwards; every method that reaches the table
     * checks it for null first.
     */
    EntitySimpleTable reference;
    List<BeanEntity> model;
    String actionsId;
    boolean multiSelection;
    ITTDataSource<? extends IToolTipInfo> ttSource;
    IFilterProvider filterProvider;
    boolean isTooltipsDisabled;

    // when set, the table is bound to this expression instead of the model list
    String modelEL;

    /**
     * Stays 0 unless maxItems or changeMaxItems sets it, and is handed to the table unchanged when
     * the table is created.
     */
    int maxItems = 0;

    public EntityTableBuilder(String id, BeanInfo entityType)
    {
        // Without an actions id, the table is created with a null actionsId.
        this(id, null, entityType);
    }

    public EntityTableBuilder(String id, String actionsId, BeanInfo entityType)
    {
        super(id);
        this.actionsId = actionsId;
        this.entityType = entityType;
    }

    public EntityTableBuilder addTooltip(ITTDataSource<? extends IToolTipInfo> ttSource)
    {
        this.ttSource = ttSource;
        return this;
    }

    public EntityTableBuilder toolTipsDisabled(boolean isTooltipsDisabled)
    {
        this.isTooltipsDisabled = isTooltipsDisabled;
        return this;
    }

    public EntityTableBuilder addFilterProvider(IFilterProvider provider)
    {
        this.filterProvider = provider;
        return this;
    }

    public EntityTableBuilder columnSummary()
    {
        // Same as columnSummary("Name").
        return columnSummary("Name");
    }

    public EntityTableBuilder columnSummary(String title)
    {
        // Adds a computed column under the fixed key "SUMMARY" whose cell comes from the summary
        // view function; each call adds another such column.
        addColumn(ColumnDescriptor.create("SUMMARY")
                .computed(true)
                .titleOverride(title)
                .view(UserColumnFunctions.summary()));
        return this;
    }

    public EntityTableBuilder column(ColumnDescriptor descriptor)
    {
        addColumn(descriptor);
        return this;
    }

    public EntityTableBuilder columns(List<ColumnDescriptor> descriptors)
    {
        // Descriptors are added in list order, so they appear in that order after any columns
        // added before.
        for (ColumnDescriptor descriptor : descriptors)
        {
            addColumn(descriptor);
        }
        return this;
    }

    public EntityTableBuilder column(String attribute)
    {
        addColumn(ColumnDescriptor.create(attribute));
        return this;
    }

    public EntityTableBuilder column(String attribute, int width)
    {
        addColumn(ColumnDescriptor.create(attribute).width(width));
        return this;
    }

    public EntityTableBuilder maxItems(int maxItems)
    {
        this.maxItems = maxItems;
        return this;
    }

    public EntityTableBuilder multiSelection()
    {
        this.multiSelection = true;
        return this;
    }

    public EntityTableBuilder multiSelection(boolean isEnabled)
    {
        this.multiSelection = isEnabled;
        return this;
    }

    public EntityTableBuilder column(String attribute, String title)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title));
        return this;
    }

    public EntityTableBuilder column(String attribute, int width, String title)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title).width(width));
        return this;
    }

    public EntityTableBuilder columns(String... attributes)
    {
        for (String attr : attributes)
        {
            addColumn(ColumnDescriptor.create(attr));
        }
        return this;
    }

    public EntityTableBuilder column(String attribute, String title, IColumnViewFunction viewFunction)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title).view(viewFunction));
        return this;
    }

    public EntityTableBuilder column(String attribute, String title, int width, IColumnViewFunction viewFunction)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title).width(width).view(viewFunction));
        return this;
    }

    /**
     * Before build the list is only stored. After build it is pushed into the table at once, even
     * if the table was first bound through dataModelEL.
     */
    public EntityTableBuilder dataModel(List<BeanEntity> model)
    {
        this.model = model;
        if (reference != null)
        {
            reference.setModel(model);
        }
        return this;
    }

    public EntityTableBuilder dataModelEL(String el)
    {
        this.modelEL = el;
        return this;
    }

    public PopupController getPopupController()
    {
        if (reference != null)
        {
            return reference.getPopupController();
        }
        return null;
    }

    /**
     * Does nothing before build(), including leaving the builder's own columns unchanged, so
     * columns for a table not yet built must be added with the column methods.
     */
    public EntityTableBuilder changeColumns(List<ColumnDescriptor> columns)
    {
        if (reference != null)
        {
            this.columns = columns;
            reference.updateColumns(columns);
        }
        return this;
    }

    /**
     * Like changeColumns, this is ignored until the table exists; use maxItems before build().
     */
    public EntityTableBuilder changeMaxItems(int maxItems)
    {
        if (reference != null)
        {
            this.maxItems = maxItems;
            reference.updateMaxItems(maxItems);
        }
        return this;
    }

    public EntityTableSorter getDefaultSortHandler()
    {
        if (reference != null)
        {
            return reference.getSortHandler();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends UIComponent> T build()
    {
        // A second build() creates nothing new: it pushes the stored list and returns the same
        // component. Settings changed on the builder since the first build are not applied.
        if (reference != null)
        {
            reference.setModel(model);
        }
        else
        {
            // Every stored setting is copied into the new table once, here; later setter calls on
            // the builder do not reach it.
            reference = new EntitySimpleTable(id, actionsId, entityType);
            reference.isToolTipDisabled(isTooltipsDisabled);
            reference.addFilterProvider(filterProvider);
            reference.addTooltip(ttSource);
            reference.setMultipleSelection(multiSelection);
            reference.setShrinktoSize(shrinkToSize);
            reference.setShrinkToExactSize(shrinkToExactSize);

            reference.setMaxItems(maxItems);
            passthru(reference);
            // An expression set with dataModelEL takes precedence over the list on creation. On
            // later builds the list branch above is used whatever modelEL holds.
            if (modelEL != null)
            {
                reference.setModelEL(modelEL);
            }
            else
            {
                reference.setModel(model);
            }
        }
        // Unchecked cast: the caller's expected type decides T, and a wrong choice fails only at
        // the assignment.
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

    public DefaultPaginator getPaginator()
    {
        if (reference != null)
        {
            return reference.getPaginator();
        }
        return null;
    }

    @Override
    public EntityTableBuilder clear()
    {
        // The stored list is the same object passed to dataModel, so the caller's list is emptied
        // too.
        super.clear();
        if (model != null)
        {
            model.clear();
        }
        return this;
    }


    public String[] getColumnWidthsReSized()
    {
        // Null before build(); afterwards whatever the table reports.
        String[] retval = null;
        if(reference != null)
        {
            retval = reference.getColumnWidthsReSized();
        }

        return retval;
    }
}
