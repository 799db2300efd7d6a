/*
 * Maps a custom field name to the EL expression its form input binds to.
 */
package com.obviro.netview.common.function;

public interface ICustomFieldELProvider {
    String getCustomFieldEL( String name );
}
