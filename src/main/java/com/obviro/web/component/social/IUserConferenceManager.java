package com.obviro.web.component.social;

import javax.faces.component.UIComponent;

/**
 * Easy joining of conferences
 * 
 */
public interface IUserConferenceManager<C extends UIComponent> extends IMessageManager<C> {

	/**
	 * Click on a certain conference that user can join
	 * 
	 * @param conferenceId
	 */
	public boolean joinAction(long conferenceId);

}
