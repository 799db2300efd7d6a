package com.obviro.netview.ui.composite.table.listeners;

import com.obviro.netview.ui.composite.table.domain.RowSelectionTracker;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.ext.RowSelectorEvent;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * A selection snapshot handed to RowSelectionListener; selection is null when nothing is selected,
 * while tracker may be null when selection is not tracked.
 */
public class SelectionEvent {
	List<Integer> selection;
	RowSelectionTracker<?> tracker;
	
	public SelectionEvent(RowSelectorEvent source, RowSelectionTracker<?> tracker) {
		this.tracker = tracker;
		// A negative row means the event deselected; otherwise the selection is copied from the
		// tracker's keys, or holds the event's row when selection is not tracked.
		if (source.getRow() > -1) {
			if (tracker != null) {
				selection = Lists.newArrayList(tracker.keySet());
			} else {
				selection = Lists.newArrayList(source.getRow());
			}
		} else {
			selection = null;
		}
	}

	/**
	 * Single-row selection with no copy from the tracker; the tracker is kept only for
	 * getCurrentSelection.
	 */
	public SelectionEvent(int selectedRow, RowSelectionTracker<?> tracker) {
		this.tracker = tracker;
		this.selection = Lists.newArrayList(selectedRow);
	}

	/** 
	 * Checks if is row selected.
	 * 
	 * @return true, if is row selected
	 */
	public boolean isRowSelected() {
		return CollectionUtils.isNotEmpty(selection);
	}

	/**
	 * Checks for selected multiple.
	 *
	 * @return true, if is multiple selection
	 */
	public boolean isMultipleSelection() {
		return (selection != null && selection.size() > 1);
	}

	/**
	 * Gets the selected row.
	 * 
	 * @return the selected row
	 */
	public int getSelectedRow() {
		if (isRowSelected()) {
			// An empty tracker overrides the stored selection, so a row built by the int
			// constructor still reads as -1 once the tracker is cleared.
			if (tracker != null && tracker.size() == 0) {
				return -1;
			} else {
				return selection.get(0);
			}
		} else {
			return -1;
		}
	}

	/**
	 * Gets the selected rows.
	 * 
	 * @return the selected rows
	 */
	public List<Integer> getSelectedRows() {
		return selection;
	}

	/** 
	 * Indicates if selection is tracked. 
	 * 
	 * @return true, if is selection tracked
	 */
	public boolean isSelectionTracked() {
		return (tracker != null);
	}

	/** 
	 * Gets the current selection. 
	 * 
	 * @return the current selection
	 */
	public <T> List<T> getCurrentSelection() {
		return tracker != null ? (List<T>) tracker.getCurrentSelection() : null;
	}
}
