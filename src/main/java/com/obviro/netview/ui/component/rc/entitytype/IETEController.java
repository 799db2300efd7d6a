/*
 * Lets the attribute editor tell the panel that owns it that an attribute changed or was removed.
 */
package com.obviro.netview.ui.component.rc.entitytype;

public interface IETEController {

    void attributeChanged();

    void attributeRemoved();
}
