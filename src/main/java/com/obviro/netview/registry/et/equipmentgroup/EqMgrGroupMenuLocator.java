/*
 * Builds the equipment group context menu: a root container with New entries and, when static
 * groups exist, an Add to Static Group container that lists every group once under All Groups and
 * again under each of its categories. locate fetches the static groups by category from the
 * equipment group service, sorts categories and groups by name, and generates numbered menu ids.
 * On the same call that builds the menu, it also stores a map from each generated id to the
 * group's entity id, in request scope under STATIC_GROUPS_KEY.
 */
package com.obviro.netview.registry.et.equipmentgroup;

import com.obviro.netview.app.core.sort.BeanEntityComparator;
import com.obviro.netview.app.core.sort.BeanSummaryComparator;
import com.obviro.netview.app.equipmentgroup.ResourceGroupActionImpl;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.equipmentgroup.IEquipmentGroupService;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class EqMgrGroupMenuLocator extends AbstractMenuLocator {

	private static final String ADD_EQUIPMENT_TO_GROUP = "addEquipmentToGroup";

	private static final String GROUP_PREFIX_ID = "Group_";

	private static final String NEW_DYNAMIC_GROUP = "newDynamicGroup";

	private static final String NEW_STATIC_GROUP_WITH_EQUIPMENT = "newStaticGroupWithEquipment";

	private static final String NETWORK_PNG = "/images/application/servers-network.png";

	static final String MSG_CAT = "menu.eqpgroup";

	public static final String STATIC_GROUPS_KEY = "CurrentStaticGroupList";

	public static final String EXEC_EQP_MGR_ROOT_ACTION_ID = "EqpMgrGrpRoot"; //$NON-NLS-1$

	public static final String EXEC_EQP_MGR_NEW_ACTION_ID = "EqpMgrGrpNew"; //$NON-NLS-1$

	public static final String EXEC_EQP_MGR_NEW_STATIC_ACTION_ID = "EqpMgrGrpNewStatic"; //$NON-NLS-1$

	public static final String EXEC_EQP_MGR_NEW_DYNAMIC_ACTION_ID = "EqpMgrGrpNewDynamic"; //$NON-NLS-1$

	public static final String EXEC_EQP_MGR_NEW_DYNAMIC2_ACTION_ID = "EqpMgrGrpNewDynamic2"; //$NON-NLS-1$

	public static final String EXEC_EQP_MGR_ADD_TO_STATIC_ACTION_ID = "EqpMgrGrpAddToStatic"; //$NON-NLS-1$

	public static final String EXEC_EQP_MGR_CATEGORY_ID = "EqpMgrGrpCategory"; //$NON-NLS-1$

	public EqMgrGroupMenuLocator() {
		// The RC_EquipmentGroup key and bundle name go to the base locator; addModule then binds
		// equipmentGroupMenuAction, the module name every item in locate passes.
		super(MSG_CAT, "RC_EquipmentGroup", "localization.equipmentgroup_messages"); //$NON-NLS-1$
		
		

		addModule("equipmentGroupMenuAction", ResourceGroupActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		final List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

		MenuContainerDescriptor root = MenuItem
				.createContainer(EXEC_EQP_MGR_ROOT_ACTION_ID, "equipmentGroupMenuAction", msg(6)) //$NON-NLS-1$
				.icon(msg(106))
				.grant(Perm.ADD("RCCore:ConfigureEquipGroups")); //$NON-NLS-1$
		items.add(root);

		MenuContainerDescriptor newGroup = MenuItem
				.createContainer(EXEC_EQP_MGR_NEW_ACTION_ID, "equipmentGroupMenuAction", msg(8)).icon(msg(108))
				.renderOnSelect().grant(Perm.ADD("RCCore:ConfigureEquipGroups")); //$NON-NLS-1$ //$NON-NLS-2$
		root.add(newGroup);

		newGroup.add(
				MenuItem.create(EXEC_EQP_MGR_NEW_STATIC_ACTION_ID, "equipmentGroupMenuAction", msg(2)).icon(msg(102)).renderOnSelect()
						.actionNew(NEW_STATIC_GROUP_WITH_EQUIPMENT));
		newGroup.add(
				MenuItem.create(EXEC_EQP_MGR_NEW_DYNAMIC_ACTION_ID, "equipmentGroupMenuAction", msg(3)).icon(msg(103))
						.actionNew(NEW_DYNAMIC_GROUP));
		// Dynamic group creation appears twice: inside newGroup, which renders on selection, and
		// here at root level, rendered only with no selection.
		root.add(MenuItem.create(EXEC_EQP_MGR_NEW_DYNAMIC2_ACTION_ID, "equipmentGroupMenuAction", msg(9)).icon(msg(109))
				.renderOnNoSelect().actionNew(NEW_DYNAMIC_GROUP));

		final Map<String, List<BeanEntity>> categoryMap = getGroupsByCategory();
		// If the service failed, getGroupsByCategory returns null and isNotEmpty is false, so
		// neither the add-to-group container nor the request-scoped map is created.
		if (MapUtils.isNotEmpty(categoryMap)) {
			// One counter numbers all generated ids across All Groups and every category, so ids
			// stay unique even though each group is listed twice. Example: categories A with two
			// groups and B with one give All Groups ids Group_0 to Group_2 under
			// EqpMgrGrpCategory_0, then EqpMgrGrpCategory_3 holding Group_3 and Group_4, then
			// EqpMgrGrpCategory_5 holding Group_5.
			int index = 0;
			Map<String, String> staticGroupMap = new HashMap<String, String>();
			// Add to Static Group
			final MenuContainerDescriptor addToGroup = MenuItem
					.createContainer(EXEC_EQP_MGR_ADD_TO_STATIC_ACTION_ID, "equipmentGroupMenuAction", msg(7)).renderOnSelect().icon(msg(107))
					.grant(Perm.WRITE("RCCore:ConfigureEquipGroups")); //$NON-NLS-1$
			root.add(addToGroup);

			List<BeanEntity> allGroupEntities = getCompleteGroupList(categoryMap.values());
			// all groups, regardless of category
			if (CollectionUtils.isNotEmpty(allGroupEntities)) {
				final MenuContainerDescriptor categoryMI = (MenuContainerDescriptor) MenuItem
						.createContainer(EXEC_EQP_MGR_CATEGORY_ID + '_' + index, "equipmentGroupMenuAction", "All Groups ...")
						.icon(NETWORK_PNG);
				addToGroup.add(categoryMI);

				// Sorts the combined copy, so the category lists keep their own order until their
				// own sort below.
				Collections.sort(allGroupEntities, new BeanEntityComparator("RC_EquipmentGroup_Name", false));
				for (BeanEntity entity : allGroupEntities) {
					String id = GROUP_PREFIX_ID + index;
					categoryMI.add(MenuItem.create(id, "equipmentGroupMenuAction", entity.getValue("RC_EquipmentGroup_Name"))
							.action(ADD_EQUIPMENT_TO_GROUP).icon(msg(107)));
					staticGroupMap.put(id, entity.getEntityID());
					index++;
				}
			}
			List<BeanSummary> sortedCategories = sortCategories(categoryMap.keySet());
			if (CollectionUtils.isNotEmpty(sortedCategories)) {
				for (BeanSummary categorySum : sortedCategories) {
					// The lookup depends on each summary's oid matching the category key it was
					// fetched with in sortCategories.
					List<BeanEntity> categoryGroups = categoryMap.get(categorySum.getOid());
					if (CollectionUtils.isNotEmpty(categoryGroups)) {
						final MenuContainerDescriptor categoryMI = (MenuContainerDescriptor) MenuItem
								.createContainer(EXEC_EQP_MGR_CATEGORY_ID + '_' + index, "equipmentGroupMenuAction", categorySum.getName())
								.icon("/images/contextmenu/category-label.png");
						addToGroup.add(categoryMI);

						// Sorts the service's list in place by group name before its items are
						// created.
						Collections.sort(categoryGroups, new BeanEntityComparator("RC_EquipmentGroup_Name", false));
						for (BeanEntity entity : categoryGroups) {
							String id = GROUP_PREFIX_ID + index;
							categoryMI.add(MenuItem.create(id, "equipmentGroupMenuAction", entity.getValue("RC_EquipmentGroup_Name"))
									.action(ADD_EQUIPMENT_TO_GROUP).icon(msg(107)));
							staticGroupMap.put(id, entity.getEntityID());
							index++;
						}
					}
				}
			}
			// Written only when categoryMap is non-empty; an empty map is stored if every category
			// list was empty.
			Registry.setScopedValue(Scope.REQUEST, STATIC_GROUPS_KEY, staticGroupMap);
		}

		return items;
	}

	/**
	 * Concatenates the category lists in map iteration order; a group found in several categories
	 * appears once per category in the result.
	 */
	private List<BeanEntity> getCompleteGroupList(Collection<List<BeanEntity>> values) {
		List<BeanEntity> list = new ArrayList<BeanEntity>();
		for (List<BeanEntity> grpList : values) {
			list.addAll(grpList);
		}
		return list;
	}

	/**
	 * Resolves each category oid to its BeanSummary through NVManager's summary lookup and sorts
	 * the summaries with BeanSummaryComparator; an empty or null set yields an empty list.
	 */
	private List<BeanSummary> sortCategories(Set<String> categoryOidSet) {
		List<BeanSummary> sortedList = new ArrayList<BeanSummary>();
		if (CollectionUtils.isNotEmpty(categoryOidSet)) {
			for (String categoryOid : categoryOidSet) {
				sortedList.add(NVManager.getInstance().getSummary().get(categoryOid));
			}
			Collections.sort(sortedList, new BeanSummaryComparator(false));
		}
		return sortedList;
	}

	/**
	 * Asks the equipment group service for static groups keyed by category oid; any exception is
	 * printed to standard output and null is returned, which locate treats as no groups.
	 */
	private Map<String, List<BeanEntity>> getGroupsByCategory() {
		IEquipmentGroupService eqService = ServiceFactory.get(IEquipmentGroupService.class);
		Map<String, List<BeanEntity>> groups = null;
		try {
			groups = eqService.getGroupEntitiesByCategory(EquipmentGroupType.STATIC);
		} catch (Exception e) {
			System.out.println("ERROR::::::::::::: Unable to get Static Groups by category: " + e.getMessage());
		}
		return groups;
	}
}
