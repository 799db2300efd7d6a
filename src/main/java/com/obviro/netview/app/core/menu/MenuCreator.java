/*
 * Builds JSF menu item components for an entity type's context menu from the menu descriptors in
 * the registry. Only descriptors that pass the entity and functional permission checks are built.
 * Each built item triggers updateFactory, which creates and caches the executor named by the
 * descriptor's factory id in the shared factory map and gives it the data source handler, view
 * source and its EL context path. The generated action listeners, links and render expressions are
 * EL strings of the form contextToMap['factoryId'].member, which reach those cached executors.
 * getMenuBuckets can split the top-level items into top, lower and middle groups, and getMenus
 * returns only the unsplit top list.
 */
package com.obviro.netview.app.core.menu;

import com.obviro.common.binder.Factory;
import com.obviro.common.collections.Tuples;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.controllers.support.RedirectAsset;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.IMenuActionExecutor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuProp;
import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.locator.Locator;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.web.component.builders.menu.MenuItemBuilder;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

/**
 * the menu creator creates the context menu from the menu descriptors that are
 * registered for an entity type in the registry (<code>RegistryType.CONTEXT_MENU</code>).
 * <p/>
 * the menu action executors are looked up by the factory id of a descriptor and
 * kept in the factory map; the created EL expressions reach them through the
 * context map, e.g. <code>#{contextToMap['factoryId'].action}</code>
 */
@SuppressWarnings("unchecked")
public class MenuCreator<T>
{
	public static final String ID_SEPERATOR = "_";
	/**
	 * attribute key of the confirmation object of a menu item
	 */
	public static final String CONFIRM_OBJ = "confirm";

	/**
	 * request scoped key prefix under which a container with too many items
	 * is stored to be shown in a popup
	 */
	public static final String MAX_ITEM_KEY = "maxMenuItems";

	/**
	 * max number of child items built into a sub menu, more go into a popup
	 */
	private static final int MAX_ITEMS = 20;

	/**
	 * Handed to every executor that updateFactory creates; this class never calls it directly.
	 */
	IDataSourceHandler<T> handler;

	/**
	 * Like the handler, only passed on to newly created executors.
	 */
	IPCViewSource<T, PanelPopup> viewSource;
	
	/**
	 * Shared cache from factory id to executor; updateFactory adds to it, and a factory id whose
	 * lookup failed is stored with a null value.
	 */
	Map<String, IMenuActionExecutor<T, PanelPopup>> factoryMap;

	/**
	 * Name of the EL map through which generated expressions reach executors, used as the prefix
	 * in every built expression string.
	 */
	String contextToMap; 

	String entityType; 

	public MenuCreator(String entityType, Map<String, IMenuActionExecutor<T, PanelPopup>> factoryMap, String contextToMap, IDataSourceHandler<T> handler, IPCViewSource<T, PanelPopup> viewSource)
	{
		this.factoryMap = factoryMap;
		this.contextToMap = contextToMap;
		this.entityType = entityType;
		this.handler = handler; 
		this.viewSource = viewSource; 
	}
	
	/**
	 * creates ui items from the registered menu definitions
	 * @param prefixId to be placed to created items
	 * @return list of menu items, or null if no definitions are registered
	 */
	public <U extends BaseMenuDescriptor<?>> List<UIComponent> getMenus(String prefixId)
	{
		// Without splitting, every granted descriptor lands in the first element, so e0 holds the
		// whole menu.
		Tuples.T3<List<UIComponent>, List<UIComponent>, List<UIComponent>> menus = getMenuBuckets(prefixId, false);
		if (menus != null)
			return menus.e0;
		return null;
	}

