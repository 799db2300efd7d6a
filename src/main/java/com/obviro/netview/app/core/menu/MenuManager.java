/*
 * Builds JSF menus for one data-source handler: popup menus, dynamic context menus and a tree
 * model of actions for a single selected entity. Each build makes fresh MenuCreator instances that
 * share this manager's factoryMap and the impl context path, so action executors registered by one
 * build stay visible to later ones through getImpl. buildTreeTableModel walks the creator's
 * descriptor definitions recursively and filters them by permissions and render rules into a
 * MenuModelHolder. buildManagerPopup merges the creator's add-on buckets with the social,
 * application and import/export menus in a fixed order, with separators between them.
 */
package com.obviro.netview.app.core.menu;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.common.RIManagerMenuLocator;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.IMenuActionExecutor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItemDescriptor;
import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.menu.MenuPopupBuilder;
import com.obviro.web.component.common.PermissionBundle;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

public class MenuManager<T>
{
  IDataSourceHandler<T> handler;
  IPCViewSource<T, PanelPopup> viewSource;
  List<BeanEntity> selection;
  /**
   * Action executors keyed by string, shared with every MenuCreator this manager creates; it is
   * created lazily when the short constructor was used.
   */
  Map<String, IMenuActionExecutor<T, PanelPopup>> factoryMap;
  MenuCreator<T> creator;
  String contextPath;
  String entityType;

  public MenuManager(String controllerContext, String entityType, IDataSourceHandler<T> handler, IPCViewSource<T, PanelPopup> viewSource)
  {
    contextPath = controllerContext;
    this.handler = handler;
    this.entityType = entityType;
    factoryMap = Maps.newHashMap();
    this.viewSource = viewSource;
    // The creator is bound to the entity type given here; later builds for another entity replace
    // it.
    creator = new MenuCreator(entityType, factoryMap, contextPath + ".impl", handler, viewSource);
  }

  /**
   * Leaves creator, entityType and factoryMap unset; buildTreeTableModel and addDynamicChildren
   * create the map and a creator before they use them.
   */
  public MenuManager(String controllerContext, IDataSourceHandler<T> handler, IPCViewSource<T, PanelPopup> viewSource) {
    contextPath = controllerContext;
    this.handler = handler;
    this.viewSource = viewSource;
  }

  public List<UIComponent> getMenuChildren()
  {
    return getMenuChildren(null);
  }

  public List<UIComponent> getMenuChildren(String prefixId) {
    return creator.getMenus(prefixId);
  }

  public MenuPopup buildManagerPopup()
  {
    return buildManagerPopup(null, null, true);
  }
  public MenuPopup buildContextMenu(String triggerId, String listenerMethod) {
    return buildManagerPopup(triggerId, listenerMethod, false);
  }

  public MenuPopup buildDynamicPopup(String triggerId, String listenerMethod) {
    // The popup id is the trigger id plus "MgrMenu"; the popup is built without children and,
    // unlike the manager popup, is not immediate.
    MenuPopupBuilder mpb = Component.menuPopup(triggerId + "MgrMenu").immediate(false).partialSubmit(true);
    if (listenerMethod != null) {
      mpb.displayListenerVE(EL.get(triggerId, listenerMethod));
    }
    return (MenuPopup)mpb.build();
  }

  /**
   * Returns null when there is no selection or no menu definition for the selection's entity type;
   * otherwise rebuilds the creator for that type and keeps only top-level descriptors that
   * creator.isGranted accepts.
   */
  public MenuModelHolder buildTreeTableModel(BeanEntity selection) {
    if ((selection == null)) {
      return null;
    }
    if (factoryMap == null) {
      factoryMap = Maps.newHashMap();
    }
    creator = new MenuCreator(selection.getEntityType(), factoryMap, contextPath + ".impl", handler, viewSource);
    List<BaseMenuDescriptor<?>> definitions = creator.getDefinitions(selection.getEntityType());

    if ((definitions == null) || (definitions.size() == 0)) {
      return null;
    }
    MenuModelHolder model = new MenuModelHolder();
    FunctionalPerm entityPermission = PermissionManager.getEntityPermission(selection.getEntityType());
    List allPermissions = PermissionManager.getPermissions();
    // The permission manager comes from the application map and may be null; in that case
    // populateTreeModel skips the per-child permission check.
    PermissionManager pm = (PermissionManager)FacesContext.getCurrentInstance().getExternalContext().getApplicationMap().get("permissionManager");

    for (BaseMenuDescriptor<?> bd : definitions) {
      if ((creator.isGranted(bd, entityPermission, allPermissions)))
        populateTreeModel(pm, model, selection, bd, 0);
    }
    return model;
  }

