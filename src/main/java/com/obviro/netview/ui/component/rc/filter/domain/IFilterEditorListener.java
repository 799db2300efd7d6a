/*
 * Callback for a filter editor: filterSaved carries an event, while filterCancelled takes no
 * argument.
 */
package com.obviro.netview.ui.component.rc.filter.domain;

import com.obviro.netview.ui.component.rc.filter.event.FilterEditorEvent;

public interface IFilterEditorListener {

	public void filterSaved(FilterEditorEvent evt);

	public void filterCancelled();

}
