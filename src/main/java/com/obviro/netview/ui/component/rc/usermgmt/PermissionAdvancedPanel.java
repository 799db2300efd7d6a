/*
 * Builds a five-section editor for functional permissions, one collapsible section per action
 * (read, write, execute, add, delete), and writes the chosen bit masks back into a caller-supplied
 * list. create registers the instance under a fixed EL name and fills two maps: permSettingsMap
 * groups one checkbox row per permission definition under each action name, and
 * configuredPermMasks holds one mask per definition name. getComponent lazily builds the panel,
 * whose tables, links and buttons reach back into this object through EL expressions on that name.
 * Select-all links and checkboxes change the rows' enabled flags. applySettings folds those flags
 * into masks, replaces the matching list entries and notifies the action controller.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.core.IPermission;
import com.obviro.nvsi.inventory.usermgmt.FunctionalPermDef;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelCollapsibleBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class PermissionAdvancedPanel implements ICustomComponent<UIComponent>, IController, 
	ITableSortProvider<PermissionAdvancedPanel.FuncPermSetting> {
	
	/**
	 * EL name that every expression in the view is built from, through getELName and
	 * getAttributeEL, so the bindings resolve to the registered instance.
	 */
	static final String CONTROLLER = "userMgmtAdvancedPermission";
	/**
	 * Message category used for every localized label looked up through msg.
	 */
	static final String VIEW_MSG_CAT = "view.usermgmt.permissionAdvanced";
	
	private IMessages msg;

	private PanelBuilder rootPanel;
	
	/**
	 * Action passed back to the controller on apply; cancel always sends CANCEL instead.
	 */
	private IActionController.ACTION action;
	private IActionController<FunctionalPerm> actionController;
	/**
	 * The caller's list itself, not a copy; applySettings replaces entries in it directly.
	 */
	private List<FunctionalPerm> funcPermsWorkList;
	private String selectedFunctionalPerm;
	
	/**
	 * Keyed by permission action name; each list holds one row per definition that offers that
	 * action, and also serves as the table model and sort model for that section.
	 */
	private Map<String, List<FuncPermSetting>> permSettingsMap;
	/**
	 * One entry per definition name; its value is an OR of the flags of that definition's enabled
	 * rows and is only meaningful during applySettings.
	 */
	private Map<String, Integer> configuredPermMasks;
	
	/**
	 * Holds which collapsible section is open; the sections bind their expanded state to keys 0 to
	 * 4 of this map.
	 */
	private ExpandMap singleExpands = new ExpandMap();
	
	public static PermissionAdvancedPanel create(IActionController.ACTION action, List<FunctionalPermDef> funcPermDefs,
		List<FunctionalPerm> functionalPerms, IActionController<FunctionalPerm> actionController) {
		// The registry's return value is cast and used, so the object actually configured is the
		// one registered under CONTROLLER.
		PermissionAdvancedPanel view = 
				(PermissionAdvancedPanel)ComponentRegistry.register(CONTROLLER, new PermissionAdvancedPanel());
		view.initialize(action, funcPermDefs, functionalPerms, actionController);
		return view;
	}
	
	/**
	 * Must run before getComponent, since the tables, select-all actions and apply all read the
	 * maps built here.
	 */
	private void initialize(IActionController.ACTION action, List<FunctionalPermDef> funcPermDefs, 
		List<FunctionalPerm> functionalPerms, IActionController<FunctionalPerm> actionController) {
		try {
			msg = MessageFactory.loadByType("RC_USER");
			this.action = action;
			this.funcPermsWorkList = functionalPerms;
			
			// Seed every definition name with 0 so applySettings can unbox its mask without a null
			// check.
			configuredPermMasks = Maps.newHashMap();
			for(FunctionalPermDef permDef : funcPermDefs) {
				configuredPermMasks.put(permDef.getName(), 0);
			}
			
			// initialize permission settings maps
			permSettingsMap = Maps.newHashMap();
			for(FunctionalPermDef permDef : funcPermDefs) {
				List<IPermission> availableActions = permDef.getAvailableActions();
				for(IPermission permAction : availableActions) {
					String mapKey = permAction.getName();
					if(!permSettingsMap.containsKey(mapKey)) {
						permSettingsMap.put(mapKey, new ArrayList<FuncPermSetting>());
					}
					// Find the definition's current entry by list equality with the value from
					// FunctionalPerm.get; when none is found, every row for that definition starts
					// unchecked.
					int idx = funcPermsWorkList.indexOf(FunctionalPerm.get(permDef.getName()));
					FunctionalPerm funcPerm = idx > -1 ? funcPermsWorkList.get(idx) : null;
					// A row starts checked when its action bit is set in the stored mask; for
					// example, flag 2 against mask 6 gives 2 and is checked, against mask 5 gives
					// 0 and is unchecked.
					boolean isEnabled = (funcPerm == null) ? false : (permAction.flag() & funcPerm.getMask()) != 0;
					FuncPermSetting funcPermSetting = new FuncPermSetting(permDef.getName(), permDef.getDisplayName(), 
						permAction.getName(), permAction.flag(), isEnabled);
					permSettingsMap.get(mapKey).add(funcPermSetting);
				}
			}
			// Assigned only after both maps are built, so an exception earlier in the try block
			// leaves it unset.
			this.actionController = actionController;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public UIComponent getComponent() {
		// The builder tree is created once and cached; each later call only builds a component
		// from it again.
		if(rootPanel == null) {
			try {
				// Rows shown per page in each of the five tables.
				final int tablePageSize = 12;
				// The sort provider id is the permission's flag, which currentModelFor maps back
				// to the same list that modelEL points at; the five flags must therefore be
				// distinct.
				BeanTableBuilder readSettingsTable = 
					Component.table()
						.bean("readSettingsTable")
						.sortProvider(this, FunctionalPerm.Permission.READ.flag())
						.defaultSortColumn("displayName")
						.column("displayName", msg.get(VIEW_MSG_CAT, "tableColumn1"), 400)
						.column("enabled", "Allow Read", UserColumnFunctions.<FuncPermSetting>checkboxColumn(true))
						.modelEL(getAttributeEL("readPermSettings"))
						.paginated(tablePageSize)
						.style(SkinType.DEFAULT);
				
				BeanTableBuilder writeSettingsTable = 
					Component.table()
						.bean("writeSettingsTable")
						.sortProvider(this, FunctionalPerm.Permission.WRITE.flag())
						.column("displayName", msg.get(VIEW_MSG_CAT, "tableColumn1"), 400)
						.defaultSortColumn("displayName")
						.column("enabled", "Allow Write", UserColumnFunctions.<FuncPermSetting>checkboxColumn(true))
						.modelEL(getAttributeEL("writePermSettings"))
						.paginated(tablePageSize)
						.style(SkinType.DEFAULT);
						
				BeanTableBuilder executeSettingsTable = 
					Component.table()
						.bean("executeSettingsTable")
						.sortProvider(this, FunctionalPerm.Permission.EXECUTE.flag())
						.column("displayName", msg.get(VIEW_MSG_CAT, "tableColumn1"), 400)
						.defaultSortColumn("displayName")
						.column("enabled", "Allow Execute", UserColumnFunctions.<FuncPermSetting>checkboxColumn(true))
						.modelEL(getAttributeEL("executePermSettings"))
						.paginated(tablePageSize)
						.style(SkinType.DEFAULT);
						
				BeanTableBuilder addSettingsTable = 
					Component.table()
						.bean("addSettingsTable")
						.sortProvider(this, FunctionalPerm.Permission.ADD.flag())
						.column("displayName", msg.get(VIEW_MSG_CAT, "tableColumn1"), 400)
						.defaultSortColumn("displayName")
						.column("enabled", "Allow Add", UserColumnFunctions.<FuncPermSetting>checkboxColumn(true))
						.modelEL(getAttributeEL("addPermSettings"))
						.paginated(tablePageSize)
						.style(SkinType.DEFAULT);
						
				BeanTableBuilder deleteSettingsTable = 
					Component.table()
						.bean("deleteSettingsTable")
						.sortProvider(this, FunctionalPerm.Permission.DELETE.flag())
						.column("displayName", msg.get(VIEW_MSG_CAT, "tableColumn1"), 400)
						.defaultSortColumn("displayName")
						.column("enabled", "Allow Delete", UserColumnFunctions.<FuncPermSetting>checkboxColumn(true))
						.modelEL(getAttributeEL("deletePermSettings"))
						.paginated(tablePageSize)
						.style(SkinType.DEFAULT);
						
				// Layout: a heading, then one collapsible per action with select-all and
				// unselect-all links above its table, then the apply and cancel buttons.
				rootPanel = Component.panel()
					.styleCSS("width:640px;")
					.add(Component.panel()
						.styleCSS("min-height:570px;")
						.add(Component.panel()
							.style()
							.margin(Corner.LEFT, 5)
							.margin(Corner.RIGHT, 5)
							.margin(Corner.TOP, 5)
							.end()
							.add(Component.panel()
								.style()
								.margin(new int[]{0,0,5,0})
								.end()
								.add(Component.text()
									.value(msg.get(VIEW_MSG_CAT, "title")))
								.<UIComponent>build())
							.add(Component.panelCollapsible()
								.title("Read")
								.ve("expanded", EL.map(getELName() + ".expanded", 0), Boolean.class)
								.expanded(true)
									.add(Component.panel()
										.add(Component.grid()
											.cols(4)
											.widthPercent(100)
											.add(Component.panel()
												.style()
												.width(360)
												.end())
											.add(Component.link()
												.action(getAttributeEL("selectAllRead"))
												.add(Component.text()
													.value(msg.get(VIEW_MSG_CAT, "selectAll"))
													.<UIComponent>build()))
											.add(Component.text()
												.value(" | "))
											.add(Component.link()
												.action(getAttributeEL("unselectAllRead"))
												.add(Component.text()
													.value(msg.get(VIEW_MSG_CAT, "unselectAll"))
													.<UIComponent>build()))))
									.add(readSettingsTable))
							.add(Component.panelCollapsible()
								.title("Write")
								.ve("expanded", EL.map(getELName() + ".expanded", 1), Boolean.class)
								.expanded(false)
								.add(Component.panel()
									.add(Component.grid()
										.cols(4)
										.widthPercent(100)
										.add(Component.panel()
											.style()
											.width(380)
											.end())
										.add(Component.link()
											.action(getAttributeEL("selectAllWrite"))
											.add(Component.text()
												.value(msg.get(VIEW_MSG_CAT, "selectAll"))
												.<UIComponent>build()))
										.add(Component.text()
											.value(" | "))
										.add(Component.link()
											.action(getAttributeEL("unselectAllWrite"))
											.add(Component.text()
												.value(msg.get(VIEW_MSG_CAT, "unselectAll"))
												.<UIComponent>build()))))
								.add(writeSettingsTable))
							.add(Component.panelCollapsible()
								.title("Execute")
								.ve("expanded", EL.map(getELName() + ".expanded", 2), Boolean.class)
								.expanded(false)
								.add(Component.panel()
									.add(Component.grid()
										.cols(4)
										.widthPercent(100)
										.add(Component.panel()
											.style()
											.width(380)
											.end())
										.add(Component.link()
											.action(getAttributeEL("selectAllExecute"))
											.add(Component.text()
												.value(msg.get(VIEW_MSG_CAT, "selectAll"))
												.<UIComponent>build()))
										.add(Component.text()
											.value(" | "))
										.add(Component.link()
											.action(getAttributeEL("unselectAllExecute"))
											.add(Component.text()
												.value(msg.get(VIEW_MSG_CAT, "unselectAll"))
												.<UIComponent>build()))))
								.add(executeSettingsTable))
							.add(Component.panelCollapsible()
								.title("Add")
								.ve("expanded", EL.map(getELName() + ".expanded", 3), Boolean.class)
								.expanded(false)
								.add(Component.panel()
									.add(Component.grid()
										.cols(4)
										.widthPercent(100)
										.add(Component.panel()
											.style()
											.width(380)
											.end())
										.add(Component.link()
											.action(getAttributeEL("selectAllAdd"))
											.add(Component.text()
												.value(msg.get(VIEW_MSG_CAT, "selectAll"))
												.<UIComponent>build()))
										.add(Component.text()
											.value(" | "))
										.add(Component.link()
											.action(getAttributeEL("unselectAllAdd"))
											.add(Component.text()
												.value(msg.get(VIEW_MSG_CAT, "unselectAll"))
												.<UIComponent>build()))))
								.add(addSettingsTable))
							.add(Component.panelCollapsible()
								.title("Delete")
								.ve("expanded", EL.map(getELName() + ".expanded", 4), Boolean.class)
								.expanded(false)
								.add(Component.panel()
									.add(Component.grid()
										.cols(4)
										.widthPercent(100)
										.add(Component.panel()
											.style()
											.width(380)
											.end())
										.add(Component.link()
											.action(getAttributeEL("selectAllDelete"))
											.add(Component.text()
												.value(msg.get(VIEW_MSG_CAT, "selectAll"))
												.<UIComponent>build()))
										.add(Component.text()
											.value(" | "))
										.add(Component.link()
											.action(getAttributeEL("unselectAllDelete"))
											.add(Component.text()
												.value(msg.get(VIEW_MSG_CAT, "unselectAll"))
												.<UIComponent>build()))))
								.add(deleteSettingsTable))
							.add(getButtonPanel())
							.<UIComponent>build()));
			} catch (Throwable e) {
				// Any failure while building leaves an error label as the cached root, so later
				// calls keep showing that message instead of retrying.
				e.printStackTrace();
				rootPanel = Component.panel()
					.add(Component.label()
						.error()
						.value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}
	
	/**
	 * Apply and cancel buttons bound by EL to applySettings and cancelSettings.
	 */
	private UIComponent getButtonPanel() {
		return Component.panel()
			.style()
			.margin(Corner.RIGHT, 5)
			.margin(Corner.TOP, 5)
			.margin(Corner.BOTTOM, 0)
			.end()
			.add(Component.buttonGroup()
				.addTitleImageButton(msg.get(VIEW_MSG_CAT, "applyBtn"), true, getAttributeEL("applySettings"), 
					ButtonImageType.CHECK)
				.end()
				.addTitleImageButton(msg.get(VIEW_MSG_CAT, "cancelBtn"), true, getAttributeEL("cancelSettings"), 
					ButtonImageType.CANCEL)
				.end())
			.build();
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}
	
	/**
	 * Builds the EL expression for a property or action of this registered controller, such as
	 * "readPermSettings" resolving to getReadPermSettings.
	 */
	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	// Action Events
	
	public void selectAllRead(ActionEvent e) {
		// Each of these link actions only flips the enabled flags of one section's rows; nothing
		// is saved until applySettings.
		selectAll(FunctionalPerm.Permission.READ, true);
	}
	
	public void selectAllWrite(ActionEvent e) {
		selectAll(FunctionalPerm.Permission.WRITE, true);
	}
	
	public void selectAllExecute(ActionEvent e) {
		selectAll(FunctionalPerm.Permission.EXECUTE, true);
	}
	
	public void selectAllAdd(ActionEvent e) {
		selectAll(FunctionalPerm.Permission.ADD, true);
	}
	
	public void selectAllDelete(ActionEvent e) {
		selectAll(FunctionalPerm.Permission.DELETE, true);
	}
	
	public void unselectAllRead(ActionEvent e) {
		selectAll(FunctionalPerm.Permission.READ, false);
	}
	
	public void unselectAllWrite(ActionEvent e) {
		selectAll(FunctionalPerm.Permission.WRITE, false);
	}
	
	public void unselectAllExecute(ActionEvent e) {
		selectAll(FunctionalPerm.Permission.EXECUTE, false);
	}
	
	public void unselectAllAdd(ActionEvent e) {
		selectAll(FunctionalPerm.Permission.ADD, false);
	}
	
	public void unselectAllDelete(ActionEvent e) {
		selectAll(FunctionalPerm.Permission.DELETE, false);
	}
	
	/**
	 * Sets every row under this action name to the same checked state; permSettingsMap must hold a
	 * list for the name, which holds only when some definition offers that action.
	 */
	private void selectAll(IPermission perm, boolean select) {
		List<FuncPermSetting> settingsList = permSettingsMap.get(perm.getName());
		for(FuncPermSetting permSetting : settingsList) {
			permSetting.setEnabled(select);
		}
	}
	
	// Permission Settings
	
	public List<FuncPermSetting> getReadPermSettings() {
		// These getters back the tables' modelEL expressions and return the live lists, so
		// checkbox edits land directly in the rows; each returns null when no definition offers
		// that action.
		return permSettingsMap.get(FunctionalPerm.Permission.READ.getName());
	}
	
	public List<FuncPermSetting> getWritePermSettings() {
		return permSettingsMap.get(FunctionalPerm.Permission.WRITE.getName());
	}
	
	public List<FuncPermSetting> getExecutePermSettings() {
		return permSettingsMap.get(FunctionalPerm.Permission.EXECUTE.getName());
	}
	
	public List<FuncPermSetting> getAddPermSettings() {
		return permSettingsMap.get(FunctionalPerm.Permission.ADD.getName());
	}
	
	public List<FuncPermSetting> getDeletePermSettings() {
		return permSettingsMap.get(FunctionalPerm.Permission.DELETE.getName());
	}

	public void setSelectFunctionalPermission(String perm) {
		selectedFunctionalPerm = perm;
	}
	
	public String getSelectFunctionalPermission() {
		return selectedFunctionalPerm;
	}
	
	/**
	 * Runs in three passes: reset every mask to 0, OR in the flag of each enabled row under its
	 * definition name, then replace each matching work-list entry with a copy carrying the new
	 * mask.
	 */
	public void applySettings(ActionEvent e) {
		try {
			// Masks in configuredPermMasks are rebuilt from the current settings on every apply.
			for(String funcPermName : configuredPermMasks.keySet()) {
				configuredPermMasks.put(funcPermName, 0);
			}
			for(String permAction : permSettingsMap.keySet()) {
				List<FuncPermSetting> settingsList = permSettingsMap.get(permAction);
				for(FuncPermSetting permSetting : settingsList) {
					if(permSetting.isEnabled()) {
						// functional permission is enabled
						int mask = configuredPermMasks.get(permSetting.getName());
						// Example: a definition whose enabled rows have flags 1 and 4 ends with
						// mask 1 | 4 = 5, and any bit not checked ends up cleared.
						mask |= permSetting.getFlag();
						configuredPermMasks.put(permSetting.getName(), mask);
					}
				}
			}
			for(String funcPermName : configuredPermMasks.keySet()) {
				// update new functional permission mask values in the work list
				int currentMask = configuredPermMasks.get(funcPermName);
				// Only definitions already present in the work list are updated; a definition with
				// checked rows but no existing entry is not added.
				int idx = funcPermsWorkList.indexOf(FunctionalPerm.get(funcPermName));
				if(idx > -1) {
					FunctionalPerm funcPerm = funcPermsWorkList.get(idx);
					FunctionalPerm updatedPerm = new FunctionalPerm(funcPerm.getOid(), funcPerm.getName(),
						currentMask, funcPerm.getDisplayName(), funcPerm.getDescription());
					// The replacement is appended, so updated entries move to the end of the list
					// and its order changes after apply.
					funcPermsWorkList.remove(funcPerm);
					funcPermsWorkList.add(updatedPerm);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Called even when the update loop threw, so the controller is notified with whatever
		// changes were made before the failure.
		actionController.invokeAction(action, null);
	}
	
	public void cancelSettings(ActionEvent e) {
		// Leaves the work list untouched, though the rows' enabled flags keep any edits made in
		// this panel.
		actionController.invokeAction(IActionController.ACTION.CANCEL, null);
	}

	// Table Column Sorting
	@Override
	public List<FuncPermSetting> currentModelFor(int sortProviderId) {
		// Maps a table's sort provider id, the permission flag given in getComponent, back to that
		// section's row list; an unknown id yields null.
		if(FunctionalPerm.Permission.READ.flag() == sortProviderId) {
			return permSettingsMap.get(FunctionalPerm.Permission.READ.getName());
		} else if(FunctionalPerm.Permission.WRITE.flag() == sortProviderId) {
			return permSettingsMap.get(FunctionalPerm.Permission.WRITE.getName());
		} else if(FunctionalPerm.Permission.EXECUTE.flag() == sortProviderId) {
			return permSettingsMap.get(FunctionalPerm.Permission.EXECUTE.getName());
		} else if(FunctionalPerm.Permission.ADD.flag() == sortProviderId) {
			return permSettingsMap.get(FunctionalPerm.Permission.ADD.getName());
		} else if(FunctionalPerm.Permission.DELETE.flag() == sortProviderId) {
			return permSettingsMap.get(FunctionalPerm.Permission.DELETE.getName());
		}
		return null;
	}

	@Override
	public Comparable<?> valueFor(FuncPermSetting model, String columnName) {
		// The column name is ignored, so every column, including the checkbox column, sorts by
		// display name.
		return model.getDisplayName();
	}
	
	// Grid Collapsible State
	
	public ExpandMap getExpanded() {
		return singleExpands;
	}

    /**
     * Tracks a single open section: get reports whether the key, cast to Long, equals the stored
     * index, and put stores the key only when the value is true, so collapsing a section changes
     * nothing. Since current starts at 0, section 0 (Read) reads as expanded at first.
     */
    static class ExpandMap extends AbstractELMap<Long, Boolean> {
        long current;

        @Override
        public Boolean get(Object key) {
            Long v = (Long) key;
            return v.longValue() == current;
        }

        @Override
        public Boolean put(Long key, Boolean value) {
            if (value) {
                current = key;
            }
            // Always reports true, whatever was stored before.
            return true;
        }
    }
	
	// Inner Classes
	public static class FuncPermSetting {
		/**
		 * One checkbox row: name is the definition name used as the mask key, action is the
		 * permission action name, and flag is the bit ORed into the mask when enabled.
		 */
		private String name;
		private String displayName;
		private String action;
		private int flag;
		private boolean enabled;
		
		public FuncPermSetting(String name, String displayName, String action, int flag, boolean enabled) {
			this.name = name;
			this.displayName = displayName;
			this.action = action;
			this.flag = flag;
			this.enabled = enabled;
		}
		
		public String getName() {
			return name;
		}
		
		public String getDisplayName() {
			return displayName;
		}
		
		public String getAction() {
			return action;
		}
		
		public int getFlag() {
			return flag;
		}
		
		public boolean isEnabled() {
			return enabled;
		}
		
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		
		@Override
		public String toString() {
			// Lists name, flag and enabled only; displayName and action are left out.
			StringBuffer s = new StringBuffer();
			s.append("FuncPermSetting ---------------------------------\n");
			s.append("Name: " + name + "\n");
			s.append("Flag: " + flag + "\n");
			s.append("Enabled: " + enabled + "\n");
			return s.toString();
		}
	}
}