  /**
   * Containers become tree nodes only if their render rule allows them; anything else goes to
   * addTreeItem, which returns null for disallowed or action-less items. Only level 0 containers
   * are put into model.treeModel; deeper nodes are linked to their parent here.
   */
  private MenuTreeNode populateTreeModel(PermissionManager pm, MenuModelHolder model, BeanEntity selection, BaseMenuDescriptor<?> bd, int level) {
    if ((bd.isContainer()) && (isTreeItemAllowed(bd))) {
      MenuContainerDescriptor mcd = (MenuContainerDescriptor)bd;
      MenuTreeNode container = model.addContainer(bd, level);
      level++;
      if (mcd.hasChildren())
      {
        for (BaseMenuDescriptor child : mcd.getChildren())
        {
          // Children whose permissions are not authorized for "rendered" are skipped before
          // recursion, so their subtree never registers actions.
          if (pm != null && child.getPermissions() != null && pm.isNotAuthorized(PermissionBundle.get("rendered", child.getPermissions()))) {
            continue;
          }

          MenuTreeNode node = populateTreeModel(pm, model, selection, child, level);
          if (node != null) {
            container.add(node);
          }
        }
      }
      // A container left with no children is removed from treeModel, which only affects top-level
      // ones; it is still returned to the caller.
      if ((container.getChildCount() == 0) && (model.treeModel != null))
      {
        model.treeModel.remove(container);
      }
      return container;
    }
    return addTreeItem(bd, model);
  }

  /**
   * Only items with an action are registered in the model, under their descriptor id with an
   * ActionEvent listener built from the creator. A top-level item is never placed in treeModel and
   * is reachable only through the model's descriptors and actions.
   */
  private MenuTreeNode addTreeItem(BaseMenuDescriptor<?> bd, MenuModelHolder model)
  {
    if (isTreeItemAllowed(bd)) {
      MenuItemDescriptor item = (MenuItemDescriptor)bd;
      if (item.getAction() != null) {
        return model.addChild(bd, ContextUtil.createActionListener(creator.getActionListener((MenuItemDescriptor)bd), ActionEvent.class));
      }
    }
    return null;
  }

  private boolean isTreeItemAllowed(BaseMenuDescriptor<?> bd)
  {
    // updateFactory runs for each descriptor checked here, before its render rule is looked at.
    creator.updateFactory(bd);
    if (bd.getRenderRule() != null)
      switch (bd.getRenderRule()) {
      // For both conditional rules the creator's render expression is evaluated in the current EL
      // context and its Boolean is returned as is; with no expression the descriptor is allowed.
      case RENDER_FALSE_IF:
      case RENDER_TRUE_IF:
        ValueExpressionHolder veh = creator.getRenderExpression(bd);
        if (veh != null) {
          ValueExpression ve = ContextUtil.createValueExpression(veh);
          return ((Boolean)ve.getValue(FacesContext.getCurrentInstance().getELContext())).booleanValue();
        }
        break;
      case RENDER_ON_MULTI_ONLY:
      // Multi-select-only and no-selection items are always left out of the tree.
      case RENDER_ON_NO_SELECT:
        return false;
      default:
        break;
      }
    return true;
  }

