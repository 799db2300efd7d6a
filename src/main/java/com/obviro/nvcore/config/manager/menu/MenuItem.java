package com.obviro.nvcore.config.manager.menu;

/**
 * Factory of menu descriptors.
 */
public final class MenuItem {

	/**
	 * Holds static factories only and is never instantiated.
	 */
	private MenuItem() {
	}

	/**
	 * @param id menu item id
	 * @param factoryId name of the {@link IMenuActionExecutor} that runs the item's action
	 * @param label shown text
	 */
	public static UserMenuItemDescriptor create(String id, String factoryId, String label) {
		return new UserMenuItemDescriptor(id, factoryId, label);
	}

	/** a common item of the default executor, see {@link DefaultMenuItemDescriptor} */
	public static DefaultMenuItemDescriptor createDefault(String id) {
		// The factory id is always that of the default executor.
		return new DefaultMenuItemDescriptor(id);
	}

	public static MenuContainerDescriptor<BaseMenuDescriptor<?>> createContainer(String id, String label) {
		// The same as the three-argument form, but with a null factory id.
		return new MenuContainerDescriptor<BaseMenuDescriptor<?>>(id, null, label);
	}

	/**
	 * @param factoryId executor on which the container's render rule is evaluated
	 */
	public static MenuContainerDescriptor<BaseMenuDescriptor<?>> createContainer(String id, String factoryId, String label) {
		return new MenuContainerDescriptor<BaseMenuDescriptor<?>>(id, factoryId, label);
	}
}
