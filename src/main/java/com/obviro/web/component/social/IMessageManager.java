package com.obviro.web.component.social;

import javax.faces.component.UIComponent;

/**
 * Supplies a component to the chat bar and is told when its panel opens or closes.
 */
public interface IMessageManager<C extends UIComponent> {

	/**
	 * Component to be controlled by the chat framework.
	 */
	public C getComponent();

	/**
	 * Manager will be notified when visible
	 * 
	 * @param visible
	 */
	public void notifyManagerVisible(boolean visible);

}
