/*
 * Builds a BeanSimpleTable whose rows are plain beans and whose columns read bean properties named
 * like each column's attribute. The first build() creates the table, applies the sort, selection,
 * shrink, column, context-menu and tooltip settings, and keeps it in reference. Later build()
 * calls reuse that table and re-apply only the model (or model EL) and the sort provider. Methods
 * that query the table return null, or do nothing, until the first build.
 */
package com.obviro.netview.ui.composite.table.builder;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.ui.component.IVECustomComponent;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.composite.table.BeanSimpleTable;
import com.obviro.netview.ui.composite.table.domain.BeanTableSorter;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.domain.TableSelectionManager;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class BeanTableBuilder extends AbstractTableBuilder<BeanTableBuilder> implements IVECustomComponent<BeanTableBuilder> {
    /**
     * Table created by the first build(); once set, build() only updates it.
     */
    BeanSimpleTable reference;
    ITTDataSource<? extends IToolTipInfo> ttSource;
    List<?> model;
    /**
     * Attributes that show a tooltip; all of them share the single ttSource, and the last one
     * given wins.
     */
    Map<String, Boolean> tooltip;
    String modelEL, defaultSortColumn;
    ITableSortProvider<?> sortProvider;
    Integer sortProviderId;
    boolean multiSelection;
    String contextMenuColOid;
    Tuples.T2<String, String> contextMenuInject;
    boolean descending;
    boolean selectFirstRow;

    public BeanTableBuilder(String id) {
        super(id);
    }

    /**
     * After the first build the list is pushed to the table at once, without another build().
     */
    public BeanTableBuilder model(List<?> data) {
        this.model = data;
        if (reference != null) {
            reference.setModel(model);
        }
        return this;
    }

    /**
     * Sorting is switched on exactly when a provider is given; passing null turns sorting off.
     */
    public BeanTableBuilder sortProvider(ITableSortProvider<?> sortProvider, Integer providerId) {
        this.sortProvider = sortProvider;
        this.sortable = sortProvider != null;
        this.sortProviderId = providerId;
        return this;
    }

    public BeanTableBuilder modelEL(String modelEL) {
        this.modelEL = modelEL;
        return this;
    }

    public BeanTableBuilder multiSelection(boolean multiSelection) {
        this.multiSelection = multiSelection;
        return this;
    }

    /**
     * Used only on the first build(), so later changes do not reach an existing table.
     */
    public BeanTableBuilder defaultSortColumn(String column) {
        defaultSortColumn = column;
        return this;
    }

    public BeanTableBuilder defaultSortColumn(String column, boolean descending) {
        defaultSortColumn = column;
        this.descending = descending;
        return this;
    }

    public BeanTableBuilder addTooltip(ITTDataSource<? extends IToolTipInfo> ttSource, String attribute) {
        if (tooltip == null) {
            tooltip = Maps.newHashMap();
        }
        tooltip.put(attribute, true);
        this.ttSource = ttSource;
        return this;
    }

    /**
     * Sets the bean property name from the column's attribute name on the descriptor passed in.
     */
    public BeanTableBuilder column(ColumnDescriptor column) {
        column.pojoAttr(column.getAttrName());
        addColumn(column);
        return this;
    }

    /**
     * A null list leaves the columns as they are; otherwise the current columns are cleared and
     * replaced, each bound to its attribute name as bean property.
     */
    public BeanTableBuilder columns(List<ColumnDescriptor> columns) {
        if (columns != null) {
            if(this.columns != null){
                this.columns.clear() ;
            }
            for (ColumnDescriptor c : columns) {
                c.pojoAttr(c.getAttrName());
                addColumn(c);
            }
        }
        return this;

    }

    public BeanTableBuilder selectFirstRow() {
        selectFirstRow = true;
        return this;
    }

    public BeanTableBuilder column(String attribute, String title) {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title).pojoAttr(attribute));
        return this;
    }

    public BeanTableBuilder column(String attribute, String title, boolean isSearchable) {
        addColumn(ColumnDescriptor.create(attribute).titleOverride(title).pojoAttr(attribute).searchable(isSearchable));
        return this;
    }

    public BeanTableBuilder column(String attribute, String title, IColumnViewFunction view) {
    	addColumn(ColumnDescriptor.create(attribute).titleOverride(title).pojoAttr(attribute).view(view));
        return this;
    }

    public BeanTableBuilder column(String attribute, String title, IColumnViewFunction view, boolean isSearchable) {
    	 addColumn(ColumnDescriptor.create(attribute).titleOverride(title).pojoAttr(attribute).view(view).searchable(isSearchable));
        return this;
    }

    public BeanTableBuilder column(String attribute, String title, int width) {
    	addColumn(ColumnDescriptor.create(attribute).titleOverride(title).width(width).pojoAttr(attribute));
        return this;
    }

    public BeanTableBuilder column(String attribute, String title, int width, boolean isSearchable) {
    	 addColumn(ColumnDescriptor.create(attribute).titleOverride(title).width(width).pojoAttr(attribute).searchable(isSearchable));
        return this;
    }

    public BeanTableBuilder column(String attribute, String title, IColumnViewFunction view, int width) {
    	 addColumn(ColumnDescriptor.create(attribute).titleOverride(title).pojoAttr(attribute).width(width).view(view));
        return this;
    }

    public BeanTableBuilder addEntityBasedContextMenu(String columnToOid) {
        contextMenuColOid = columnToOid;
        return this;
    }

    public BeanTableBuilder addEntityBasedContextMenu(String columnToOid, String injectedAttribute, String injectedKeyValue) {
        contextMenuColOid = columnToOid;
        contextMenuInject = Tuples.t(injectedAttribute, injectedKeyValue);
        return this;
    }

    /**
     * Injects the entity type under the fixed attribute name "EntityType".
     */
    public BeanTableBuilder addEntityBasedContextMenu(String columnKeyToOid, String entityType) {
        contextMenuColOid = columnKeyToOid;
        contextMenuInject = Tuples.t("EntityType", entityType);
        return this;
    }

    /**
     * Does nothing before the first build.
     */
    public void refreshColumns() {
        if (reference != null) {
            reference.refreshColumns();
        }
    }

    public void refreshColumns(List<ColumnDescriptor> columns) {
        if (reference != null) {
            reference.setColumns(columns);
            reference.refreshColumns();
        }
    }

    public BeanTableSorter<?> getDefaultSortHandler() {
        if (reference != null) {
            return reference.getSortHandler();
        }
        return null;
    }

    public PopupController getPopupController() {
        if (reference != null) {
            return reference.getPopupController();
        }
        return null;
    }

    /**
     * Either updates the existing table or creates and fully configures a new one, then returns
     * the table's component.
     */
    @Override
    public <T extends UIComponent> T build() {
        if (reference != null) {
            // apply changes
            if (modelEL != null) {
                reference.setModelEL(modelEL);
            } else {
                reference.setModel(model);
            }
            reference.setSortProvider(sortProvider, sortProviderId);
        } else {
            reference = new BeanSimpleTable(id);
            reference.setSortProvider(sortProvider, sortProviderId);
            reference.setDefaultSortColumn(defaultSortColumn);
            // Marks the first row for selection before the model is set.
            if (selectFirstRow) {
                reference.getSelectionManager().selectFirstRow();
            }
            reference.setDescending(descending);
            reference.setMultiSelection(multiSelection);
            reference.setShrinktoSize(shrinkToSize);
            // Copies the common settings from AbstractTableBuilder, including columns and
            // pagination, before the model is attached.
            passthru(reference);
            if (modelEL != null) {
                reference.setModelEL(modelEL);
            } else {
                reference.setModel(model);
            }
            // The entity context menu is added only when an id column was given; the injected pair
            // may still be null.
            if (contextMenuColOid != null) {
                reference.setSupportEntityContextMenu(contextMenuColOid, contextMenuInject);
            }
            // Tooltips are added only when a data source was given through addTooltip.
            if (ttSource != null) {
                reference.addTooltip(ttSource, tooltip);
            }
        }
        return (T) reference.getComponent();
    }

    @Override
    public TableSelectionManager selectionManager() {
        if (reference != null) {
            return reference.getSelectionManager();
        }
        return null;
    }
}
