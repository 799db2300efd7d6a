/*
 * Base for tutorial setup pages: initialize loads the tutorial message bundle, and the defaults
 * repeat the title as the description, give no icon and no component, and have apply and
 * isConfigured return false.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.msg.IMessages;

import javax.faces.component.UIComponent;

public abstract class TutorialSetupTask  implements SetupTaskPage<UIComponent> {

	private IMessages msg;
		
	@Override
	public void initialize(String accessor) {
		msg = MessageFactory.loadByType("TutorialPortlet");		
	}

	@Override
	public String getDescription() {
		return getTitle();
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public boolean apply() {		
		return false;
	}

	@Override
	public boolean isConfigured() {
		return false;
	}

	@Override
	public UIComponent getComponent() {
		return null;
	}
	
	/**
	 * Returns null until initialize has loaded the bundle.
	 */
	public IMessages getMessage() {
		return msg;
	}
}
