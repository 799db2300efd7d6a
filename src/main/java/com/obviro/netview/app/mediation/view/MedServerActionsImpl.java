/*
 * Menu action for mediation servers, looked up by the factory id medserverMenuAction. On top of
 * BaseMenuActionImpl it holds only a logger, a message category key and the MedServer message
 * bundle.
 */
package com.obviro.netview.app.mediation.view;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.msg.IMessages;

import java.io.Serializable;

public class MedServerActionsImpl extends BaseMenuActionImpl implements Serializable {

	private static final long serialVersionUID = -987884037441816826L;
	static Log LOG = Logger.getLogger(MedServerActionsImpl.class);
	public static final String FACTORY_ID = "medserverMenuAction";
	
	private static final String MSGCAT = "popup.medserver.title";
	@SuppressWarnings("unused")
	private IMessages msg = MessageFactory.loadByType("MedServer");


}
