/*
 * Builds a grouped table in which each source item is turned by an IGroupRecordFunction into a
 * TableRecordGroupBean, and all the beans share one model list. Column attributes become paths
 * under "data": "data['x']" when isDataMap is set and "data.x" otherwise. mapModel should
 * therefore run before the columns are added, although dataModel re-forms the paths of existing
 * columns until build(). The model can also be given as an expression plus function, which build()
 * evaluates on every call. The first build() creates a GroupedSimpleTable, and later builds
 * re-apply the model, the sort provider and the default sort column.
 */
package com.obviro.netview.ui.composite.table.builder;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.component.IVECustomComponent;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.composite.table.GroupedSimpleTable;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.domain.TableSelectionManager;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.web.component.functions.IGroupRecordFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.collections.CollectionUtils;

public class GroupTableBuilder extends AbstractTableBuilder<GroupTableBuilder> implements IVECustomComponent<GroupTableBuilder>
{

    GroupedSimpleTable reference;
    ITTDataSource<? extends IToolTipInfo> ttSource;

    /**
     * Used only with modelEL; build() passes it on as a raw type, so its input type must match
     * what the expression yields.
     */
    IGroupRecordFunction<?, ?> func;
    List<TableRecordGroup<?>> model;

    /**
     * Keys are tooltip attributes and values are always TRUE; it is handed to the table together
     * with ttSource.
     */
    Map<String, Boolean> tooltip;

    /**
     * Chooses the path form produced by getAttr; it is read at the moment each column is added.
     */
    boolean isDataMap;

    String modelEL;

    ITableSortProvider<?> sortProvider;

    String defaultSortColumn;

    public GroupTableBuilder(String id)
    {
        super(id);
        // Grouped tables start unsortable; only sortProvider with a non-null provider turns
        // sorting on.
        this.sortable = false; // explicitly change the default to false
    }

    /**
     * Affects columns added after this call; paths of earlier columns are re-formed only by a
     * later dataModel call made before build.
     */
    public GroupTableBuilder mapModel(boolean isDataMap)
    {
        this.isDataMap = isDataMap;
        return this;
    }

    /**
     * Stores only the expression and the function; the model list is built from them in build().
     */
    public <F, M> GroupTableBuilder dataModel(String modelEL, final IGroupRecordFunction<F, M> func)
    {
        this.modelEL = modelEL;
        this.func = func;
        return this;
    }

    public GroupTableBuilder sortProvider(ITableSortProvider<?> provider, Integer sortProviderId)
    {
        sortProvider = provider;
        // Passing null both clears the provider and turns sorting off.
        sortable = provider != null;
        return this;
    }

    public GroupTableBuilder defaultSortColumn(String column)
    {
        defaultSortColumn = column;
        return this;
    }

    public <F, M> GroupTableBuilder dataModel(Iterable<F> dataModel, final IGroupRecordFunction<F, M> func)
    {
        // Passes the current isDataMap, so the re-forming step rebuilds paths in the form they
        // already have.
        return dataModel(dataModel, func, isDataMap);
    }

    public <F, M> GroupTableBuilder dataModel(Iterable<F> dataModel,
            final IGroupRecordFunction<F, M> func, Comparator<TableRecordGroup<?>> c)
    {
        GroupTableBuilder tbuilder = dataModel(dataModel, func, isDataMap);
        // isNotEmpty is also false for null, so an empty model is left unsorted. Only top-level
        // groups and their direct children are sorted; deeper levels keep their order.
        if (CollectionUtils.isNotEmpty(tbuilder.model))
        {
            Collections.sort(tbuilder.model, c);
            for (TableRecordGroup<?> tr : tbuilder.model)
            {
                List<TableRecordGroup<?>> children = tr.getChildRecords();
                if (children != null)
                {
                    Collections.sort(children, c);
                }
            }
        }
        return tbuilder;
    }

    public <F, M> GroupTableBuilder dataModel(Iterable<F> dataModel, final IGroupRecordFunction<F, M> func, boolean isDataMap)
    {
        // Each call replaces model with a new list, and groups from any earlier call are dropped.
        this.isDataMap = isDataMap;
        model = Lists.newArrayList();
        for (F f : dataModel)
        {
            // The function must return a TableRecordGroupBean or null: null results are skipped,
            // and any other type fails this cast with a ClassCastException.
            TableRecordGroupBean<?> trb = (TableRecordGroupBean<?>) func.apply(f);
            if (trb == null)
                continue;
            // Every bean receives the same new list as its parent list; the loop itself never
            // calls add on model.
            trb.setParentList(model);
        }

        // Before build, the parent and child paths of columns that were already added are formed
        // again, because the isDataMap passed here may differ from the value in force when they
        // were added. The child attribute is read back from its path ("data['x']" or "data.x").
        if (reference == null && columns != null) // if pre-build, that is
        {
            for (ColumnDescriptor cd : columns)
            {
                // The parent path is rebuilt from the bare attribute name, e.g. "host" becomes
                // "data['host']" when isDataMap is true.
                cd.pojoAttr(getAttr(cd.getAttrName()));
                if (cd.pojoChildAttr != null)
                {
                    // Worked example: "data['ip']" matches the first group and "data.ip" the
                    // second, and "$1$2" joins them (the unused one is empty) to give "ip", which
                    // getAttr wraps again. A path matching neither form is passed through
                    // unchanged and wrapped whole.
                    cd.pojoAttrChild(getAttr(cd.pojoChildAttr.replaceFirst("^data(?:\\['(.*)'\\]|\\.(.*))$", "$1$2")));
                }
            }
        }
        if (reference != null)
        {
            reference.setModel(model);
        }
        return this;
    }

