package com.obviro.nvcore.config.manager.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the children of a {@link MenuContainerDescriptor}. They are declared here, in a class
 * without type parameters, so that they keep their element type where the container is used as
 * a raw type.
 */
public abstract class AbstractMenuContainer extends BaseMenuDescriptor<AbstractMenuContainer> {
	private static final long serialVersionUID = 6311503940651385170L;

	/**
	 * Null until the first child is added.
	 */
	List<BaseMenuDescriptor<?>> children;

	/**
	 * Package-private, so subclasses live only in this package.
	 */
	AbstractMenuContainer(String id, String factoryId, String label) {
		super(id, factoryId, label);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	/**
	 * Adds a child entry (item or container); children keep the order they are added in.
	 */
	public MenuContainerDescriptor<?> add(BaseMenuDescriptor<?> child) {
		if (children == null)
			children = new ArrayList<BaseMenuDescriptor<?>>();
		// Sets the child's parent so its table label includes this container; a child added to two
		// containers keeps the last one as parent.
		child.parent = this;
		children.add(child);
		// Throws ClassCastException unless the concrete container is a MenuContainerDescriptor.
		return (MenuContainerDescriptor<?>) this;
	}

	public boolean hasChildren() {
		return children != null && !children.isEmpty();
	}

	public List<BaseMenuDescriptor<?>> getChildren() {
		// Null when no child was added; otherwise the live list, so changes to it change the menu.
		return children;
	}
}
