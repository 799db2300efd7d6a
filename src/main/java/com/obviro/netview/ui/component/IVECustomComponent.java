/*
 * Declares two generic lookups by ID, property name and type, one of which also takes a root
 * object.
 */
package com.obviro.netview.ui.component;

public interface IVECustomComponent<T>
{

    T ve(String cid, String propName, Class<?> type);

    T ve(String cid, Object root, String propName, Class<?> type);

}
