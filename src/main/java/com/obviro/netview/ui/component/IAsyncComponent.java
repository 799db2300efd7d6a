package com.obviro.netview.ui.component;

import javax.faces.component.UIComponent;

/**
 * Component that contains a data model that can be asynchronously loaded
 * 
 * 
 */
public interface IAsyncComponent<C extends UIComponent> extends ICustomComponent<C>
{

    /**
     * Populate the data model asynchronously
     */
    public void initDataModel();

    /***
     * Determine whether the component data model is loading
     * 
     * @return Loading message to display. '@return null' if the component data
     *         model is not loading
     */
    public String getLoadingText();

}
