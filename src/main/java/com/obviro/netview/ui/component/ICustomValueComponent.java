package com.obviro.netview.ui.component;

import javax.faces.component.UIComponent;

/**
 * Interface that contains functionality for components that wrap native input
 * components
 * 
 * 
 * @param <T>
 *            type of the component value
 * @param <C>
 *            type of the wrapper component
 */
public interface ICustomValueComponent<T, C extends UIComponent> extends ICustomComponent<C>
{

    /**
     * Returns true if the component has a valid input
     * 
     * @param displayError
     *            add formatted faces message for invalid input
     */
    public boolean isValid(boolean displayError);

    /**
     * Get the 'properly' formatted input value of the wrapping component. Only
     * return valid value if the component data model supports the input value.
     * E.g. if the input has not been accepted, it will not be supported.
     */
    public T getValue();

}
