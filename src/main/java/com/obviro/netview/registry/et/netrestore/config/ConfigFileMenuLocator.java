/*
 * Builds the context menu for stored configuration files. The constructor registers
 * ConfigFileActionImpl under the module key "configFileMenuActions", which every item names as its
 * target. Each call to locate builds a fresh list of fixed items, each with a permission grant and
 * a render rule. It then adds a "compare to label" submenu built from labels fetched live from the
 * INetRestore service. Submenu ids are positional, and a request-scoped map written in the same
 * call is what ties each id back to its label's entity id.
 */
package com.obviro.netview.registry.et.netrestore.config;

import com.obviro.netview.app.netrestore.config.ConfigFileActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class ConfigFileMenuLocator extends AbstractMenuLocator {
	private static final String MSG_CAT = "menu.config.file";
	
	public static final String ACTION_VIEW_ID = "ConfigFileView";
	public static final String ACTION_EDIT_ID = "ConfigFileEdit";
	public static final String ACTION_COMPARE_TO_SELECTED_ID = "ConfigFileCompareSelected";
	public static final String ACTION_COMPARE_TO_LBL_ID = "ConfigFileComareLbl";
	public static final String ACTION_EXPORT_ID = "ConfigFileExport";
	public static final String ACTION_DELETE_ID = "ConfigFileDelete";
	public static final String ACTION_ARCHIVE_ID = "ConfigFileArchive";
	public static final String ACTION_RESTORE_ID = "ConfigFileRestore";
	public static final String ACTION_IMPORT_ID = "ConfigFileImport";
	public static final String ACTION_BACKUP_ID = "ConfigFileBackup";
	public static final String ACTION_ASSIGN_ID = "ConfigLabelAssign";
	public static final String ACTION_PROMOTE_ID = "ConfigPromoteToArchive";
	
	
	public ConfigFileMenuLocator() {
		super(MSG_CAT, "NR_Config", "localization.nr_backup_messages");
		// This key must match the second argument of every MenuItem.create below, or the actions
		// have no handler module.
		this.addModule("configFileMenuActions", ConfigFileActionImpl.class);
	}
	
	
	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<>();
		
		
		// View, export, archive and compare need EXECUTE on NR:ConfigureNetrestoreBackup, while
		// edit, import and delete need WRITE on that same permission.
		items.add(MenuItem.create(ACTION_VIEW_ID, "configFileMenuActions", msg(0)).icon(msg(100)).priority(-3)
			.grant(Perm.EXECUTE("NR:ConfigureNetrestoreBackup")).renderOnlySingleSelect().action("viewConfig"));
		
		items.add(MenuItem.create(ACTION_EDIT_ID, "configFileMenuActions", msg(1)).icon(msg(101)).priority(-2)
				.grant(Perm.WRITE("NR:ConfigureNetrestoreBackup")).renderMethodResultsTrue("showEdit").action("editConfig"));
		
		items.add(MenuItem.create(ACTION_EXPORT_ID, "configFileMenuActions", msg(2)).icon(msg(102)).lower()
			.grant(Perm.EXECUTE("NR:ConfigureNetrestoreBackup")).renderOnlySingleSelect().action("exportConfig"));
		
		items.add(MenuItem.create(ACTION_IMPORT_ID, "configFileMenuActions", msg(9)).icon(msg(109)).lower()
				.grant(Perm.WRITE("NR:ConfigureNetrestoreBackup")).renderOnlySingleSelect().action("importConfig"));
		
		items.add(MenuItem.create(ACTION_DELETE_ID, "configFileMenuActions", msg(3)).icon(msg(103)).lower()
				.grant(Perm.WRITE("NR:ConfigureNetrestoreBackup")).renderMethodResultsTrue("showDelete").actionDelete("deleteConfig"));
		
		items.add(MenuItem.create(ACTION_ARCHIVE_ID, "configFileMenuActions", msg(4)).icon(msg(104)).lower()
				.grant(Perm.EXECUTE("NR:ConfigureNetrestoreBackup")).renderMethodResultsTrue("showArchive").action("archiveConfig"));
		
		// Restore and promote are gated by the separate restore permission rather than the backup
		// one.
		items.add(MenuItem.create(ACTION_RESTORE_ID, "configFileMenuActions", msg(8)).icon(msg(108))
			.grant(Perm.EXECUTE("NR:ConfigureNetrestoreRestore")).renderMethodResultsTrue("showRestore").action("restoreConfig"));
		
			
		items.add(MenuItem.create(ACTION_PROMOTE_ID, "configFileMenuActions", msg(12)).icon(msg(112))
				.grant(Perm.EXECUTE("NR:ConfigureNetrestoreRestore")).renderMethodResultsTrue("showPromote").action("promoteConfig"));
		
		items.add(MenuItem.create(ACTION_BACKUP_ID, "configFileMenuActions", msg(10)).icon(msg(110))
				.grant(Perm.EXECUTE("NR:ConfigureNetrestoreBackup")).renderOnSelect().action("backupConfig"));
		
		// Label assignment is the only item gated by the labels permission, and it requires WRITE.
		items.add(MenuItem.create(ACTION_ASSIGN_ID, "configFileMenuActions", msg(11)).icon(msg(111))
				.grant(Perm.WRITE("NR:ConfigureNetrestoreLabels")).renderOnlySingleSelect().action("assignLabel"));
		
		
		items.add(MenuItem.create(ACTION_COMPARE_TO_SELECTED_ID, "configFileMenuActions", msg(5)).icon(msg(105))
			.grant(Perm.EXECUTE("NR:ConfigureNetrestoreBackup")).renderMethodResultsTrue("showCompareSelected").action("compare"));
		
		
		// Left unassigned unless labels arrive, so no compare-to-label container appears when the
		// call fails, returns no labels or throws before the container is created.
		MenuContainerDescriptor root;
		// The service is queried on every locate call, so the submenu lists the labels that exist
		// when the menu is built.
		INetRestore service = ServiceFactory.get(INetRestore.class);
		try {
			ReturnParams result = service.getLabelEntities();
			if(result.isSuccess()) {
				List<BeanEntity> labels = result.getResults();
				if(CollectionUtils.isNotEmpty(labels)) {
					
					// The counter yields ids Label_oid_0, Label_oid_1 and so on in list order, so
					// the third label gets Label_oid_2.
					int index = 0;
					Map<String, String> staticGroupMap = new HashMap<>();
					root = MenuItem.createContainer(ACTION_COMPARE_TO_LBL_ID, "configFileMenuActions", msg(7))
							.grant(Perm.EXECUTE("NR:ConfigureNetrestoreBackup")).renderOnlySingleSelect().icon(msg(107));
					items.add(root);
					for(BeanEntity label : labels) {
						String id = "Label_oid_"+index;
						// All children share the same action and icon and differ only by id and by
						// the displayed Label_Name, so the id is the only way to tell which label
						// was chosen.
						root.add(MenuItem.create(id, "configFileMenuActions", label.getValue("com.obviro.redcell.netrestore.label.Label_Name"))
								.action("compareToLabel").icon(msg(107)));
						// Maps each generated id to the label's entity id; ids are unique per
						// call, so no entry overwrites another.
						staticGroupMap.put(id, label.getEntityID());
						index++;
					}
					// The map is stored only on this path, after the loop has finished.
					Registry.setScopedValue(Scope.REQUEST, "CurrentLabelList", staticGroupMap);
				}
			}
		}catch(Exception e) {
			// Any exception is printed and swallowed, so the fixed items are still returned. If
			// the exception happens inside the loop, the container is already in the list with
			// only some labels, and the map is never stored.
			e.printStackTrace();
		}
		
		
		return items;
	}

}
