/*
 * Builds an edit panel for one functional permission: each action the definition makes available
 * becomes a checkbox row, checked when the permission already holds an action of that name. The
 * rows are shown in a sortable, paginated table with apply and cancel buttons. create registers
 * the instance and then initializes it. The table's rows and the buttons' handlers are bound
 * through EL expressions built from the controller name. Applying ORs the checked rows' flags into
 * one mask and passes a rebuilt permission to the action controller with the action given at
 * creation.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.netview.ui.component.rc.usermgmt.PermissionAddPanel.PermActionSetting;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.core.IPermission;
import com.obviro.nvsi.inventory.usermgmt.FunctionalPermDef;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import release.Development;

public class PermissionEditPanel implements ICustomComponent<UIComponent>, IController
{
	// ----------------- Constants ----------------------------------------------------------
	static final String CONTROLLER = "userMgmtEditPermission";
	/**
	 * Message category for the column headers and button labels.
	 */
	static final String VIEW_MSG_CAT = "view.usermgmt.permissionEdit";
	
	// ----------------- Members ------------------------------------------------------------
	private IMessages msg;
	/**
	 * Built once on the first getComponent call and kept for later calls.
	 */
	private PanelBuilder rootPanel;
	private BeanTableBuilder permSettingsTable;	
	/**
	 * Action reported to the controller on apply; cancel always reports ACTION.CANCEL instead.
	 */
	private ACTION action;	
	private FunctionalPermDef permDef;
	private FunctionalPerm functionalPerm;
	private IActionController<FunctionalPerm> actionController;

	/**
	 * One row per available action, in the definition's order; null if initialize failed.
	 */
	private List<PermActionSetting> permSettings;
	
	// --------------------------------------------------------------------------------------
	public static PermissionEditPanel create(final ACTION action, final FunctionalPermDef funcPermDef, 
			final FunctionalPerm funcPerm, final IActionController<FunctionalPerm> actionController) 
	{
		// Registered under CONTROLLER, the name getELName returns and getAttributeEL builds
		// expressions from.
		PermissionEditPanel view = (PermissionEditPanel) ComponentRegistry.register(
				CONTROLLER, new PermissionEditPanel());
		
		// Runs after registration, so the registered object is the one whose fields get set.
		view.initialize(action, funcPermDef, funcPerm, actionController);
		return view;
	}

	// --------------------------------------------------------------------------------------
	private void initialize(ACTION action, final FunctionalPermDef funcPermDef, 
			final FunctionalPerm funcPerm, final IActionController<FunctionalPerm> actionController) 
	{
		// Any failure while building the rows is printed and leaves permSettings null. The panel
		// is still returned, and shows an error label instead of the table.
		try {
			this.action = action;
			this.functionalPerm = funcPerm;
			this.actionController = actionController;
			this.permSettings = Lists.newArrayList();
			this.permDef = funcPermDef;
			this.msg = MessageFactory.loadByType("RC_ROLE");
			
			// Rows are matched by name, not object equality. Example: with available actions read
			// and write and current permissions {read}, the rows are read checked and write
			// unchecked.
			Set<IPermission> enabledPermissions = functionalPerm.getPermissions();
			for (IPermission permToCheck : permDef.getAvailableActions()) {
				boolean enabled = false;
				for (IPermission enabledPerm : enabledPermissions) {
					if (enabledPerm.getName().equals(permToCheck.getName())) {
						enabled = true;
						break;
					}
				}
				// The row keeps the action's flag so applySettings can rebuild the mask from the
				// rows alone.
				permSettings.add(new PermActionSetting(permToCheck.getName(), 
						permToCheck.flag(), enabled));
			}			
		} catch (Exception e) {
			e.printStackTrace();
			this.permSettings = null;
		}
	}
	
	// --------------------------------------------------------------------------------------
	@Override
	public UIComponent getComponent()
	{
		if (rootPanel == null) {
			try {
				// Throwing here sends a failed initialization into the error-label branch below.
				if (permSettings == null) {
					throw new IllegalStateException("Permission settings could not be loaded");
				}
				permSettingsTable = Component.table()
					.bean("permSettingsTable")
					.sort(true)
					.column("name", msg.get(VIEW_MSG_CAT, "tableColumn1"))
					.column("enabled", msg.get(VIEW_MSG_CAT, "tableColumn2"), 
						UserColumnFunctions.checkboxColumn())
					.modelEL(this.getAttributeEL("permSettings"))
					.paginated(5).style(SkinType.DEFAULT);

				rootPanel = Component.panel()
					.styleCSS("width:540px;")
					.add(Component.panel()
						.styleCSS("min-height:240px;")
						.add(Component.panel()
							.style()
								.margin(Corner.LEFT, 5)
								.margin(Corner.RIGHT, 5)
								.margin(Corner.TOP, 10)
								.margin(Corner.BOTTOM, 0)
							.end()
							.add(permSettingsTable))
						.add(Development.isEnabled, Component.label()
								.value("Development Reference: " + functionalPerm.getName()))
						.add(getButtonPanel())
						.<UIComponent>build());
			} catch (Throwable e) {
				e.printStackTrace();
				// The fallback panel is cached in rootPanel, so later calls return the error panel
				// without retrying the build.
				rootPanel = Component.panel().add(
						Component.label().error().value(e.getMessage()));
			}
		}
		
		// build is called on every getComponent call, on either the cached table panel or the
		// error panel.
		return rootPanel.build();
	}
	
	// --------------------------------------------------------------------------------------
	private UIComponent getButtonPanel() {
		// The apply button is bound to applySettings and the cancel button to cancelSettings, both
		// through this controller's EL name.
		return Component.panel()
			.style()
				.margin(Corner.LEFT, 5)
				.margin(Corner.RIGHT, 5)
				.margin(Corner.TOP, 10)
				.margin(Corner.BOTTOM, 0)
			.end()
			.add(Component.buttonGroup()
				.addTitleImageButton(msg.get(VIEW_MSG_CAT, 
						"applyBtn"), false, 
						getAttributeEL("applySettings"), ButtonImageType.DISK).end()
				.addTitleImageButton(msg.get(VIEW_MSG_CAT, 
						"cancelBtn"), true, 						
						getAttributeEL("cancelSettings"), ButtonImageType.CANCEL).end()
			)
			.build();
	}
	
	// --------------------------------------------------------------------------------------
	@Override
	public String getELName()
	{
		return CONTROLLER;
	}

	// --------------------------------------------------------------------------------------
	public String getAttributeEL(String attribute)
	{
		return EL.get(getELName(), attribute);
	}

	// --------------------------------------------------------------------------------------
	public List<PermActionSetting> getPermSettings()
	{
		return permSettings;
	}

	// --------------------------------------------------------------------------------------
	public void applySettings(ActionEvent e) 
	{
		// Each checked row's flag is ORed in. Example: checked flags 1 and 4 give 5; with no rows
		// checked the mask is 0.
		int newMask = 0;
		for (PermActionSetting setting : permSettings) {
			if (setting.isEnabled()) {
				newMask |= setting.getFlag();
			}
		}

		// Only the mask changes; oid, name, display name and description are copied. The field is
		// replaced, so a later cancel passes this new object.
		functionalPerm = new FunctionalPerm(functionalPerm.getOid(), 
				functionalPerm.getName(), newMask, functionalPerm.getDisplayName(), 
				functionalPerm.getDescription());		
		actionController.invokeAction(this.action, functionalPerm);		
	}
	
	// --------------------------------------------------------------------------------------
	public void cancelSettings(ActionEvent e) 
	{
		// Passes the current permission unchanged, after any earlier apply.
		actionController.invokeAction(ACTION.CANCEL, functionalPerm);
	}
}
