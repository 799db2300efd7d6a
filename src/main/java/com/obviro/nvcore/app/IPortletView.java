package com.obviro.nvcore.app;

import com.obviro.nvcore.config.portlet.PreferenceHook;

import javax.faces.component.UIComponent;

/**
 * A portlet screen: initialized with the EL name it is reachable under, then given its data, then
 * asked for its view.
 */
public interface IPortletView {

    /**
     * Called first, with the EL name the view is reachable under; initDataModel and getView come
     * after it.
     */
    void initialize(String controllerId) throws Exception;

    void initDataModel();

    UIComponent getView();

    boolean supportsMultiDomain();

    PreferenceHook getPreferences();

    boolean isAsyncPreferred();
}
