package com.obviro.netview.registry.common;

import com.obviro.common.binder.IProvider;
import com.obviro.netview.controllers.NVManager;
import com.obviro.transport.beans.IBeanInfoResolver;

/**
 * Provides the NVManager as the injected BeanInfoResolver.
 */
public class BeanInfoProvider implements IProvider<IBeanInfoResolver> {

	/*
	 * (non-Javadoc)
	 * @see com.obviro.common.binder.IProvider#get()
	 */
	@Override
	public IBeanInfoResolver get () {
		// Every get returns the NVManager singleton, so all injections share one resolver.
		return NVManager.getInstance ();
	}

}
