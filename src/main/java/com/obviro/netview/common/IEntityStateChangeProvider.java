/*
 * Supplies the service, displayed data model and attributes that EntityStateChangeManager polls
 * and updates on each timer tick.
 */
package com.obviro.netview.common;

import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;

public interface IEntityStateChangeProvider {
	
	public List<String> getStateChangeAttributes();
	
	public List<BeanEntity> getCurrentDataModel();
	
	public IDSIService getService();

}
