package com.obviro.netview.ui.component.rc.filter;

import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaType;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the filter tree: a criteria group or a single criterion, with its display name and an
 * error flag set when validation finds the group empty.
 */
public class FilterTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from the name, so renaming a node leaves the id the tree posts back unchanged.
	 */
	private String id;
	private String name;
	private FilterCriteriaType type;
	/**
	 * Type and criteria are set separately; nothing here keeps them consistent with each other.
	 */
	private FilterCriteriaBase criteria;
	/**
	 * Nothing here resets it, so a validation pass must set it back to false, or an old error
	 * stays shown.
	 */
	private boolean error;

	/**
	 * The id the tree posts back for the node; FilterTreeUserObject sets it.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FilterCriteriaType getType() {
		return type;
	}

	public void setType(FilterCriteriaType type) {
		this.type = type;
	}

	public FilterCriteriaBase getCriteria() {
		return criteria;
	}

	public void setCriteria(FilterCriteriaBase criteria) {
		this.criteria = criteria;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
