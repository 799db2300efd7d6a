package com.obviro.nvcore.config.manager.views;

import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

/**
 * What a view function shows: one attribute of one entity, with the entity's type.
 */
public class BEViewContainer {

	/**
	 * All fields are final and set once. None of them is checked for null.
	 */
	private final BeanInfo contentEntityType;
	private final BeanEntity entityData;
	private final String attribute;

	public BEViewContainer(BeanInfo contentEntityType, BeanEntity entityData, String attribute) {
		this.contentEntityType = contentEntityType;
		this.entityData = entityData;
		this.attribute = attribute;
	}

	public BeanInfo getContentEntityType() {
		return contentEntityType;
	}

	public BeanEntity getEntityData() {
		return entityData;
	}

	public String getAttribute() {
		return attribute;
	}
}
