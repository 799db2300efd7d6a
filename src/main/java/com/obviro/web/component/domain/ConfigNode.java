/*
 * Declares getNode(), which returns a string, and the constant DEFAULT_INNER.
 */
package com.obviro.web.component.domain;

public interface ConfigNode {
	public String DEFAULT_INNER = "default"; //$NON-NLS-1$

	public String getNode();

}
