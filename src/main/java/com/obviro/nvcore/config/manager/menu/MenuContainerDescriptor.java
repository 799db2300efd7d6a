package com.obviro.nvcore.config.manager.menu;

import com.obviro.nvcore.aop.Perm;

/**
 * A sub menu: a labelled entry whose children are shown beneath it. Created by
 * {@link MenuItem#createContainer(String, String)}. The setters return the container itself.
 *
 * @param <T> the kind of child descriptors held
 */
public class MenuContainerDescriptor<T extends BaseMenuDescriptor<?>> extends AbstractMenuContainer {
	private static final long serialVersionUID = -2257683624418419009L;

	/**
	 * Only this package can construct it. MenuItem passes a null factory id from its two-argument
	 * createContainer.
	 */
	MenuContainerDescriptor(String id, String factoryId, String label) {
		super(id, factoryId, label);
	}

	/**
	 * Each override only narrows the return type, so a chain of setters keeps the container type.
	 * The state itself lives in AbstractMenuContainer.
	 */
	@Override
	public MenuContainerDescriptor<T> icon(String icon) {
		super.icon(icon);
		return this;
	}

	@Override
	public MenuContainerDescriptor<T> priority(int priority) {
		super.priority(priority);
		return this;
	}

	@Override
	public MenuContainerDescriptor<T> lower() {
		super.lower();
		return this;
	}

	@Override
	public MenuContainerDescriptor<T> middle() {
		super.middle();
		return this;
	}

	@Override
	public MenuContainerDescriptor<T> grant(Perm... permissions) {
		super.grant(permissions);
		return this;
	}

	/**
	 * A new setter added here must also call super and return this, or chained calls fall back to
	 * the base type.
	 */
	@Override
	public MenuContainerDescriptor<T> renderOnNoSelect() {
		super.renderOnNoSelect();
		return this;
	}

	@Override
	public MenuContainerDescriptor<T> renderOnSelect() {
		super.renderOnSelect();
		return this;
	}

	@Override
	public MenuContainerDescriptor<T> renderOnlySingleSelect() {
		super.renderOnlySingleSelect();
		return this;
	}

	@Override
	public MenuContainerDescriptor<T> renderOnSecureSingleSelect() {
		super.renderOnSecureSingleSelect();
		return this;
	}

	@Override
	public MenuContainerDescriptor<T> renderMethodResultsTrue(String methodName) {
		super.renderMethodResultsTrue(methodName);
		return this;
	}

	@Override
	public MenuContainerDescriptor<T> renderMethodResultsTrue(String methodName, Object paramValue, Class<?> paramClassType) {
		super.renderMethodResultsTrue(methodName, paramValue, paramClassType);
		return this;
	}

	@Override
	public MenuContainerDescriptor<T> renderMethodResultsFalse(String methodName) {
		super.renderMethodResultsFalse(methodName);
		return this;
	}
}