    public GroupTableBuilder addTooltip(ITTDataSource<? extends IToolTipInfo> ttSource, String attribute)
    {
        // The map is created on the first call. A repeated attribute keeps one entry, and the last
        // source given is used for all attributes.
        if (tooltip == null)
        {
            tooltip = Maps.newHashMap();
        }

        tooltip.put(attribute, Boolean.TRUE);

        this.ttSource = ttSource;
        return this;
    }

    public GroupTableBuilder column(String attribute, String title)
    {
        // The path is fixed now with the current isDataMap, e.g. "status" becomes "data.status" by
        // default.
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title)
                .pojoAttr(getAttr(attribute)));
        return this;
    }

    public GroupTableBuilder column(String attribute, String childAttribute, String title)
    {
        // The child path is formed the same way as the parent path. tableRecordFunction is the
        // view, presumably so parent and child rows can show different attributes.
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title)
                .pojoAttr(getAttr(attribute)).pojoAttrChild(getAttr(childAttribute))
                .view(UserColumnFunctions.tableRecordFunction()));
        return this;
    }

    public GroupTableBuilder column(String attribute, String childAttribute, String title, String childTitle)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title)
                .pojoAttr(getAttr(attribute)).pojoAttrChild(getAttr(childAttribute))
                .titleOverrideChild(childTitle).view(UserColumnFunctions.tableRecordFunction()));
        return this;
    }

    public GroupTableBuilder column(String attribute, String title, IColumnViewFunction viewFunction)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title)
                .pojoAttr(getAttr(attribute)).view(viewFunction));
        return this;
    }

    public GroupTableBuilder column(String attribute, String childAttribute, String title,
            IColumnViewFunction viewFunction, IColumnViewFunction childFunction)
    {
        // The two view functions are passed together to tableRecordFunction, which supplies the
        // column's view.
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title)
                .pojoAttr(getAttr(attribute)).pojoAttrChild(getAttr(childAttribute))
                .view(UserColumnFunctions.tableRecordFunction(viewFunction, childFunction)));
        return this;
    }

    public GroupTableBuilder column(String attribute, String childAttribute, String title, String childTitle,
            IColumnViewFunction viewFunction, IColumnViewFunction childFunction)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title)
                .pojoAttr(getAttr(attribute)).pojoAttrChild(getAttr(childAttribute))
                .titleOverrideChild(childTitle)
                .view(UserColumnFunctions.tableRecordFunction(viewFunction, childFunction)));
        return this;
    }

    public GroupTableBuilder column(String attribute, String childAttribute, String title,
            IColumnViewFunction viewFunction, IColumnViewFunction childFunction, int width)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title)
                .width(width).pojoAttr(getAttr(attribute))
                .pojoAttrChild(getAttr(childAttribute))
                .view(UserColumnFunctions.tableRecordFunction(viewFunction, childFunction)));
        return this;
    }

    public GroupTableBuilder column(String attribute, String childAttribute, String title, String childTitle,
            IColumnViewFunction viewFunction, IColumnViewFunction childFunction, int width)
    {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title)
                .width(width).titleOverrideChild(childTitle)
                .pojoAttr(getAttr(attribute))
                .pojoAttrChild(getAttr(childAttribute))
                .view(UserColumnFunctions.tableRecordFunction(viewFunction, childFunction)));
        return this;
    }

    public GroupTableBuilder column(String attribute, String title, IColumnViewFunction viewFunction, int width)
    {
        addColumn(ColumnDescriptor
                .create(attribute)
                .titleOverride(title)
                .pojoAttr(getAttr(attribute))
                .view(viewFunction)
                .width(width));
        return this;
    }

    public GroupTableBuilder column(String attribute, String title, int width)
    {
        addColumn(ColumnDescriptor.create(attribute)
                .titleOverride(title)
                .width(width).pojoAttr(getAttr(attribute)));
        return this;
    }

    private String getAttr(String attribute)
    {
        // A null attribute yields a null path, so column methods given no child attribute set a
        // null child path.
        if (attribute == null)
        {
            return null;
        }
        if (isDataMap)
        {
            // "name" becomes "data['name']" here, and "data.name" on the line below.
            return String.format("data['%s']", attribute);
        }
        return String.format("data.%s", attribute);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends UIComponent> T build()
    {
        // A model given as an expression is read now and turned into groups by its function.
        if (modelEL != null)
        {
            // Needs an active JSF request for FacesContext.getCurrentInstance(). Goes through the
            // two-argument dataModel, so the current isDataMap is used, no comparator sorting
            // happens and the model is rebuilt from the expression on every build.
            dataModel((Iterable) ContextUtil.createValueExpression(modelEL, Iterable.class)
                    .getValue(FacesContext.getCurrentInstance().getELContext()), (IGroupRecordFunction) func);
        }
        // On rebuild, the tooltips and the passthru settings are not applied again.
        if (reference != null)
        {
            reference.setModel(model);
            reference.setSortProvider(sortProvider, 0);
            reference.setDefaultSortColumn(defaultSortColumn);
        }
        else
        {
            reference = new GroupedSimpleTable(id);
            reference.setSortProvider(sortProvider, 0);
            reference.setDefaultSortColumn(defaultSortColumn);
            // Runs before the model is set, matching the order used in the other builders.
            passthru(reference);

            reference.setModel(model);
            // The tooltip map is passed only when a source was given through addTooltip.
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
