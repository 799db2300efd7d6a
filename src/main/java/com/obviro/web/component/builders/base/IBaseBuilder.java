package com.obviro.web.component.builders.base;

import javax.faces.component.UIComponent;

/**
 * Builds and returns a component typed by the caller.
 */
public abstract interface IBaseBuilder {
	public abstract <T extends UIComponent> T build();
}
