/*
 * Contract for any builder that yields a JSF component, with the result type inferred at the call
 * site.
 */
package com.obviro.web.component.builders.base;

import javax.faces.component.UIComponent;

public interface IBaseBuilder {
	public <T extends UIComponent> T build();
}
