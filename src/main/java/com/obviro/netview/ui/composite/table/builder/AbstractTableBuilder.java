/*
 * Fluent base for table builders: setters record table settings and return the builder cast to its
 * self type T. A subclass creates the concrete AbstractTable and calls passthru to copy every
 * recorded setting onto it. Columns and row-selector options are created lazily on first use.
 */
package com.obviro.netview.ui.composite.table.builder;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.ui.component.pagination.PaginatorType;
import com.obviro.netview.ui.composite.table.AbstractTable;
import com.obviro.netview.ui.composite.table.RowSelectorOptions;
import com.obviro.netview.ui.composite.table.domain.TableSelectionManager;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.builders.base.IComponentBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

/**
 * T must be the subclass itself, because every setter returns (T) this.
 */
public abstract class AbstractTableBuilder<T extends IComponentBuilder<T>> extends
        AbstractBuilder<T, UIComponent> {
    List<ColumnDescriptor> columns;
    /**
     * Holds the paginator type plus a number that means rows per page for paging and pixel height
     * for scrolling; paginated and scrollable overwrite each other, so the last call wins.
     */
    Tuples.T2<PaginatorType, Integer> pagination;
    RowSelectionListener rowSelectionListener;
    TableRefreshListener refreshListener;
    UIComponent popupForm;
    SkinType skin = SkinType.DEFAULT;
    String tableClass;
    protected String id;
    boolean sortable = true, wrapColumns;
    boolean shrinkToSize;
    boolean shrinkToExactSize;
    /**
     * Shared by toggleOnClick and clickListener, so either call creates the object and the other
     * fills in its own field.
     */
    RowSelectorOptions selectorOptions;
    /**
     * Null means "not set", and passthru then leaves the table's default page count in place.
     */
    Integer paginatorPages;

    protected AbstractTableBuilder(String id) {
        this.id = id;
    }

    public abstract TableSelectionManager selectionManager();

    public T wrapColumns(boolean wrap) {
        this.wrapColumns = wrap;
        return (T) this;
    }

    public T toggleOnClick(boolean toggleOnClick) {
        if (selectorOptions == null) {
            selectorOptions = new RowSelectorOptions();
        }
        this.selectorOptions.toggleOnClick = toggleOnClick;
        return (T) this;
    }

    public T clickListener(String listener) {
        if (selectorOptions == null) {
            selectorOptions = new RowSelectorOptions();
        }
        this.selectorOptions.clickListener = listener;
        return (T) this;
    }

    public T shrinkToSize(boolean shrinkToSize) {
        this.shrinkToSize = shrinkToSize;
        return (T) this;
    }

    public T shrinkToExactSize(boolean shrinkToExactSize) {
        this.shrinkToExactSize = shrinkToExactSize;
        return (T) this;
    }

    public T paginatorMaxPages(int maxPages) {
        this.paginatorPages = maxPages;
        return (T) this;
    }

    /**
     * Each call replaces the stored class rather than adding to it.
     */
    public T appendTableClass(String style) {
        this.tableClass = style;
        return (T) this;
    }

    protected void addColumn(ColumnDescriptor col) {
        if (columns == null) {
            columns = new ArrayList<ColumnDescriptor>();
        }
        columns.add(col);
    }

    public T popupForm(UIComponent popupForm) {
        this.popupForm = popupForm;
        return (T) this;
    }

    /**
     * Sets the view function on the first column whose attribute name matches; it does nothing if
     * columns are not yet added or none matches, so call it after the columns.
     */
    public T addColumnFunction(String attribute, IColumnViewFunction function) {
        if (columns != null) {
            for (ColumnDescriptor c : columns) {
                if (c.getAttrName().equals(attribute)) {
                    c.view(function);
                    break;
                }
            }
        }
        return (T) this;
    }

    public T rowSelectListener(RowSelectionListener listener) {
        this.rowSelectionListener = listener;
        return (T) this;
    }

    public T refreshListener(TableRefreshListener listener) {
        this.refreshListener = listener;
        return (T) this;
    }

    public T paginated(int displayRows) {
        return paginated(displayRows, Boolean.FALSE);
    }

    /**
     * isSeparated picks PAGING_CUSTOM instead of PAGING; e.g. paginated(25) stores (PAGING, 25).
     */
    public T paginated(int displayRows, boolean isSeparated) {
        this.pagination = Tuples.t(isSeparated ? PaginatorType.PAGING_CUSTOM : PaginatorType.PAGING,
                Integer.valueOf(displayRows));
        return (T) this;
    }

    public T scrollable(int scrollHeightPixels) {
        this.pagination = Tuples.t(PaginatorType.SCROLL, Integer.valueOf(scrollHeightPixels));
        return (T) this;
    }

    public T sort(boolean sortable) {
        this.sortable = sortable;
        return (T) this;
    }

    public T style(SkinType skin) {
        this.skin = skin;
        return (T) this;
    }

    /**
     * Copies every builder setting onto the table, including the value expressions collected by
     * AbstractBuilder.
     */
    protected void passthru(AbstractTable<?> table) {
        table.wrapColumns = wrapColumns;
        table.setPagination(pagination);
        table.setSkinType(skin);
        table.setPopupForm(popupForm);
        table.setSortable(sortable);
        table.setColumns(columns);
        table.addListener(rowSelectionListener);
        table.addRefreshListener(refreshListener);
        table.appendTableClass(tableClass);
        table.setExpressions(valueExpressions);
        table.setRowSelectorOptions(selectorOptions);
        if (paginatorPages != null) {
            table.defaultPaginatorPages = paginatorPages;
        }
    }
}
