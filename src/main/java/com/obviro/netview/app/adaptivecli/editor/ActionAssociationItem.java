/*
 * Mutable bean for one action association: driver owner code and description, model names with a
 * display string, category, enabled flag and identifiers. The edit panel creates it on ADD or
 * mutates it on UPDATE, then sets modified. Defaults are commonType ANY, enabled true and category
 * SHOW.
 */
package com.obviro.netview.app.adaptivecli.editor;

import com.obviro.redcell.interfaces.common.action.dto.ActionCategory;

import java.util.List;

public class ActionAssociationItem {
	Long id;
	String owner;
	String driverDescription;
	String commonType = ActionAssociationEditPanel.ANY_MODEL;
	String actionOid;
	Boolean enabled = true;
	/**
	 * Null after the one-argument constructor; on apply the panel replaces an empty or null list
	 * with ["ANY"].
	 */
	List<String> models;
	/**
	 * Set by the panel to the list's toString form, such as "[M1, M2]"; setModels does not update
	 * it.
	 */
	String modelDisplayString;
	ActionCategory category = ActionCategory.SHOW;
	String actionKey; 
	
	/**
	 * Set to true by the panel's apply; nothing here resets it.
	 */
	boolean modified;
	
	ActionAssociationItem(String owner) {
		this.owner = owner;
	}
	
	ActionAssociationItem(String owner, List<String> models) {
		this.owner = owner;
		this.models = models;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDriverDescription() {
		return driverDescription;
	}

	public void setDriverDescription(String driverDescription) {
		this.driverDescription = driverDescription;
	}

	public String getCommonType() {
		return commonType;
	}

	public void setCommonType(String commonType) {
		this.commonType = commonType;
	}

	public String getActionOid() {
		return actionOid;
	}

	public void setActionOid(String actionOid) {
		this.actionOid = actionOid;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public List<String> getModels() {
		return models;
	}

	public void setModels(List<String> models) {
		this.models = models;
	}

	public ActionCategory getCategory() {
		return category;
	}

	public void setCategory(ActionCategory category) {
		this.category = category;
	}

	public String getActionKey() {
		return actionKey;
	}

	public void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}

	public String getModelDisplayString() {
		return modelDisplayString;
	}

	public void setModelDisplayString(String modelDisplayString) {
		this.modelDisplayString = modelDisplayString;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Lists every field except modified.
	 */
	@Override
	public String toString() {
		return "ActionAssociationItem [id=" + id + ", owner=" + owner
				+ ", driverDescription=" + driverDescription + ", commonType="
				+ commonType + ", actionOid=" + actionOid + ", enabled="
				+ enabled + ", models=" + models + ", modelDisplayString="
				+ modelDisplayString + ", category=" + category
				+ ", actionKey=" + actionKey + "]";
	}

}
