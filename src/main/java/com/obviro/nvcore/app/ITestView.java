package com.obviro.nvcore.app;

import javax.faces.component.UIComponent;

/**
 * A demo view of the Test Suite; the class carries {@code @Test(name = ...)}.
 */
public interface ITestView {

    /**
     * Text shown for the demo in the Test Suite.
     */
    String getDescription();

    UIComponent getView();
}
