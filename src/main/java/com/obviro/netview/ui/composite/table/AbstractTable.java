/*
 * Holds the shared state for data tables: column descriptors, data model, pagination, skin,
 * sorting and listener slots. Subclasses supply the context menu and popup controller. getSkinImpl
 * builds the skin lazily from skinType and initializes it from the entity type, the sortable flag,
 * whether actionsId is set, and wrapColumns. setSkinType drops the cached skin so that the next
 * getSkinImpl call rebuilds it. Row-selection and refresh listeners are single slots that are
 * replaced, not accumulated.
 */
package com.obviro.netview.ui.composite.table;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.core.domain.IEntityTableDefs;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.ui.component.pagination.PaginatorType;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.netview.ui.composite.table.skins.ITableSkin;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.ifw.menupopup.MenuPopup;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.model.ListDataModel;

public abstract class AbstractTable<T> implements IEntityTableDefs, IController {
	protected BeanInfo entityType;
	protected ColumnFunctions cFunctions;
	protected ITableSkin skinImpl;
	protected List<ColumnDescriptor> columns;
	@SuppressWarnings("rawtypes")
	protected ListDataModel dataModel;
	protected RowSelectionListener rowSelectionListener;
	protected String actionsId;
	// there are paginator types and size (pages or number of rows to display)
	protected Tuples.T2<PaginatorType, Integer> pagination;
	protected boolean isBeanModel;
	/**
	 * Set by setColumns; nothing in this class clears it.
	 */
	protected boolean isRefresh;
	protected boolean isSortable = true;
	public boolean wrapColumns; // by default, columns will not wrap.
	// the paginator size.
	public int defaultPaginatorPages = 4;
	SkinType skinType = SkinType.DEFAULT;
	TableRefreshListener refreshListener;
	protected String tableClass;
	protected List<ValueExpressionHolder> expressions;
	protected UIComponent popupForm;
	protected RowSelectorOptions selectorOptions;

	/**
	 * Replaces any earlier value rather than joining to it.
	 */
	public void appendTableClass(String tableClass) {
		this.tableClass = tableClass;
	}
	public void setRowSelectorOptions(RowSelectorOptions selectorOptions) {
		this.selectorOptions = selectorOptions;
	}
	
	public void setExpressions(List<ValueExpressionHolder> expressions) {
		this.expressions = expressions;
	}
    
	
	public void setPopupForm(UIComponent popupForm) {
		this.popupForm = popupForm;
	}
	
	
	
	public abstract MenuPopup getContextMenu();
	
	public abstract PopupController getPopupController();

	public void setPagination(PaginatorType type, int displayRows) {
		// The int is boxed into the tuple's Integer slot.
		pagination = Tuples.t(type, displayRows);
	}

	public void setPagination(Tuples.T2<PaginatorType, Integer> _p) {
		pagination = _p;
	}

	public void setColumns(List<ColumnDescriptor> columns) {
		this.columns = columns;
		// Marks the table for rebuilding because the column set has changed.
		isRefresh = true;
	}

	public void setSkinType(SkinType type) {
		// Dropping the cached skin forces the next getSkinImpl call to create and initialize one
		// of the new type.
		skinType = type;
		if (skinImpl != null) {
			skinImpl = null;
		}
	}

	public void setSortable(boolean isSortable) {
		this.isSortable = isSortable;
	}

	/**
	 * Initialization reads entityType, isSortable, actionsId and wrapColumns only on creation.
	 * Changing them afterwards has no effect until setSkinType clears the cache.
	 */
	public ITableSkin getSkinImpl() {
		if (skinImpl == null) {
			skinImpl = skinType.getSkinImpl();
			skinImpl.initialize(entityType, isSortable, actionsId != null, wrapColumns);
		}
		return skinImpl;
	}

	/**
	 * Also sets the isBeanModel field and builds the ColumnFunctions for this type. A null type
	 * would still set the flag.
	 */
	protected void setEntityType(BeanInfo entityType) {
		this.entityType = entityType;
		isBeanModel = true;
		cFunctions = new ColumnFunctions(entityType);
	}

	public boolean isBeanModel() {
		// Answers from entityType rather than from the isBeanModel field.
		return entityType != null;
	}

	public void addListener(RowSelectionListener listener) {
		// Replaces any earlier listener; only one row-selection listener is kept.
		rowSelectionListener = listener;
	}

	public void addRefreshListener(TableRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Package-level access lets BeanSimpleTable and its adapter call refreshDataModel only when a
	 * listener exists.
	 */
	boolean hasRefreshListener() {
		return refreshListener != null;
	}

	TableRefreshListener getRefreshListener() {
		return (refreshListener);
	}

}
