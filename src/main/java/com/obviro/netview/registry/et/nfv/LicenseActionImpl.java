/*
 * Menu action module for license records, registered by LicenseRecordMenuLocator under the same
 * string as FACTORY_ID. It is Serializable and is typed as a listener for topic messages.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.nfv.INfvTaskDataService;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;

public class LicenseActionImpl extends BaseMenuActionImpl implements Serializable,IMessageListener<Topic>{
    
    /**
     * Kept fixed so that serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = -2654543515260306874L;
    
    public static final String FACTORY_ID ="nfvLicenseRecordMenuAction";
    public static final String MSG_CATEGORY = "nfv.action";
    /**
     * Loaded once per instance by the NFV-NetworkServiceDescriptor key, which NFVLoader binds to
     * the localization.nfv_messages bundle.
     */
    IMessages msg = MessageFactory.loadByType("NFV-NetworkServiceDescriptor");
    INfvTaskDataService nfvService;
    IDSIService dsiService;

	@Override
	public void onMessage(Message message) {
	}

}
