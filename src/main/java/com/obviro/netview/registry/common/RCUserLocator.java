/*
 * Returns the screen names of the users in the current instance's domain. If that lookup throws
 * anything, it falls back to the ad hoc database's user list. If both sources throw, it returns
 * null, so callers must check for null as well as for an empty list.
 */
package com.obviro.netview.registry.common;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nvcore.registry.locator.Locator;
import com.obviro.nvsi.core.IAdhocDB;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Provides the list of RC users.
 *
 */
public class RCUserLocator  implements Locator<List<String>>
{
	@Override
	public List<String> locate() {
		
		try
		{
	        IAuthProvider provider = Factory.getInstance(IAuthProvider.class);
	        List<IAuthPortletUser> users = provider.getUsersForDomain(NVContext.getCurrent().getInstanceId());
	        List<String> names = Lists.newArrayList();
	        // Names keep the order of the provider's user list; a null list or a null user throws
	        // and sends control to the fallback.
	        for (IAuthPortletUser pu : users)
	        	names.add(pu.getScreenName());
	        return names;
			
		}
		catch(Throwable e)
		{
	        // Catching Throwable means any failure in the first source, including errors from a
	        // missing binding, falls through to the database source.
	        try
			{
	        	IAdhocDB dbService = ServiceFactory.get(IAdhocDB.class);
	        	return dbService.getRCUserList();
			}
			catch(Throwable e1)
			{
				// neither source is available; fall through to null
			}
		}
		
		return null;
    }

}