	public <U extends BaseMenuDescriptor<?>> Tuples.T3<List<UIComponent>, List<UIComponent>, List<UIComponent>> getMenuBuckets(String prefixId, boolean split)
	{
		// Null here means nothing is registered for the entity type, which gives a null result
		// rather than an empty tuple.
		List<U> defs = getDefinitions(entityType);
		if (defs != null)
		{
			List<UIComponent> top = Lists.newArrayList();
			// The lower and middle lists stay null unless splitting puts at least one granted
			// descriptor into them.
			List<UIComponent> lower = null;
			List<UIComponent> middle = null;
			// Both permission sets are fetched once and reused for every descriptor in the loop.
			FunctionalPerm ownerPerm = PermissionManager.getEntityPermission(entityType);
			List<FunctionalPerm> permissions = PermissionManager.getPermissions();
			for (U bd : defs)
			{
				if (isGranted(bd, ownerPerm, permissions))
				{
					if (split)
					{
						if (bd.isMiddle())
						{
							if (middle == null)
								middle = Lists.newArrayList();
							middle.add(createItem(bd, prefixId));
						}
						else if (bd.isLower())
						{
							if (lower == null)
								lower = Lists.newArrayList();
							lower.add(createItem(bd, prefixId));
						}
						else
							top.add(createItem(bd, prefixId));
					}
					else
						top.add(createItem(bd, prefixId));
				}
			}

			// Tuple order is top, lower, middle; a descriptor that is both middle and lower goes
			// to middle, because that check comes first.
			return Tuples.t(top, lower, middle);
		}
		return null;
	}

	public <U extends BaseMenuDescriptor<?>> List<U> getDefinitions(String entityType)
	{
		/* sort in case of multi entity descriptions */
		List<Locator<List<U>>> locators = (List<Locator<List<U>>>) Registry.getValue(RegistryType.CONTEXT_MENU, entityType);
		if (locators != null)
		{
			List<U> defs = Lists.newArrayList();
			for (Locator<List<U>> locator : locators)
			{
				// A locator may yield null, and that one is skipped; the merged list from all
				// locators is then sorted by the descriptors' natural order.
				List<U> tItems = locator.locate();
				if (tItems != null)
					defs.addAll(tItems);
			}
			if (defs != null)
				Collections.sort(defs);
			return defs;
		}
		return null;
	}

	public <U extends BaseMenuDescriptor<?>> List<UIComponent> getAdHocMenus(List<U> defs)
	{
		List<UIComponent> rval = Lists.newArrayList();
		if (defs != null)
		{
			FunctionalPerm ownerPerm = PermissionManager.getEntityPermission(entityType);
			for (U bd : defs)
			{
				// The permission list is fetched again for each descriptor, and items are built
				// with no id prefix.
				if (isGranted(bd, ownerPerm, PermissionManager.getPermissions()))
				{
					rval.add(createItem(bd, null));
				}
			}
		}
		return rval;
	}

	public <U extends BaseMenuDescriptor<?>> boolean isGranted(U bd, FunctionalPerm ownerPerm, List<FunctionalPerm> allPerm)
	{
		// Starts true, so containers and calls without an owner permission skip the action-type
		// check and go straight to the descriptor's own permissions.
		boolean invPerm = Boolean.TRUE;
		if (!bd.isContainer() && ownerPerm != null)
		{
			MenuItemDescriptor<?> mid = (MenuItemDescriptor<?>) bd;
			if (mid.getActionType() != null)
			{
				// Maps the action type to the matching owner right, for example EDIT needs write
				// and OPEN or NONE needs read; other types keep the value true.
				switch (mid.getActionType())
				{
					case DELETE :
						invPerm = ownerPerm.hasDelete();
						break;
					case EXEC :
						invPerm = ownerPerm.hasExecute();
						break;
					case EDIT :
						invPerm = ownerPerm.hasWrite();
						break;
					case NEW :
						invPerm = ownerPerm.hasAdd();
						break;
					case NONE :
					case OPEN :
						invPerm = ownerPerm.hasRead();
						break;
					default :
						break;
				}
			}
		}

		if (invPerm)
		{
			// Any single listed permission is enough: for entries A and B, the item is granted if
			// the user's FunctionalPerm named after either one contains the required permission
			// value.
			if (bd.getPermissions() != null && bd.getPermissions().length > 0)
			{
				boolean permitted = Boolean.FALSE;
				for (Perm p : bd.getPermissions())
				{
					if (p.getName() != null)
					{
						// Entries are found by equality with FunctionalPerm.get(name), and an
						// entry with a null name is ignored.
						int idx = allPerm.indexOf(FunctionalPerm.get(p.getName()));
						if (idx != -1)
						{
							FunctionalPerm fperm = allPerm.get(idx);
							if (fperm.getPermissions().contains(p.getPermission()))
							{
								permitted = Boolean.TRUE;
								break;
							}
						}
					}
				}
				return permitted;
			}
		}
		return invPerm;
	}


