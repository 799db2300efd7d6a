/*
 * Declares the context menu for file server entries: six items, each tied to one action id, a
 * message label, an icon and a method name. Apart from Test, each item also names a render-check
 * method (the show* names). Most items resolve through the "fileserverMenuAction" module, which
 * the constructor binds to FileServerActionImpl. The Loader in this package registers an instance
 * under "FX_FileServer".
 */
package com.obviro.netview.registry.et.FX_FileServer;

import com.obviro.netview.app.fileserver.FileServerActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class FileServerMenuLocator extends AbstractMenuLocator {

	/**
	 * Category handed to the superclass. It has package access, unlike the dashboard locator's
	 * private copy.
	 */
	static final String MSG_CAT = "menu.fileserver";
	/**
	 * These ids identify the six items that locate creates, one id per item.
	 */
	public static final String EXEC_NEW_ACTION_ID = "New";
	public static final String EXEC_OPEN_ACTION_ID = "Open";
	public static final String EXEC_DELETE_ACTION_ID = "Delete";
	public static final String EXEC_ENABLE_ACTION_ID = "Enable";
	public static final String EXEC_DISABLE_ACTION_ID = "Disable";
	public static final String EXEC_TEST_ACTION_ID = "Test";

	public FileServerMenuLocator() {
		// The entity name and bundle name match the keys that Loader uses for its registrations,
		// so the labels fetched by msg come from that bundle.
		super(MSG_CAT, "FX_FileServer", "localization.fileserver_messages");
		// Each item passes this module name as its second argument. Without this binding those
		// items would have no action class.
		addModule("fileserverMenuAction", FileServerActionImpl.class);
	}

	/**
	 * Builds a new list on every call. Labels use msg(1)-msg(6) and icons msg(101)-msg(106) in
	 * matching order. New and Open sort first with priorities -3 and -2, and Delete is placed with
	 * lower(). Enable, Disable and Test follow with priorities 1 to 3.
	 */
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

		// Add
		items.add(MenuItem.create(EXEC_NEW_ACTION_ID, "fileserverMenuAction", msg(1)).icon(msg(101)).priority(-3)
				.renderMethodResultsTrue("showNew").actionNew("newServer"));
		// Edit
		items.add(MenuItem.create(EXEC_OPEN_ACTION_ID, "fileserverMenuAction", msg(2)).icon(msg(102)).priority(-2)
				.renderMethodResultsTrue("showOpen").actionEdit("openServer"));
		// Delete
		items.add(MenuItem.create(EXEC_DELETE_ACTION_ID, "fileserverMenuAction", msg(3)).icon(msg(103)).lower()
				.renderMethodResultsTrue("showDelete").actionDelete("deleteServer"));
		// Enable
		items.add(MenuItem.create(EXEC_ENABLE_ACTION_ID, "fileserverMenuAction", msg(4)).icon(msg(104)).priority(1)
				.renderMethodResultsTrue("showEnable").action("enableServer")
				.grant(new Perm[] { Perm.WRITE("FX:ConfigureFileServer") }));
		// Disable
		items.add(MenuItem.create(EXEC_DISABLE_ACTION_ID, "fileserverMenuAction", msg(5)).icon(msg(105)).priority(2)
				.renderMethodResultsTrue("showDisable").action("disableServer")
				.grant(new Perm[] { Perm.WRITE("FX:ConfigureFileServer") }));
		// Test
		items.add(MenuItem.create(EXEC_TEST_ACTION_ID, "fileserverMenuAction", msg(6)).icon(msg(106)).priority(3).renderOnlySingleSelect()
				.action("testServer"));
		// Only Enable and Disable carry a grant, WRITE on "FX:ConfigureFileServer". Test is
		// limited to single selection and has no render-check method.
		return items;
	}
}
