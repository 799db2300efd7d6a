/*
 * Builds a JSF panel for adding one functional permission. It has a combo box of permission
 * definitions, a paginated table listing that definition's actions with an enabled column, and
 * apply and cancel buttons. create registers the instance under the controller name, then
 * initialize stores the given lists and the caller's action controller. getComponent builds the
 * view once and binds its widgets through EL expressions back to this object's properties and
 * listeners. Picking a definition fills permSettings, and applySettings folds the enabled rows'
 * flags into a bit mask that it hands to the action controller.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.core.IPermission;
import com.obviro.nvsi.inventory.usermgmt.FunctionalPermDef;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

/**
 * Serves both as the component factory and as the EL controller its widgets call, so one instance
 * holds all the view state.
 */
public class PermissionAddPanel implements ICustomComponent<UIComponent>, IController {
  
    
    /**
     * EL name and registry key. Every expression built by getAttributeEL starts with it, so it
     * must match the name used in create.
     */
    static final String CONTROLLER = "userMgmtAddPermission";
    /**
     * Message category for the title, the column headers and the button labels.
     */
    static final String VIEW_MSG_CAT = "view.usermgmt.permissionAdd";
    
    private IMessages msg;
    
    private PanelBuilder rootPanel;
    private BeanTableBuilder permSettingsTable;
    
    private IActionController.ACTION action;
    private List<FunctionalPermDef> permDefsForAdd;
    private List<FunctionalPerm> funcPermsList;
    private FunctionalPerm addPerm;
    private IActionController<FunctionalPerm> actionController;
    /**
     * Table rows for the current selection. The table, the apply button's disabled state and
     * applySettings all read this list.
     */
    private List<PermActionSetting> permSettings;
    
    private String selectedFunctionalPerm;
    private boolean hasEnabledPerm;
    