	private UIComponent createItem(BaseMenuDescriptor<?> bd, String prefixId)
	{
		if (bd.isContainer())
		{
			MenuContainerDescriptor<?> mcd = (MenuContainerDescriptor<?>) bd;
			UIComponent container = getComponent(mcd, prefixId);
			if (mcd.hasChildren())
			{
				// A container with 21 or more children is built with no children; getComponent has
				// already stored it in request scope for the popup path.
				if (mcd.getChildren().size() <= MAX_ITEMS)
					for (BaseMenuDescriptor<?> child : mcd.getChildren())
						container.getChildren().add(createItem(child, prefixId));
				/* larger containers are shown in a popup, see getComponent */
			}
			return container;
		}
		return getComponent(bd, prefixId);
	}

	private UIComponent getComponent(BaseMenuDescriptor<?> bd, String prefixId)
	{
		// The executor must be in the factory map before any expression refers to it by factory
		// id.
		updateFactory(bd);
		// With prefix "ctx" and id "open" this gives "ctx_open"; with a null prefix the bare id is
		// used.
		String menuId = buildId(prefixId, bd.getId());
		MenuItemBuilder mib = Component.menuItem(menuId);
		mib.label(bd.getLabel());
		// StringUtils.length treats a null label as 0, so only labels of 16 or more characters
		// also get a tooltip.
		if (StringUtils.length(bd.getLabel()) > 15)
			mib.tooltip(bd.getLabel());
		mib.icon(bd.getIcon());

		addValueExpressions(bd, mib);
		if (bd.isContainer())
		{
			MenuContainerDescriptor<?> mcd = (MenuContainerDescriptor<?>) bd;
			if (mcd.hasChildren())
			{
				/* too many children: the item opens a popup dialog that builds the sub menu
				from the container stored in request scope */
				if (mcd.getChildren().size() > MAX_ITEMS)
				{
					mib.actionListener(EL.mapValue(contextToMap, "mgrMenuActions", "menuPopupAction"));
					// The key is the prefix joined directly to the item id, for example
					// "maxMenuItemsctx_tools"; the popup action is expected to read it back within
					// the same request.
					Registry.setScopedValue(Scope.REQUEST, MAX_ITEM_KEY + menuId, mcd);
					return mib.build();
				}
			}
		}
		else
		{
			MenuItemDescriptor<?> mid = (MenuItemDescriptor<?>) bd;
			int pid = ContextUtil.getPortletId();
			// Because && binds tighter than ||, this matches portlet id 0, or portlet id 23 or 60
			// when the current portlet has the same id; for example, an item with portlet id 23
			// shown in portlet 60 falls to the link branch.
			if (mid.getAction() != null && (mid.getPortletId() == 0 || mid.getPortletId() == 23 && pid == 23 || mid.getPortletId() == 60 && pid == 60))
			{
				mib.actionListener(getActionListener(mid));
				if (mid.getConfirmation() != null)
				{
					UIComponent mi = mib.build();
					// The confirmation object travels with the built component, and the executor
					// action listener is attached before that.
					mi.getAttributes().put(CONFIRM_OBJ, mid.getConfirmation());
					// Rewrites the chained action on the shared descriptor into an EL path;
					// building the same descriptor again leaves the already rewritten value
					// as it is.
					String chained = mid.getConfirmation().getChainedAction();
					if (chained == null || !chained.startsWith("#{"))
						mid.getConfirmation().setChainedAction(EL.mapValue(contextToMap, bd.getFactoryId(), chained));
					return mi;
				}
			}
			else
			{

				if (mid.getTarget() != null)
					mib.target(mid.getTarget());
				
				// Link items with no positive portlet id only get their target and plain
				// attributes.
				if (mid.getPortletId() > 0)
				{
					if (mid.getPortletId() == 8838)
					{/* portal */
						mib.ve("link", "#{nvManager.getPortletDropIn}", String.class, String.class, mid.getBinding());
					}
					else if (mid.getPortletId() == 88140)
					{/* term */
						// For this portlet id, only the binding "TerminalPortlet" gets an onclick;
						// any other binding gets no link, and a null binding throws here.
						if (mid.getBinding().equals("TerminalPortlet"))
						{
							mib.ve("onclick", "#{nvManager.getPortletDropIn}", String.class, String.class, mid.getBinding());
							mib.link("#");
						}
					}
					else if (mid.getPortletNavigateParams() != null)
					{
						Tuples.T2<String, String> t = mid.getPortletNavigateParams();
						// Navigation parameters take precedence over the maximized-view and suffix
						// rules below.
						mib.ve("link", "#{nvManager.getRedirectURL}", String.class, RedirectAsset.class, new RedirectAsset(mid.getPortletId(), t.e0, t.e1));
					}
					else if (NVManager.navigateToMaximizedView(mid.getPortletId()))
					{
						if (mid.getPortletSuffix() != null)
							mib.ve("link", "#{nvManager.getPortletLink}", String.class, String.class, mid.getPortletId() + mid.getPortletSuffix());
						else
						{
							// Without a suffix, the maximized view opens through onclick with a
							// dummy "#" link instead of a plain href.
							mib.ve("onclick", "#{nvManager.getPortletLink}", String.class, Integer.class, mid.getPortletId());
							mib.tooltip("Shift->Click for new Window");
							mib.link("#");
						}
					}
					else if (mid.getPortletSuffix() != null)
						mib.ve("link", "#{nvManager.getPortletLink}", String.class, String.class, mid.getPortletId() + mid.getPortletSuffix());
					else
						mib.ve("link", "#{nvManager.getPortletLink}", String.class, Integer.class, mid.getPortletId());
				}
			}
		}

		return mib.build();
	}

