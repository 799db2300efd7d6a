/*
 * Looks up display text for a key in the component resource bundle, and falls back to the key
 * itself when the lookup fails.
 */
package com.obviro.netview.ui.component;

import java.util.ResourceBundle;

/**
 * Utility class for custom component props files
 *
 */
public class CompProps
{

    public final static String COMPONENT_PROPS = "com.obviro.netview.ui.component.props.component";

    public static String get(String key)
    {

        if (key == null)
            return null;

        try
        {
            ResourceBundle messages = ResourceBundle.getBundle(COMPONENT_PROPS);
            return messages.getString(key);
        }
        catch (Exception e)
        {
            // A missing bundle or a missing key returns the key unchanged, and a null key returns
            // null.
            return key;
        }
    }
}
