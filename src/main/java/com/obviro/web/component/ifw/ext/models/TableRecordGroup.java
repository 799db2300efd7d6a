/*
 * Builds a tree of table records, where each group keeps a list of child groups that is created on
 * the first add. Raw values passed to addChild(T) are each wrapped in a new childless group before
 * being added.
 */
package com.obviro.web.component.ifw.ext.models;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * 
 * 父子关系结构
 */
public class TableRecordGroup<T> extends TableRecord<T>{

	//子关系列表
	private List<TableRecordGroup<?>> childRecords;
  
	/** 
	 * @return the childRecords
	 */
	public List<TableRecordGroup<?>> getChildRecords() {
		return childRecords;
	}
	
	public boolean hasChildren(){
		return childRecords != null && childRecords.size() > 0;
	}
	
	/**
	 * This is the same test as hasChildren, so it is true only when at least one child is held.
	 */
	public boolean isChildren(){
		return childRecords != null && childRecords.size() > 0;
	}

	/** 
	 * 在原子结构里再加一层群组
	 */
	public void addChild(TableRecordGroup<T> record) {
		// Until something is added, getChildRecords returns null rather than an empty list.
		if (childRecords == null) {
			childRecords = Lists.newArrayList();
		}
		childRecords.add(record);
	}
	
	public void addChildNode(TableRecordGroup<?> record){
		if (childRecords == null) {
			childRecords = Lists.newArrayList();
		}
		childRecords.add(record);
	}
	
	/** 
	 * 直接在群组列表里添加子节点
	 * @param record
	 */
	public void addChild(T record) {
		if (childRecords == null) {
			childRecords = Lists.newArrayList();
		}
		 TableRecordGroup<T> tr = new TableRecordGroup<T>();
		 tr.setData(record);
		 childRecords.add(tr);
	}

	public void removeChild(TableRecordGroup<T> record) {
		if (childRecords != null){
			// List.remove matches by equals, and the record types shown don't override it, so only
			// the same instance is removed.
			childRecords.remove(record);
		}
	}
	
}