	public String getActionListener(MenuItemDescriptor<?> mid)
	{
		// For example, with map "ctxMap", factory "host" and action "run", EL.mapValue builds the
		// path from those three parts that refers to the executor's action.
		return EL.mapValue(contextToMap, mid.getFactoryId(), mid.getAction());
	}

	private String buildId(String prefixId, String id)
	{
		if (prefixId == null)
			return id;
		return String.format("%s%s%s", prefixId, ID_SEPERATOR, id);
	}

	private void addValueExpressions(BaseMenuDescriptor<?> bd, MenuItemBuilder mib)
	{
		if (bd.hasExpressions())
		{
			for (ValueExpressionHolder exp : bd.getExpressions())
			{
				// Rewrites the descriptor's own expression in place, so the CONTEXT placeholder
				// becomes, for example, ctxMap['host']; later builds find no placeholder to
				// replace.
				if (exp.getExpression().indexOf("CONTEXT") > -1)
				{
					String oldExp = exp.getExpression();
					exp.setExpression(oldExp.replaceAll("CONTEXT", String.format("%s['%s']", contextToMap, bd.getFactoryId())));
				}
				mib.ve(exp);
			}
		}
		// The descriptor permissions also become a render condition on the component, on top of
		// the isGranted filtering done at build time.
		if (bd.getPermissions() != null)
			mib.renderOn(bd.getPermissions());
		if (bd.hasRenderRule())
		{
			mib.ve(getRenderExpression(bd));
		}
	}

