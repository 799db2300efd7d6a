package com.obviro.ddi.view.form;

import java.io.Serializable;

/**
 * A form description that the server sends and the client shows and fills in; T is the
 * presentation's own type.
 */
public abstract class AbstractPresentation<T extends AbstractPresentation<T>> implements Serializable {

    /**
     * Each subclass declares its own serial version as well.
     */
    private static final long serialVersionUID = 1L;
}
