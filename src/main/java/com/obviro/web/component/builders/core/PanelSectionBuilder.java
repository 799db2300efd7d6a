/*
 * Builds a form section: a reference HtmlPanelGroup holding a header bar from PanelBarBuilder
 * followed by a content panel. Children are collected as components or builders and are built only
 * when build runs, then placed into the content panel. PanelSectionCreator is the entry point; it
 * makes the bar's title group from a plain heading or from value-expression headings, and items()
 * hands this builder to the bar so item groups return here.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.base.IComponentBuilder;
import com.obviro.web.component.builders.base.StyleBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

public class PanelSectionBuilder extends BaseBuilder<PanelSectionBuilder>
		implements IComponentBuilder<PanelSectionBuilder> {

	PanelBarBuilder section;

	HtmlPanelGroup reference;

	HtmlPanelGroup content;

	String id;

	/**
	 * Created lazily by style(); while null, build leaves the reference style untouched.
	 */
	protected StyleBuilder<PanelSectionBuilder> intStyle;

	/**
	 * Holds both UIComponent and IBaseBuilder entries and stays null until the first add.
	 */
	private List<Object> children;

	PanelSectionBuilder(PanelBarBuilder section) {
		this.section = section;
	}

	public PanelSectionBuilder id(String id) {
		this.id = id;
		return this;
	}

	public PanelBarBuilder.ItemGroup<PanelSectionBuilder> items() {
		return section.itemGroup(this);
	}

	@Override
	public PanelSectionBuilder add(UIComponent component) {
		// Null components are ignored by this overload.
		if (component != null) {
			if (children == null)
				children = new ArrayList<Object>();
			children.add(component);
		}
		return this;
	}

	public PanelSectionBuilder addNotNull(UIComponent component) {
		if (component != null)
			return add(component);
		return this;
	}

	@Override
	public PanelSectionBuilder add(boolean condition, UIComponent component) {
		if (condition) {
			if (children == null)
				children = new ArrayList<Object>();
			children.add(component);
		}
		return this;
	}

	@Override
	public PanelSectionBuilder add(boolean condition,
			IBaseBuilder component) {
		// Builder entries are stored unbuilt; getChild builds them when getChildren runs.
		if (condition) {
			if (children == null)
				children = new ArrayList<Object>();
			children.add(component);
		}
		return this;
	}

	@Override
	public PanelSectionBuilder add(IBaseBuilder component) {
		if (children == null)
			children = new ArrayList<Object>();
		children.add(component);
		return this;
	}

	@Override
	public PanelSectionBuilder addAll(List<?> components) {
		if (children == null)
			children = new ArrayList<Object>();
		children.addAll(components);
		return this;
	}

	/**
	 * 构建的时候才递归调用，防止不必要的对象构建
	 */
	public List<UIComponent> getChildren() {
		// Returns null rather than an empty list when nothing was added, so buildChildren leaves
		// the parent's children alone.
		if (this.children == null)
			return null;

		List<UIComponent> retChildren = new ArrayList<UIComponent>(
				children.size());
		for (Object child : this.children) {
			// Builder entries are built again on every call, so each call yields new component
			// instances.
			UIComponent builtChild = getChild(child);
			buildChildrensVE(builtChild);
			retChildren.add(builtChild);
		}
		return retChildren;
	}

	public void buildChildren(UIComponent parent) {
		List<UIComponent> c = getChildren();
		if (c != null) {
			// The parent's children are replaced wholesale, so repeated calls do not duplicate
			// them.
			parent.getChildren().clear();
			parent.getChildren().addAll(c);
		}
	}

	private UIComponent getChild(Object child) {
		if (child instanceof IBaseBuilder)
			return ((IBaseBuilder) child).build();
		return (UIComponent) child;
	}

	@Override
	public PanelSectionBuilder clear() {
		// Empties both the collected entries and the content panel's current children.
		if (this.children != null)
			children.clear();
		if (this.content != null && this.content.getChildren() != null)
			content.getChildren().clear();
		return this;
	}

	public StyleBuilder<PanelSectionBuilder> style() {
		if (intStyle == null)
			intStyle = new StyleBuilder<PanelSectionBuilder>(this);
		return intStyle;
	}

	/**
	 * Reference and content are kept after the first call, so a later build reuses them and replaces
	 * reference's children with the bar and content.
	 */
	@Override
	public <T extends UIComponent> T build() {
		if (reference == null)
			reference = new HtmlPanelGroup();

		// The class is reset on every build.
		reference.setStyleClass("formPanel");

		if (this.intStyle != null)
			reference.setStyle(intStyle.toString());

		if (this.content == null)
			this.content = panel().hoverHighlightStyle().build();

		// Header mode is set on the bar before each build of it.
		section.panelHeader(true);

		buildChildren(content);
		setValueExpressions(reference);
		reference.setId(id);
		// Clearing first keeps exactly two children, the bar then the content, across repeated
		// builds.
		reference.getChildren().clear();
		reference.getChildren().add(section.<UIComponent> build());
		reference.getChildren().add(content);

		return (T) reference;
	}

	public static class PanelSectionCreator {

		/**
		 * Each factory method creates a new PanelBarBuilder title group; the shorter overloads
		 * pass null for the tooltip and the icon.
		 */
		public PanelSectionBuilder heading(String heading) {
			return heading(heading, null, null);
		}

		public PanelSectionBuilder headingVE(String headingVE) {
			return headingVE(headingVE, null);
		}

		public PanelSectionBuilder headingVE(String headingVE, String tooltipVE) {
			return headingVE(headingVE, tooltipVE, null);
		}

		public PanelSectionBuilder headingVE(String headingVE, String tooltipVE,
				String iconVE) {

			return new PanelSectionBuilder(new PanelBarBuilder().titleGroup()
					.headingVE(headingVE).tooltipVE(tooltipVE).iconVE(iconVE)
					.end());
		}

		public PanelSectionBuilder heading(String heading, String tooltip) {
			return heading(heading, tooltip, null);
		}

		public PanelSectionBuilder heading(String heading, String tooltip,
				String icon) {

			return new PanelSectionBuilder(new PanelBarBuilder().titleGroup()
					.heading(heading).tooltip(tooltip).icon(icon).end());
		}
	}
}
