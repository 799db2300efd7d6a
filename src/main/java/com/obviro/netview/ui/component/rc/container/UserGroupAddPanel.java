/*
 * Dialog panel for picking a user and sending an authorization entry for them to an action
 * controller. create registers the instance under its EL name and fills the combo items.
 * getComponent then builds, once, a combo, a permission table and Apply/Cancel buttons, all bound
 * by EL back to this object's properties and handlers. Apply passes an AuthListEntry for the
 * selected value with the caller's action, but only when some permission setting is enabled.
 * Cancel passes CANCEL with the last entry built.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

/**
 * Panel for adding user groups.
 */
public class UserGroupAddPanel implements ICustomComponent<UIComponent>, IController {

  // bound to this view
  static final String CONTROLLER = "containerEditAddUserGroup";

  // view messages will come from this category
  static final String VIEW_MSG_CAT = "view.container.auth.edit";

  // rootPanel for this UI component
  private PanelBuilder rootPanel;
  
  // permission settings table
  private BeanTableBuilder permSettingsTable;
  
  /**
   * Supplied to create and handed unchanged to invokeAction when Apply succeeds.
   */
  private IActionController.ACTION action;
  /**
   * Set only by applySettings, so cancelSettings passes null if no entry was applied first.
   */
  private AuthListEntry entryToAdd;
  
  // controller for this panel
  private IActionController<AuthListEntry> actionController;
  
  // bound by this class
  private List<ContainerPermSetting> permSettings;
  /**
   * Receives the combo value, which is the chosen user's redcell login, or "" for the blank item.
   */
  private String selectedUserGroup;
  /**
   * Recomputed on every getHasEnabledPerm call; the field only keeps the last result.
   */
  private boolean hasEnabledPerm;
  
  private List<SelectItem> selectionItems;

  /**
   * Registration under CONTROLLER is what lets the EL strings built from getELName reach this
   * instance. The registry's returned object is the one that gets initialized and returned.
   */
  public static UserGroupAddPanel create(IActionController.ACTION action,
                                         List<IAuthPortletUser> userDefs,
                                         IActionController<AuthListEntry> actionController) {
    UserGroupAddPanel view = (UserGroupAddPanel) ComponentRegistry.register(CONTROLLER, new UserGroupAddPanel());
    view.initialize(action, userDefs, actionController);
    return view;
  }
  
  private void initialize(IActionController.ACTION action,
                          List<IAuthPortletUser> userDefs,
                          IActionController<AuthListEntry> actionController) {
    // Any failure is printed and swallowed, leaving whatever fields were already set.
    try {
      this.action = action;
      permSettings = Lists.newArrayList();
      this.actionController = actionController;
        selectionItems = Functions.foreach(userDefs, new PortletUserItems());
        // Adds a blank choice after one item per user.
        selectionItems.add(new SelectItem("",""));
    } catch (Exception e) {
      e.printStackTrace();
    }            
  }

  @Override
  public UIComponent getComponent() {
    // The builder is made on the first call only; each call returns a fresh build of that same
    // builder.
    if (rootPanel == null) {
      try {
        // The table shows permSettings through getPermSettings, five rows per page.
        permSettingsTable =
              Component.table().bean("permSettingsTable")
                       .sort(true)
                       .column("name", "Permission")
                       .column("enabled", "Enabled", UserColumnFunctions.checkboxColumn(true))
                       .modelEL(getAttributeEL("permSettings"))
                       .paginated(5).style(SkinType.DEFAULT);
        rootPanel = Component.panel()
            .add(Component.panel().style().height(400).end()
                .add(Component.grid().cols(2).style().margin(Corner.LEFT, 5).margin(Corner.RIGHT, 5).margin(Corner.TOP, 10).margin(Corner.BOTTOM, 0).end()
                   .add(Component.label().bold().addColon().style().margin(Corner.RIGHT, 5).end().value("Select User to Add").<UIComponent>build() )
                   .add(Component.comboSelection("userGroupsCombo").style().width(300).end()
                                 .ve("value", this, "selectedUserGroup", String.class)
                                 .autoSort()
                                 .onChange(getAttributeEL("userGroupSelectionChanged"), true)
                                 .addItems(selectionItems)
                                 .<UIComponent>build() ) )
            .add(Component.panel().style().margin(Corner.LEFT, 5).margin(Corner.RIGHT, 5).margin(Corner.TOP, 10).margin(Corner.BOTTOM, 0).end().add(permSettingsTable) )  
            .add(getButtonPanel())
            .<UIComponent>build()
            );
      } catch (Throwable e) {
        // Because rootPanel is now set, later calls return this error panel and do not retry the
        // build.
        e.printStackTrace();
        rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
      }
    }
    return rootPanel.build();
  }
    private UIComponent getButtonPanel() {
    return Component.panel().style().margin(Corner.LEFT, 5).margin(Corner.RIGHT, 5).margin(Corner.TOP, 10).margin(Corner.BOTTOM, 0).end()
       .add(
          Component.buttonGroup()
            .addTitleButton("Apply", false, getAttributeEL("applySettings"), null)
            .ve("disabled", getAttributeELNot("hasEnabledPerm"), Boolean.class)
          .end()
            .addTitleButton("Cancel", true, getAttributeEL("cancelSettings"), null)
          .end()
       ).build();    
  }  
  
