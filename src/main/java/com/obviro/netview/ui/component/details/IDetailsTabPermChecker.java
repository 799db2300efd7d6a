package com.obviro.netview.ui.component.details;

import com.obviro.synergy.dm.equip.details.model.DetailsTab;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

/**
 * This interface is to be implemented by classes that wish to perform perm checks for the 
 * details tabs.
 *
 */
public interface IDetailsTabPermChecker {

	/**
	 * Returns whether the current user may see the given details tab for this selection.
	 */
	public boolean isAuthorizedForUser(DetailsTab tab, BeanInfo beanInfo, BeanEntity selection);
}
