/*
 * Holds a list of table record groups that the constructor creates empty. getModel returns that
 * same list, so callers fill it directly.
 */
package com.obviro.web.component.ifw.ext;

import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.google.common.collect.Lists;

import java.util.List;

public class TableGroupManager {

	List<TableRecordGroup<?>> dataModel;

	private boolean isInit;

	public TableGroupManager() {
		init();
	}

	private void init() {
		// The flag lets init run only once per instance, and after that dataModel is never null.
		if (isInit)
			return;
		isInit = true;
		if (dataModel != null)
			dataModel.clear();
		else
			dataModel = Lists.newArrayList();
	}

	public List<TableRecordGroup<?>> getModel() {
		return dataModel;
	}
}
