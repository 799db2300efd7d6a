/*
 * Turns a static group container into a table group with one parent row and one child row per
 * member. The parent row puts the group id in the common-type column, a blank IP address, and the
 * member count as text in the vendor column. Each child row carries the member's oid, IP address
 * and vendor.
 */
package com.obviro.netview.app.equipmentgroup.function;

import com.obviro.netview.app.equipmentgroup.model.StaticGroupContainer;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.functions.IGroupRecordFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 *   提供可以怎样表现StaticGroup的能力
 */
public class StaticComponentTypeModelFunction implements
		IGroupRecordFunction<StaticGroupContainer, Map<String, String>> {
	@Override
	public TableRecordGroupBean<Map<String, String>> apply(
			StaticGroupContainer model) {
		TableRecordGroupBean<Map<String, String>> group = new TableRecordGroupBean<Map<String, String>>(
				false);
		Map<String, String> data = Maps.newHashMap();
		data.put("RedCell.Config.EquipmentManager_CommonType", model.getId());
		data.put("RedCell.Config.EquipmentManager_IPAddress", "");
		// The count is stored as text: a group with three members gives "3", and an empty group
		// gives "0".
		data.put("RedCell.Config.EquipmentManager_Vendor", model.getMembers()
				.size() + "");
		group.setData(data);

		Map<String, String> memberMap;
		TableRecordGroup<Map<String, String>> trg;
		// With no members the loop adds nothing, so the group has only its parent row.
		for (BeanEntity member : model.getMembers()) {
			memberMap = Maps.newHashMap();
			memberMap.put("oid", member.getEntityID());
			memberMap.put("RedCell.Config.EquipmentManager_IPAddress",
					member.getValue("RedCell.Config.EquipmentManager_IPAddress"));
			memberMap.put("RedCell.Config.EquipmentManager_Vendor",
					member.getValue("RedCell.Config.EquipmentManager_Vendor"));
			trg = new TableRecordGroup<Map<String, String>>();
			trg.setData(memberMap);
			group.addChild(trg);
		}
		return group;
	}
}
