/*
 * Callback through which a view receives the new web context.
 */
package com.obviro.netview.messaging.common;

import com.obviro.nvsi.inventory.context.IWebContext;

public interface IContextChangeListener {
	public void onContextChange(IWebContext context);	
}