  @Override
  public String getELName() {
    return CONTROLLER;
  }

  /**
   * Builds the EL string for an attribute of this controller; the Not variant below gives its
   * negation for the disabled binding.
   */
  public String getAttributeEL(String attribute) {
    return EL.get(getELName(), attribute);
  }
  
  public String getAttributeELNot(String attribute) {
    return EL.not(getELName(), attribute);
  }  

  public static class PortletUserItems implements ISelectItemFunction <IAuthPortletUser> {
      @Override
      public SelectItem apply(IAuthPortletUser userDef) {
          // The item value is the redcell login and the label is the full name, so the selection
          // stores the login.
          return  new SelectItem(userDef.getRedcellLogin(), userDef.getFullName());
      }
  }    
  
  public void setSelectedUserGroup(String userGroup) {
      this.selectedUserGroup = userGroup;
  }
  
  public String getSelectedUserGroup() {
      return this.selectedUserGroup;
  }
  
   public boolean getHasEnabledPerm() {
       // For settings [read=false, write=true], the loop sets true at write and stops.
       hasEnabledPerm = false;
       for (ContainerPermSetting setting: permSettings) {
           if (setting.isEnabled() == true) {
               hasEnabledPerm = true;
               break;
           }
       }
      return hasEnabledPerm;
  }  
  
   public void userGroupSelectionChanged(ValueChangeEvent e) {        
        try {        
            String currentSelection = String.valueOf(e.getNewValue());
            if (currentSelection != null) {
                this.setSelectedUserGroup(currentSelection);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }    
    
   public void applySettings(ActionEvent e) {        
       // check permission settings 
       int newMask = 0;
       for (ContainerPermSetting setting: permSettings) {
           if (setting.isEnabled() == true) {
               newMask = 1;
           }
       }
       if (newMask != 0) {
         // The entry carries only the selected login; the permission settings are not passed on.
         entryToAdd = new AuthListEntry(selectedUserGroup);
         actionController.invokeAction(action, entryToAdd);
       }
    }

   public void cancelSettings(ActionEvent e) {
       actionController.invokeAction(IActionController.ACTION.CANCEL, entryToAdd);
    }   
   
    /**
     * Model for the permission table, read through the permSettings EL binding.
     */
    public List<ContainerPermSetting> getPermSettings() {
      return permSettings;
    }    
   
  // ContainerPermSetting inner class 
  public static class ContainerPermSetting  {
      
    private String name;
    private boolean enabled;       
            
    public ContainerPermSetting(String name, boolean enabled) {
      this.name = name;
      this.enabled = enabled;
    }
    
    public String getName() {
      return name;
    }
    
    public void setName(String name) {
      this.name = name;
    }
    
    public boolean isEnabled() {
      return enabled;
    }
    
    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }
    
    @Override
    public String toString() {
      // Produces a multi-line dump with a header line, then the name and the flag.
      StringBuffer s = new StringBuffer();
      s.append("ContainerPermSetting ---------------------------------\n");
      s.append("Name: " + name + "\n");
      s.append("Enabled: " + enabled + "\n");
      return s.toString();
    }
         
  } // end inner class
  

}
