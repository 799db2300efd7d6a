/*
 * Builds the context menu for "RTCPSession" entities. The constructor binds the message category,
 * entity name and bundle, and maps the module key "sessionMenuAction" to SessionActionImpl.
 * locate() then returns a new list holding one item that fires the "showDomains" action through
 * that module.
 */
package com.obviro.netview.registry.et.RTCPSession;

import com.obviro.netview.app.rtcp.SessionActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class SessionMenuLocator extends AbstractMenuLocator {

	static final String MSG_CAT = "menu.sessions";

	public SessionMenuLocator() {
		super(MSG_CAT, "RTCPSession", "localization.rtcp_messages");
		// The module key here must match the one passed to MenuItem.create in locate(), or the
		// item has no handler class.
		addModule("sessionMenuAction", SessionActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {

		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
		
		// The single item is granted by read permission on "RTCP:ConfigureDomains".
		Perm[] perms = { Perm.READ("RTCP:ConfigureDomains") };
		// The item label comes from message key 1 and the icon from key 103, and the action id
		// doubles as the item id.
		items.add(MenuItem.create(DOMAINS_ACTION_ID, "sessionMenuAction", msg(1))
				.priority(1).icon(msg(103)).grant(perms).action(DOMAINS_ACTION_ID));
		return items;

	}

	public static final String DOMAINS_ACTION_ID = "showDomains";

}
