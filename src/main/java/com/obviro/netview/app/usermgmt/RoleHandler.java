/*
 * Mirrors portal role creation, change and deletion onto groups of the same name on each system
 * domain that has a default address. A failure on one domain is printed and the remaining domains
 * are still processed.
 */
package com.obviro.netview.app.usermgmt;

import com.obviro.netview.service.ServicePool;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nva.portal.events.IRoleChangeListener;
import com.obviro.nvsi.inventory.usermgmt.IGroupService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class RoleHandler implements IRoleChangeListener {
	
	@Override
	public void onRoleDelete(final String roleName) {
		final List<ServerDomain> domains = AdapterFactory.getAuthProvider().getSystemDomains();
		if(CollectionUtils.isNotEmpty(domains)) {
			for(final ServerDomain sd : domains) {
				try {
					// Domains without a default address are skipped.
					if(sd.getDefaultAddress() != null) {
						ServicePool.get(sd.getDomainId(), IGroupService.class, 
								sd.getDefaultAddress()).deleteGroup(roleName);
					}
				} catch(final Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onRoleCreate(final String roleName, final String description) {
		final List<ServerDomain> domains = AdapterFactory.getAuthProvider().getSystemDomains();
		if(CollectionUtils.isNotEmpty(domains)) {
			for(final ServerDomain sd : domains) {
				try {
					if(sd.getDefaultAddress() != null) {
						final IGroupService service = ServicePool.get(sd.getDomainId(), IGroupService.class, 
										sd.getDefaultAddress());
						service.createOrUpdateGroup(roleName, description);
					}
				} catch(final Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onRoleChange(final String roleName, final String description) {
		// createOrUpdateGroup covers existing groups too, so a change is written exactly like a
		// creation.
		onRoleCreate(roleName, description);
	}
}
