/*
 * Builds the context menu for the authentication entity with new, open, delete and audit items.
 * Every item routes to the module the constructor registers as "authMenuAction", so that
 * registration must come first. Each item is granted by a different permission on one function
 * point. Loader in this package creates an instance and registers it under RC-Authentication.
 */
package com.obviro.netview.registry.et.RC_Authentication;

import com.obviro.netview.app.auth.AuthActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class AuthMenuLocator extends AbstractMenuLocator {
	/**
	 * Message category handed to the superclass with the entity key and bundle name, which match
	 * what Loader registers for RC-Authentication.
	 */
	private static final String MSG_CAT = "menu.auth";
	
	public static final String NEW_ACTION_ID 	= "AuthNew";
	public static final String OPEN_ACTION_ID 	= "AuthOpen";
	public static final String DELETE_ACTION_ID = "AuthDelete";
	public static final String AUTH_ACTION_ID	= "AuthAudit";
	
	/**
	 * Loader links this same string to RC-Authentication through PermissionManager.
	 */
	private static final String FUNCP_NAME		= "RCCore:ConfigureAuthentication";
	
	public AuthMenuLocator() {
		super(MSG_CAT, "RC-Authentication", "localization.auth_messages");
		
		// Every MenuItem.create call in locate names this alias, so a rename here must be made
		// there too.
		this.addModule("authMenuAction", AuthActionImpl.class);
	}
	
	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
		// Labels and icons use paired message indices, label n and icon 100 + n: new uses 0 and
		// 100, open 1 and 101.
		items.add(MenuItem.create(NEW_ACTION_ID, "authMenuAction", this.msg(0)).grant(Perm.ADD(FUNCP_NAME)).icon(this.msg(100))
				.actionNew("newAuth").priority(-3));
		// Open uses renderOnlySingleSelect, while delete and audit use renderOnSelect.
		items.add(MenuItem.create(OPEN_ACTION_ID, "authMenuAction", this.msg(1)).grant(Perm.WRITE(FUNCP_NAME)).icon(this.msg(101))
				.renderOnlySingleSelect().actionEdit("openAuth").priority(-2));
		// Delete calls lower() where the other items set a priority number.
		items.add(MenuItem.create(DELETE_ACTION_ID, "authMenuAction", this.msg(2)).grant(Perm.DELETE(FUNCP_NAME)).icon(this.msg(102))
				.renderOnSelect().actionDelete("deleteAuth").lower());
		items.add(MenuItem.create(AUTH_ACTION_ID, "authMenuAction", this.msg(3)).grant(Perm.READ(FUNCP_NAME)).icon(this.msg(103))
				.renderOnSelect().action("auditAuth").priority(2));
		return items;
	}

}
