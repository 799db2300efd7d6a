/*
 * Declares a request-scoped controller registered as nvPSummary that overrides two protected
 * methods of its base class, marking itself a summary view and giving its controller id.
 */
package com.obviro.netview.controllers;

import com.obviro.netview.controllers.support.ARegisteredViewPortlet;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;

/**
 * Registered view portlet showing the summary view.
 *
 */
@Controller(name="nvPSummary", scope=Scope.REQUEST, startup=false)
public class NVPortletSummary extends ARegisteredViewPortlet{
	
	@Override
	protected boolean isSummary(){
		return true;
	}
	
	@Override
	protected String getControllerId() {
		return "nvPSummary";
	}

}
