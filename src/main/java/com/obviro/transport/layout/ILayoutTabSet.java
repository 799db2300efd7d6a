package com.obviro.transport.layout;

import java.util.List;

/**
 * Tabs shown one at a time.
 */
public interface ILayoutTabSet extends ILayoutContainer {

    /**
     * Each tab lists its own attributes, either flat or split into columns.
     */
    List<ILayoutTab> getTabs();

    /**
     * True when switching tabs does not validate the tab that is left.
     */
    boolean isBypassValidationOnChange();
}
