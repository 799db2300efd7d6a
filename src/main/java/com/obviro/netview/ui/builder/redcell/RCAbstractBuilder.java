package com.obviro.netview.ui.builder.redcell;

/**
 * Red Cell base class for supporting fluent interface.
 */
public abstract class RCAbstractBuilder<T> implements IRCBuilder {

}