  /**
   * The menu's children are cleared first, so a null entity type leaves it empty. The popup for
   * the new entity type is built in a scratch menu and its children are moved over; the result is
   * true only if at least one child was copied.
   */
  public boolean addDynamicChildren(MenuPopup menu, String entityType)
  {
    if (menu == null) {
      return false;
    }
    menu.getChildren().clear();
    if (entityType == null) {
      return false;
    }
    if (factoryMap == null) {
      factoryMap = Maps.newHashMap();
    }
    // entityType is kept because buildManagerPopup uses it as the default trigger id and for the
    // import/export lookup.
    this.entityType = entityType;
    creator = new MenuCreator(entityType, factoryMap, contextPath + ".impl", handler, viewSource);
    MenuPopup tmpMenu = buildManagerPopup(null, null, true);
    menu.getChildren().addAll(tmpMenu.getChildren());
    return menu.getChildCount() > 0;
  }

  public MenuPopup buildManagerPopup(String triggerId, String listenerMethod, boolean includeApplication)
  {
    // The buckets are requested with the caller's trigger id, before a null one is replaced by the
    // entity type.
    Tuples.T3 addOnItems = creator.getMenuBuckets(triggerId, true);

    if (triggerId == null) {
      triggerId = this.entityType;
    }

    // Immediate, partial-submit popup whose id is derived from the trigger id (or the entity type)
    // with the "mp" prefix and a "MgrMenu" suffix.
    MenuPopupBuilder mpb = Component.menuPopup(EntityFunctions.uniqueId().prefix("mp").apply(triggerId) + "MgrMenu").immediate(true).partialSubmit(true);
    if (listenerMethod != null) {
      mpb.displayListenerVE(EL.get(triggerId, listenerMethod));
    }
    if (addOnItems != null)
    {
      mpb.addAll((List)addOnItems.e0);
    }
    // Final order: bucket e0, then separators and e2 (after the application separator when
    // includeApplication is set, otherwise before the other sections), then e1, then import/export
    // items, then social items followed by application items.
    List defItems = null;
    MenuCreator socialDefCreator = new MenuCreator("Social_ID", factoryMap, contextPath + ".impl", handler, viewSource);
    defItems = socialDefCreator.getMenus(null);
    if (includeApplication) {
      mpb.addSeperator();
      MenuCreator mgrDefCreator = new MenuCreator("*", factoryMap, contextPath + ".impl", handler, viewSource);

      List appItems = mgrDefCreator.getMenus(null);
      if (defItems == null) {
        defItems = appItems;
      } else if (appItems != null) {
        // Application items are appended to the social list, so both land at the end of the popup
        // together.
        defItems.addAll(appItems);
      }
      if ((addOnItems != null) && (addOnItems.e2 != null)) {
        mpb.addAll((List)addOnItems.e2);
        mpb.addSeperator();
      }
    }
    else
    {
      if ((addOnItems != null) && (addOnItems.e2 != null)) {
        mpb.addSeperator();
        mpb.addAll((List)addOnItems.e2);
      }

      // In the context-menu case a separator is added before e1 and the default items only when at
      // least one of them exists.
      if ((defItems != null) || ((addOnItems != null) && (addOnItems.e1 != null)))
      {
        mpb.addSeperator();
      }
    }if ((addOnItems != null) && (addOnItems.e1 != null)) {
      mpb.addAll((List)addOnItems.e1);
    }

    // Import/export entries are added only for entity types registered in the registry under
    // IMPORT_EXPORT.
    if (Registry.isRegistered(RegistryType.IMPORT_EXPORT, entityType)) {
      MenuCreator importExportDef = new MenuCreator("*", factoryMap, contextPath + ".impl", handler, viewSource);

      mpb.addAll(importExportDef.getAdHocMenus(RIManagerMenuLocator.getInstance().locateImportExport(entityType)));
    }
    if (defItems != null) {
      mpb.addAll(defItems);
    }
    return (MenuPopup)mpb.build();
  }

  /**
   * Returns the live shared map, not a copy.
   */
  public Map<String, IMenuActionExecutor<T, PanelPopup>> getImpl() {
    return factoryMap;
  }
}
