/*
 * Resolves an oid to its bean summary by looking it up in the summary map held by the NVManager
 * singleton.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.controllers.NVManager;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.beans.IBeanSummaryResolver;

public class BeanSummaryResolver implements IBeanSummaryResolver {

	@Override
	public BeanSummary resolveSummary(String oid) {
		return NVManager.getInstance().getSummary().get(oid);
	}

}
