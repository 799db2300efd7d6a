/*
 * Supplies the selection, entity type and refresh that DataSourceDelegate forwards to.
 */
package com.obviro.netview.common;

import com.obviro.transport.beans.BeanEntity;

import java.util.List;

public interface IDataSourceDelegateProvider {

	public void refresh();
	
	public List<BeanEntity> getCurrentSelection_2();
	
	public String getDelegatedEntityType();
}
