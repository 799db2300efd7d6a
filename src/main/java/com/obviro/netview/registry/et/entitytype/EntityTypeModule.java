/*
 * Binder module with an empty configure, so loading it adds no bindings.
 */
package com.obviro.netview.registry.et.entitytype;

import com.obviro.common.binder.AbstractModule;

public class EntityTypeModule extends AbstractModule {

	@Override
	protected void configure() {
	}

}
