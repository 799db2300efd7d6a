/*
 * Builds the NFV menu descriptors, each bound to NfvActionImpl through its factory id. Each item
 * names an action method and an NfvActionImpl boolean property that decides whether it renders,
 * plus label, icon and priority. The constructor passes the message category, entity type and
 * localization bundle to the base class and registers the action class as a module. A shared
 * instance is created when the class loads and returned by `getInstance`.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuCommonType;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets NFV Menu Registry entries
 *
 */
public class NfvMenuLocator extends AbstractMenuLocator {
	public static final String MSG_CAT = "menu.nfv.action";
	
	public static final String DETAILS_ACTION_ID = "nfvDetails";
		
	public static final String NEW_ACTION_ID = "newNfvId";
	
	public static final String DEPLOY_ACTION_ID = "deployNfvId";
	
	public static final String DEPLOY_LINKS_ACTION_ID = "deployNfrLinksId";
	
	public static final String CUSTOM_DEPLOY_ACTION_ID = "custdeployNfvId";
	
	public static final String CUSTOM_DELETE_ACTION_ID = "custdeleteNfvId";
	
	public static final String VIM_RESYNC_ACTION_ID = "vimResyncNfvId";
	
	public static final String UNDEPLOY_ACTION_ID = "undeployNfvId";

	public static final String DEL_ACTION_ID = "delNfvResource";
	
	public static final String EDIT_ID = "editNfvRes";
	
	public static final String AUDIT_ID = "nfvAudit";	
	
	/**
	 * Created once when the class loads and returned by `getInstance`.
	 */
	static final NfvMenuLocator instance = new NfvMenuLocator();

	public NfvMenuLocator() {
		super( MSG_CAT,"NFV-NetworkServiceDescriptor", "localization.nfv_messages");
		// Maps FACTORY_ID to NfvActionImpl, so every item created below with that id resolves its
		// render properties and actions on that class.
		this.addModule(NfvActionImpl.FACTORY_ID, NfvActionImpl.class);
	}
	
	public static NfvMenuLocator getInstance() {
		return instance;
	}

	/**
	 * Builds a new list on each call. The priorities are: new -10, edit -1, resync 2, both deletes
	 * 199, audit 200.
	 */
	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<>();
		
		// ==================/FILE MENU==========================================//	
				items.add(MenuItem.create(uniqueId(NEW_ACTION_ID),NfvActionImpl.FACTORY_ID, msg(4))
						.icon(msg(104))
						.renderMethodResultsTrue("createEnabled").actionNew("onNew").priority(-10));
						
				items.add(MenuItem.create(uniqueId(EDIT_ID),NfvActionImpl.FACTORY_ID, msg(5)).priority(-1)
						.icon(msg(105))
						.renderMethodResultsTrue("editEnabled")
						.actionEdit("onEdit"));
			
			// Besides vimResyncEnabled being true, the resync item is granted only with execute
			// permission on NFV:VimCapacity.
			items.add(MenuItem.create(uniqueId(VIM_RESYNC_ACTION_ID),NfvActionImpl.FACTORY_ID, msg(21)).priority(2)
					.icon(msg(121))
					.renderMethodResultsTrue("vimResyncEnabled")
					.actionEdit("vimResync").grant(Perm.EXECUTE("NFV:VimCapacity")));
			
				// The plain and custom delete items share label, icon, priority and restricted
				// confirmation dialog; deleteEnabled and customDeleteEnabled decide which of them
				// render.
				items.add(MenuItem.create(uniqueId(DEL_ACTION_ID),NfvActionImpl.FACTORY_ID, MenuCommonType.DELETE.label()).lower().icon(MenuCommonType.DELETE.icon())
						.renderMethodResultsTrue("deleteEnabled").priority(199)
						.actionConfirm("onDelete", AlertType.RESTRICTED,msg("delete.confirm"), MessageFactory.get("button.delete",1), MessageFactory.get("button.cancel",1)));
				
				items.add(MenuItem.create(uniqueId(CUSTOM_DELETE_ACTION_ID),NfvActionImpl.FACTORY_ID, MenuCommonType.DELETE.label()).lower().icon(MenuCommonType.DELETE.icon())
						.renderMethodResultsTrue("customDeleteEnabled").priority(199)
						.actionConfirm("onCustomDelete", AlertType.RESTRICTED,msg("delete.confirm"), MessageFactory.get("button.delete",1), MessageFactory.get("button.cancel",1)));
						
		// The audit item is the default descriptor for AUDIT_ID, with no render property set here.
		items.add(MenuItem.createDefault(AUDIT_ID).lower().actionAudit().priority(200));
		return items;
	}
}
