/*
 * Allows the service details tab only for users who hold EXECUTE permission on
 * "SC:ServiceManager", whatever tab, entity type or entity is passed in.
 */
package com.obviro.netview.app.service;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.component.details.IDetailsTabPermChecker;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.synergy.dm.equip.details.model.DetailsTab;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

public class ServiceDetailsViewPermChecker implements IDetailsTabPermChecker {
	public final static String PERMKEY = "serviceDetailsPermKey";

	public ServiceDetailsViewPermChecker() {
		super();
	}

	@Override
	public boolean isAuthorizedForUser(DetailsTab tab,
			BeanInfo entityType, BeanEntity entity) {
		// The permission check is the only input to the decision, so the same user gets the same
		// answer for every service entity.
		if (PermissionManager
				.hasPermission("SC:ServiceManager", FunctionalPerm.Permission.EXECUTE)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;

	}

}
