/*
 * Request-scoped controller nvPDetail for the detail variant of a registered view portlet,
 * reporting isSummary as false and its own controller id to the base class.
 */
package com.obviro.netview.controllers;

import com.obviro.netview.controllers.support.ARegisteredViewPortlet;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;

@Controller(name="nvPDetail", scope=Scope.REQUEST, startup=false)
public class NVPortletDetail extends ARegisteredViewPortlet {

    @Override
    protected boolean isSummary() {
        return false;
    }

    @Override
    protected String getControllerId() {
        return "nvPDetail";
    }
}
