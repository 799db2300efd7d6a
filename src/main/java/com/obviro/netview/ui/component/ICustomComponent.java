package com.obviro.netview.ui.component;

import javax.faces.component.UIComponent;

/**
 * Interface that contains functionality for components that wrap native input
 * components
 * 
 * 
 * @param <C>
 */
public interface ICustomComponent<C extends UIComponent>
{

    /**
     * Get the native component
     */
    public C getComponent();

}