    /**
     * Placeholder definition named "EMPTY" that is added to the combo items. Selecting it clears
     * the table instead of loading a permission.
     */
    static final FunctionalPermDef EMPTY_PERMDEF = new FunctionalPermDef(null, "EMPTY", "", 0);
    
    
    
    
    public static PermissionAddPanel create(IActionController.ACTION action, 
            List<FunctionalPermDef> funcPermDefs, List<FunctionalPerm> functionalPerms,
            IActionController<FunctionalPerm> actionController) {
        // Registering before initialize makes this new instance the one that EL expressions under
        // CONTROLLER are bound to.
        PermissionAddPanel view = (PermissionAddPanel) ComponentRegistry.register(CONTROLLER, new PermissionAddPanel());
        view.initialize(action, funcPermDefs, functionalPerms, actionController);
        return view;
    }
    
    
    private void initialize(IActionController.ACTION action, 
            List<FunctionalPermDef> funcPermDefs, List<FunctionalPerm> functionalPerms,
            IActionController<FunctionalPerm> actionController) {
        try {
            this.action = action;
            permDefsForAdd = funcPermDefs;
            funcPermsList = functionalPerms;
            // The caller's definition list is changed in place, and the contains check keeps the
            // placeholder from being added twice if the same list is passed again.
            if (!permDefsForAdd.contains(EMPTY_PERMDEF))
                permDefsForAdd.add(EMPTY_PERMDEF);
            // Starts empty, so getHasEnabledPerm returns false and apply stays disabled until a
            // definition with enabled actions is picked.
            permSettings = Lists.newArrayList();
            this.actionController = actionController;
            // If any step here throws, the exception is only printed and later fields keep their
            // defaults.
            msg = MessageFactory.loadByType("RC_USER");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    @Override
    public UIComponent getComponent() {
        try {
            // The widget tree is assembled on the first call only; later calls build from the
            // cached root builder.
            if(rootPanel == null) {
                permSettingsTable = Component.table().bean("permSettingsTable")//
                              .sort(true) //
                              .column("name", msg.get(VIEW_MSG_CAT, "tableColumn1"))
                              .column("enabled", msg.get(VIEW_MSG_CAT, "tableColumn2"),
                                      UserColumnFunctions.checkboxColumn(true))
                              .modelEL(getAttributeEL("permSettings"))
                              .paginated(5)
                              .style(SkinType.DEFAULT);
                
                rootPanel = Component.panel() //
                        .styleCSS("width:540px;")
                        .add(Component.panel() //
                                .styleCSS("min-height:260px;")
                                 .add(Component.grid().cols(2).style().margin(Corner.LEFT, 5).margin(Corner.RIGHT,5) //
                                                               .margin(Corner.TOP, 10).margin(Corner.BOTTOM, 0).end() //
                                           .add(Component.label().bold().addColon().style().margin(Corner.RIGHT, 5).end().value(//
                                                 msg.get(VIEW_MSG_CAT, "title")).<UIComponent>build()) //
                                           .add(Component.comboSelection("permissionsCombo").style().width(300).end() //
                                              .ve("value", this,"selectFunctionalPermission", String.class)
                                                .autoSort()
                                                  .onChange(getAttributeEL("permissionSelectionChanged"), true)
                                                  .items(permDefsForAdd.toArray(), new FunctionalPermDefItems()).<UIComponent>build()))
                                  .add(Component.panel().style().margin(Corner.LEFT, 5).margin(Corner.RIGHT,5) //
                                                        .margin(Corner.TOP, 10).margin(Corner.BOTTOM, 0).end()
                                                        .add(permSettingsTable))
                                    .add(getButtonPanel()).<UIComponent>build());
            }
        
        } catch (Throwable e) {
            e.printStackTrace();
            // On any failure the root is replaced by a panel holding just an error label, so the
            // page still renders something.
            rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
        }  
        return rootPanel.build();
    }
    

    private UIComponent getButtonPanel() {
        return Component.panel().style().margin(Corner.LEFT, 5).margin(Corner.RIGHT,5) //
                .margin(Corner.TOP, 10).margin(Corner.BOTTOM, 0).end()//
                .add(Component.buttonGroup() //
                        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "applyBtn"), false, getAttributeEL("applySettings"),
                                ButtonImageType.CHECK) //
                        .ve("disabled", getAttributeELNot("hasEnabledPerm"), Boolean.class) //
                        .end() //
                        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "cancelBtn"), true, getAttributeEL("cancelSettings"),
                                ButtonImageType.CANCEL) //
                        .end()) //
                .build();
    }

    
    @Override
    public String getELName() {
        return CONTROLLER;
    }


    /**
     * Produces an expression for a property or method of this controller, resolved under
     * CONTROLLER.
     */
    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }


    /**
     * Same as getAttributeEL, but the expression is built with EL.not.
     */
    public String getAttributeELNot(String attribute) {
        return EL.not(getELName(), attribute);
    }
    
     
    // ------------  functional permission selection management  ------------ 
    public static class FunctionalPermDefItems implements ISelectItemFunction<FunctionalPermDef> {
        @Override
        public SelectItem apply(FunctionalPermDef funcPermDef) {
            // The item value is the definition name, which permissionSelectionChanged later uses
            // for lookups. The visible label is the display name.
            return new SelectItem(funcPermDef.getName(), funcPermDef.getDisplayName());
        }
    }
    
    
    public void setSelectFunctionalPermission(String perm) {
        selectedFunctionalPerm = perm;
    }
    
    
    public String getSelectFunctionalPermission() {
        return selectedFunctionalPerm;
    }


    public boolean getHasEnabledPerm() {
        // Recomputed from the current rows on every call, stopping at the first enabled one; an
        // empty list yields false.
        hasEnabledPerm = false;
        for (PermActionSetting setting : permSettings) {
            if (setting.isEnabled()) {
                hasEnabledPerm = true;
                break;
            }   
        }
        return hasEnabledPerm;
    }
    
    
    public void permissionSelectionChanged(ValueChangeEvent e) {
        try { 
            String currentSelection = String.valueOf(e.getNewValue());
            if (currentSelection == null) {
                return;
            } else if (!currentSelection.equals(EMPTY_PERMDEF.getName()) || permSettings == null) {
                // Lookups go by the selected name; indexOf then picks the matching instances held
                // in this panel's lists.
                FunctionalPermDef targetPermDef = FunctionalPermDef.get(currentSelection);
                FunctionalPermDef addPermDef = permDefsForAdd.get(permDefsForAdd.indexOf(targetPermDef));
                FunctionalPerm targetPerm = FunctionalPerm.get(currentSelection);
                // If the name is missing from either list, get(-1) throws before permSettings is
                // replaced, and the catch prints it, leaving the previous rows and addPerm as they
                // were.
                addPerm = funcPermsList.get(funcPermsList.indexOf(targetPerm));
                permSettings = Lists.newArrayList();
                // One row per available action of the definition, marked enabled when the current
                // permission already includes that action.
                if (!addPermDef.equals(EMPTY_PERMDEF)) {
                    Set<IPermission> enabledPermissions = addPerm.getPermissions();
                    for (IPermission perm : addPermDef.getAvailableActions()) {
                        boolean enabled = enabledPermissions.contains(perm);
                        permSettings.add(new PermActionSetting(perm.getName(), perm.flag(), enabled));
                    }
                }
            } else {
                // Choosing the placeholder empties the rows, which disables apply.
                permSettings.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    public void applySettings(ActionEvent e) {
        // Example: enabled rows with flags 1 and 4 give 1 | 4 = 5; no enabled row leaves 0.
        int newMask = 0;
        for (PermActionSetting setting : permSettings) {
            if (setting.isEnabled()) {
                newMask |= setting.getFlag();
            }
        }
        if (newMask != 0) {
            // The replacement keeps the oid, name, display name and description and carries only
            // the new mask.
            addPerm = new FunctionalPerm(addPerm.getOid(), addPerm.getName(), newMask, 
                    addPerm.getDisplayName(), addPerm.getDescription());
            actionController.invokeAction(action, addPerm);
        } else {
            // With no flag set, the unchanged permission goes to validateAction instead of being
            // submitted.
            actionController.validateAction(action, addPerm);
        }
    }
    
    
    public void cancelSettings(ActionEvent e) {
        // Always sends CANCEL, whatever action the panel was opened with, and passes addPerm even
        // if nothing was selected yet.
        actionController.invokeAction(IActionController.ACTION.CANCEL, addPerm);
    }
    
    
    public List<PermActionSetting> getPermSettings() {
        return permSettings;
    }
    
    
    
    
    //----------------  internal class  -------------------//
    public static class PermActionSetting {
        
        /**
         * One table row: the action's name, its bit flag and whether it is enabled. Only name and
         * enabled have setters; the flag is fixed at construction.
         */
        private String name;
        private int flag;
        private boolean enabled;
        
        public PermActionSetting(String name, int flag, boolean enabled) {
            this.name = name;
            this.flag = flag;
            this.enabled = enabled;
        }
        
        
        public String getName() {
            return name;
        }
        
        
        public void setName(String name) {
            this.name = name;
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
            // Multi-line text listing name, flag and enabled state, one per line after a header
            // line.
            StringBuffer s = new StringBuffer();
            s.append("PermActionSetting ---------------------------------\n");
            s.append("Name: " + name + "\n");
            s.append("Flag: " + flag + "\n");
            s.append("Enabled: " + enabled + "\n");
            return s.toString();
        }    
        
    }

}
