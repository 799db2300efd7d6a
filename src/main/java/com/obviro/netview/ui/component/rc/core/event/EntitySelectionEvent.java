/*
 * Carries one selection notification: the entity type, an optional list of selected entities, and
 * a Type telling listeners what happened. Each Type also says whether it is a closing action.
 */
package com.obviro.netview.ui.component.rc.core.event;

import com.obviro.transport.beans.BeanEntity;

import java.util.List;

/**
 * Used to notify listeners when an item has been selected.
 */
public class EntitySelectionEvent {
	
	
	/**
	 * Each constant's flag is what isClosingAction returns. SELECT_MULTI is the only one that
	 * reports false.
	 */
	public static enum Type {
		
		
		SELECT_SINGLE(true),
		SELECT_MULTI(false),
		DONE(true),
		CANCEL(true);
		
		boolean closeAction;
		private Type(boolean closeAction) {
			this.closeAction = closeAction;
		}
		
		public boolean isClosingAction() {
			return closeAction;
		}
	}
	
	String entityType;
	List<BeanEntity> selection;
	Type eventType;
	

	/**
	 * This constructor leaves selection null, so getSelection returns null for events built this
	 * way.
	 */
	public EntitySelectionEvent(String entityType, Type eventType) {
		super();
		this.entityType = entityType;
		this.eventType = eventType;
	}


	/**
	 * 
	 * @param entityType
	 * @param selection
	 * @param eventType
	 */
	public EntitySelectionEvent(String entityType, List<BeanEntity> selection, Type eventType) {
		// Keeps the caller's list as it is rather than copying it.
		super();
		this.entityType = entityType;
		this.selection = selection;
		this.eventType = eventType;
	}


	public String getEntityType() {
		return entityType;
	}


	public List<BeanEntity> getSelection() {
		return selection;
	}


	public Type getType() {
		return eventType;
	}


	/** 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		result.append("EntitySelectionEvent \n[\n");
		result.append("entityType=").append(entityType).append(",\n");
		result.append("selection=").append(selection).append(",\n");
		result.append("eventType=").append(eventType);
		result.append("\n]");

		return result.toString();
	}

	
}
