/*
 * Binds ICanvasController so that every injection yields the single CanvasController stored in the
 * JSF application map, which shares canvas sessions across users.
 */
package com.obviro.netview.social.conference;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.IProvider;

public class CanvasControllerProvider implements IProvider<ICanvasController> {

	@Override
	public ICanvasController get() {
		return CanvasController.getInstance();
	}

	public static class CanvasModule extends AbstractModule {

		protected void configure() {
			bind(ICanvasController.class).toProvider(
					CanvasControllerProvider.class);
		}
	}

}