	public ValueExpressionHolder getRenderExpression(BaseMenuDescriptor<?> bd)
	{
		ValueExpressionHolder ruleExpHolder = null;
		if (bd.hasRenderRule())
		{
			switch (bd.getRenderRule())
			{
				case RENDER_ON_NO_SELECT :
					ruleExpHolder = getPropertyExp(bd, "selected", true);
					break;
				case RENDER_ON_SELECT :
				case RENDER_ON_SELECT_SECURE :
					if (!bd.isContainer())
					{
						MenuItemDescriptor<?> mid = (MenuItemDescriptor<?>) bd;
						// Select rules on items with portlet id 60 use multiSelectedLink and break
						// early, whether the rule is secure or not.
						if (mid.getPortletId() == 60)
						{
							ruleExpHolder = getPropertyExp(bd, "multiSelectedLink");
							break;
						}
					}

					if (bd.getRenderRule() == MenuProp.RENDER_ON_SELECT_SECURE)
						ruleExpHolder = getPropertyExp(bd, "selectedSecure");
					else
						ruleExpHolder = getPropertyExp(bd, "selected");
					break;
				case RENDER_ON_SINGLESEL_ONLY :
				case RENDER_ON_SINGLESEL_ONLY_SECURE :
					if (!bd.isContainer())
					{
						MenuItemDescriptor<?> mid = (MenuItemDescriptor<?>) bd;
						// The "Link" variants apply to pure navigation items with a positive
						// portlet id, and to action items on portlet 23.
						if (mid.getAction() == null && mid.getPortletId() > 0 || mid.getAction() != null && mid.getPortletId() == 23)
						{
							if (bd.getRenderRule() == MenuProp.RENDER_ON_SINGLESEL_ONLY_SECURE)
								ruleExpHolder = getPropertyExp(bd, "secureSingleSelectedLink");
							else
								ruleExpHolder = getPropertyExp(bd, "singleSelectedLink");
							break;
						}
					}
					if (bd.getRenderRule() == MenuProp.RENDER_ON_SINGLESEL_ONLY_SECURE)
						ruleExpHolder = getPropertyExp(bd, "secureSingleSelected");
					else
						ruleExpHolder = getPropertyExp(bd, "singleSelected");
					break;
				case RENDER_ON_MULTI_ONLY :
					ruleExpHolder = getPropertyExp(bd, "selectionMultiple");
					break;
				case RENDER_ON_MULTI_ONLY_SECURE :
					ruleExpHolder = getPropertyExp(bd, "secureSelectionMultiple");
					break;
				case RENDER_TRUE_IF :
					// A null render method name gives a null holder, because getPropertyExp
					// returns null for a null property.
					ruleExpHolder = getPropertyExp(bd, bd.getRenderMethodName());
					break;
				case RENDER_FALSE_IF :
					ruleExpHolder = getPropertyExp(bd, bd.getRenderMethodName(), true);
					break;
				default :
					break;
			}
		}
		return ruleExpHolder;
	}

	private ValueExpressionHolder getPropertyExp(BaseMenuDescriptor<?> bd, String exp)
	{
		return getPropertyExp(bd, exp, false);
	}

	private ValueExpressionHolder getPropertyExp(BaseMenuDescriptor<?> bd, String exp, boolean negate)
	{
		if (exp == null)
			return null;

		ValueExpressionHolder ve;
		// When the descriptor supplies a method value, the holder also carries one parameter type
		// and its value for a method-style call.
		if (bd.hasMethodValueEL())
			ve = new ValueExpressionHolder("rendered", "", Boolean.class, new Class[]{bd.getParamClassType()}, new Object[]{bd.getParamValue()});
		else
			ve = new ValueExpressionHolder("rendered", "", Boolean.class);

		// With map "ctxMap", factory "host", property "selected" and negate set, the result is
		// "#{!ctxMap['host'].selected}".
		if (negate)
			ve.setExpression(String.format("#{!%s['%s'].%s}", contextToMap, bd.getFactoryId(), exp));
		else
			ve.setExpression(String.format("#{%s['%s'].%s}", contextToMap, bd.getFactoryId(), exp));
		return ve;

	}

	void updateFactory(BaseMenuDescriptor<?> bd)
	{
		if (bd.getFactoryId() != null)
		{
			@SuppressWarnings({"rawtypes", "unchecked"})
			IMenuActionExecutor<T, PanelPopup> executor = null;
			// Each factory id is resolved at most once per map, and later descriptors with the
			// same id reuse the cached executor.
			if (!factoryMap.containsKey(bd.getFactoryId()))
			{
				try
				{
					// If the named instance cannot be created or configured, the Throwable is
					// swallowed and the null or partly configured executor is still stored below.
					executor = Factory.getNamedInstance(IMenuActionExecutor.class, bd.getFactoryId());
					executor.setDataSourceHandler(handler);
					executor.setViewSource(viewSource);
					executor.setContextPath(String.format("%s['%s']", contextToMap, bd.getFactoryId()));
				}
				catch (Throwable t)
				{
				}

				factoryMap.put(bd.getFactoryId(), executor);
			}
		}
	}
}
