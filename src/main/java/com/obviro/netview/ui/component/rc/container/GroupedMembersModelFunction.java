/*
 * Turns a group model into a two-level table record. The header row holds the group id, a blank
 * oid and the member count. It has one child row per member, holding that member's entity type and
 * oid with a blank count. Every row uses the same three keys, so header and member rows fill the
 * same columns.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.functions.IGroupRecordFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;
import com.google.common.collect.Maps;

import java.util.Map;

@SuppressWarnings("rawtypes")
public class GroupedMembersModelFunction implements IGroupRecordFunction<GroupModelContainer<BeanSummary>, Map<String, String>> {

  @SuppressWarnings("unchecked")
  @Override
  public TableRecordGroupBean<Map<String, String>> apply(GroupModelContainer<BeanSummary> model) {
    // The raw constructor call is why the unchecked and rawtypes warnings are suppressed on this
    // class and method.
    TableRecordGroupBean<Map<String, String>> group = new TableRecordGroupBean(false);
      
    // group header row
    Map<String, String> data = Maps.newHashMap();
    data.put("entityType", model.getId());
    data.put("oid", "");
    // The count is the member list's size as text, so three members give "3". Member rows below
    // leave this key empty.
    data.put("count", model.getMembers().size() + "");
    group.setData(data);
    
    for (BeanSummary member: model.getMembers()) {
      Map<String, String> memberMap = Maps.newHashMap();
      memberMap.put("entityType", member.getEntityType());
      memberMap.put("oid", member.getOid()); 
      memberMap.put("count", ""); 
      TableRecordGroup<Map<String, String>> trg = new TableRecordGroup<>();
      trg.setData(memberMap);
      group.addChild(trg);
    }
    
    return group;
  }
 }
