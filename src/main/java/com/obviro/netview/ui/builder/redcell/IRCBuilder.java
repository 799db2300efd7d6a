package com.obviro.netview.ui.builder.redcell;

import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.web.component.builders.base.IBaseBuilder;

/**
 * The IRCBuilder interface.
 */
public interface IRCBuilder extends IBaseBuilder {
	
	/**
	 * Builds the container - not the embedded component.
	 *
	 * @param <T> the generic type
	 * @return the t
	 */
	<T extends ICustomComponent<?>> T container();

}
