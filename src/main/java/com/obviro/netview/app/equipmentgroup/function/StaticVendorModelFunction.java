/*
 * Builds the vendor-keyed version of a static group table. The parent row puts the group id in the
 * vendor column, a blank IP address, and the member count as text in the common-type column. Each
 * member becomes a child row with its IP address and common type.
 */
package com.obviro.netview.app.equipmentgroup.function;

import com.obviro.netview.app.equipmentgroup.model.StaticGroupContainer;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.functions.IGroupRecordFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;
import com.google.common.collect.Maps;

import java.util.Map;

public class StaticVendorModelFunction implements
		IGroupRecordFunction<StaticGroupContainer, Map<String, String>> {

	@Override
	public TableRecordGroupBean<Map<String, String>> apply(
			StaticGroupContainer model) {
		TableRecordGroupBean<Map<String, String>> group = new TableRecordGroupBean<Map<String, String>>(
				false);
		Map<String, String> data = Maps.newHashMap();
		data.put("RedCell.Config.EquipmentManager_Vendor", model.getId());
		data.put("RedCell.Config.EquipmentManager_IPAddress", "");
		data.put("RedCell.Config.EquipmentManager_CommonType", model.getMembers()
				.size() + "");
		group.setData(data);
		Map<String, String> memberMap;
		TableRecordGroup<Map<String, String>> trg;
		for (BeanEntity member : model.getMembers()) {
			memberMap = Maps.newHashMap();
			// Child rows here have no "oid" key. The member's entity id fills the vendor column
			// instead.
			memberMap.put("RedCell.Config.EquipmentManager_Vendor", member.getEntityID());
			memberMap.put("RedCell.Config.EquipmentManager_IPAddress",
					member.getValue("RedCell.Config.EquipmentManager_IPAddress"));
			memberMap.put("RedCell.Config.EquipmentManager_CommonType",
					member.getValue("RedCell.Config.EquipmentManager_CommonType"));
			trg = new TableRecordGroup<Map<String, String>>();
			trg.setData(memberMap);
			group.addChild(trg);
		}
		return group;
	}

}
