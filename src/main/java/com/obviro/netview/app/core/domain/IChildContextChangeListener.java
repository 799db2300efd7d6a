/*
 * Callback that receives the new web context when a child context changes.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.nvsi.inventory.context.IWebContext;

public interface IChildContextChangeListener {

	void contextChanged(IWebContext context);
}
