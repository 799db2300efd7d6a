package com.obviro.netflow.api.model;

import java.io.Serializable;

/**
 * The screen settings saved with a traffic view.
 */
public class TAGUIConfigDTO implements Serializable {
    /**
     * Has no fields, so every instance serializes alike.
     */
    private static final long serialVersionUID = 1L;
}
