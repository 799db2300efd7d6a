/*
 * Extends the task menu locator and keeps the entity type passed to its constructor.
 */
package com.obviro.netview.registry.common;

public class RITaskEntityTypeMenuLocator extends RITaskMenuLocator
{
	String entityType;
	
	public RITaskEntityTypeMenuLocator(String entityType)
	{
		this.entityType = entityType;
	}
}
