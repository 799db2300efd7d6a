/*
 * Registers the file server entity type at startup. It registers its message bundle, its context
 * menu, two column dependencies, its columns, its summary portlet and a permission mapping. The
 * class also serves as its own column source: registerColumns receives this object, and apply
 * supplies the column list.
 */
package com.obviro.netview.registry.et.FX_FileServer;

import com.obviro.netview.app.fileserver.FileServerSummaryPortlet;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

@RegistryImport
public class Loader implements IRegistryImporter, IColumnRegistrant {

	@Override
	public void register() {
		// Same bundle name that FileServerMenuLocator passes to its superclass.
		Registry.register(RegistryType.MESSAGE_BUNDLE, "FX_FileServer", "localization.fileserver_messages");
		Registry.register(RegistryType.CONTEXT_MENU, "FX_FileServer", new FileServerMenuLocator());
		// Enabled is also among the displayed columns. IsInternalFileServer is registered here
		// only and is not returned by apply.
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "FX_FileServer", "com.obviro.redcell.filexferapi.FileServer_Enabled");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "FX_FileServer", "com.obviro.redcell.filexferapi.FileServer_IsInternalFileServer");

		// Passing this makes apply the provider of the column list for "FX_FileServer".
		Registry.registerColumns("FX_FileServer", this);
		Registry.registerPortletSummary("FX_FileServer", FileServerSummaryPortlet.class);

		// This is the same permission that the Enable and Disable menu items grant with WRITE.
		PermissionManager.registerEntityToPerm("FX:ConfigureFileServer", "FX_FileServer");
	}

	@Override
	public List<ColumnDescriptor> apply(ViewContext from) {
		List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();

		imports.add(ColumnDescriptor.create("com.obviro.redcell.filexferapi.FileServer_Enabled").view(UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE)));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.filexferapi.FileServer_Name"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.filexferapi.FileServer_Description"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.filexferapi.FileServer_IPAddress"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.filexferapi.FileServer_TFTPEnabled"));
		return imports;
	}
}
