package com.obviro.web.component.builders.base;

import com.obviro.web.component.style.Style;
import com.icesoft.faces.component.IceExtended;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.NamingContainer;
import javax.faces.context.FacesContext;

/**
 * Base for fluent JSF component builders: every setter stores its value and returns this cast to
 * T, and the component is only touched later by passthru and the build helpers.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractBuilder<T extends IComponentBuilder<T>, M extends UIComponent> extends BaseBuilder<T> implements IComponentBuilder<T>
{
	protected String id;
	protected String style;
	protected String styleClass;
	protected StyleBuilder<T> intStyle;
	protected UIComponent retainedRef;
	protected boolean partialSubmit;
	protected Boolean rendered;
	protected boolean retain;
	
	/**
	 * When set, passthru records each built component under its id, keeping the first component
	 * seen for an id and ignoring later duplicates.
	 */
	Map<String, M> idMap;
	
	@SuppressWarnings("deprecation") 
	protected void passthru(UIComponent component)
	{
		component.setId(id);
		idNamingContainer(component);
		// Only the first component built with a given id enters the map, so rebuilding with the
		// same id never replaces the earlier entry.
		if ((id != null) && (this.idMap != null) && (!this.idMap.containsKey(id))) this.idMap.put(id, (M) component);
		// A null rendered flag leaves the component's own rendered state alone; only an explicit
		// rendered call overrides it.
		if (rendered != null) component.setRendered(rendered);
		if (component instanceof IceExtended) ((IceExtended) component).setPartialSubmit(partialSubmit);
	}

	public boolean isRendered()
	{
		// Reports false only after an explicit rendered(false); an unset flag counts as rendered.
		if ((rendered != null) && (rendered == false)) return rendered;
		return Boolean.TRUE;
	}

	public T addIdentifiedToMap(Map<String, M> idMap)
	{
		this.idMap = idMap;
		return (T) this;
	}

	/**
	 * Build and apply the supplied id to the component
	 * @param id
	 */
	public T id(String id)
	{
		this.id = id;

		return (T) this;
	}
	
	/**
	 * Build this component instance once and then reuse the instance for each subsequent build call
	 * @return Builder instance retaining the built component.
	 */
	public T retain()
	{
		this.retain = true;
		return (T) this;
	}

	/**
	 * Access to the internal StyleBuilder
	 */
	public StyleBuilder<T> style() 
	{
		if (intStyle == null) 
			intStyle = new StyleBuilder<T>((T) this);
		
		return intStyle;
	}

	/**
	 * Explicit CSS definition
	 * @param style
	 * @return
	 */
	public T styleCSS(String style)
	{
		// A trailing semicolon is added so the StyleBuilder CSS appended in getStyle forms a valid
		// declaration list, e.g. "color:red" + "width:10px;" gives "color:red;width:10px;".
		if ((style != null) && (!style.endsWith(";")))
			style = style.concat(";");

		this.style = style;		
		return (T) this;
	}
	
	public T styleClass(String styleClass)
	{
		this.styleClass = styleClass;
		return (T) this;
	}

	public T rendered(boolean rendered)
	{
		this.rendered = rendered;
		return (T) this;
	}

	public T partialSubmit(boolean partialSubmit)
	{
		this.partialSubmit = partialSubmit;
		return (T) this;
	}
	
	/*
	 * Children/nesting functions
	 */

	private List<Object> children;

	public T add(UIComponent component)
	{
		if (component != null) {
			if (children == null)
				children = new ArrayList<Object>();
	
			children.add(component);
		}
		return (T) this;
	}

	public T add(boolean condition, UIComponent component) 
	{
		if (condition)
		{
			// Unlike add(UIComponent), a null component is still stored when the condition holds,
			// and getChildren then returns a null entry.
			if (this.children == null)
				this.children = new ArrayList<Object>();
	
			children.add(component);
		}
		return (T) this;
	}

	//Do not use directly - for internal compound builders use only
	public T add(boolean condition, IBaseBuilder component)
	{
		if (condition)
		{
			if (this.children == null)
				this.children = new ArrayList<Object>();
	
			children.add(component);
		}
		return (T) this;
	}
	
	//Do not use directly - for internal compound builders use only
	public T add(IBaseBuilder component)
	{
		if (component != null)
		{
			if (this.children == null)
				this.children = new ArrayList<Object>();
	
			children.add(component);
		}
		return (T) this;		
	}
	
	/** Do not use directly - for internal use only **/
	public T addAll(List<?> components)
	{
		if (this.children == null)
			this.children = new ArrayList<Object>();
		
		// Throws NullPointerException on a null list; the elements are kept as given, builders or
		// components.
		this.children.addAll(components);
		return (T) this;
	}

	public T clear()
	{
		if (this.children != null)
			this.children.clear();
		
		// With retain on, the retained component's children are cleared too, so the next build
		// starts from an empty child list.
		if (retainedRef != null && retainedRef.getChildren() != null)
			retainedRef.getChildren().clear();
		
		return (T) this;
	}
	
	public List<UIComponent> getChildren()
	{
		// Null, not an empty list, when no child was ever added; buildChildren relies on this to
		// leave the parent untouched.
		if (this.children == null) 
			return null;
		
		List<UIComponent> retChildren = new ArrayList<UIComponent>(children.size());
		
		for (Object child : this.children) 
		{
			// Builder children are built afresh on every call, while plain components are reused
			// as the same instance.
			UIComponent builtChild = getChild(child);
			buildChildrensVE(builtChild);
			retChildren.add(builtChild);
		}
		
		return retChildren;
	}
	
	public boolean hasChildren()
	{
		return ((children != null) && (children.size() > 0));
	}
	
	public int childCount()
	{
		return children != null ? children.size() : 0;
	}

	public void buildChildren(UIComponent parent)
	{
		List<UIComponent> c = getChildren();
		if (c != null)
		{
			// The parent's existing children are replaced, not appended to, so repeated builds
			// never duplicate them.
			parent.getChildren().clear();
			parent.getChildren().addAll(c);
		}
	}

	private UIComponent getChild(Object child)
	{
		if (child instanceof IBaseBuilder) 
			return ((IBaseBuilder)child).build();
		else 
			return (UIComponent) child;
	}
	
	/**
	 * Default behaviour of reference retention created instances. Instances are always created under the first builders 'retain' call, unless this method is used to change the instance under retention.
	 * @param ref
	 */
	protected <R extends UIComponent> void retainReference(R ref)
	{		
		retainedRef = ref;
	}
	
	public <R extends UIComponent> R getRetainedRef()
	{
		return (R) retainedRef;
	}
	
	/**
	 * A naming container without an id gets its generated id at once: ICEfaces' search for a
	 * component by id (menu popups) fails on a naming container that has none yet.
	 */
	static void idNamingContainer(UIComponent component)
	{
		FacesContext fc = FacesContext.getCurrentInstance();
		if (component.getId() == null && component instanceof NamingContainer && fc != null && fc.getViewRoot() != null)
			component.setId(fc.getViewRoot().createUniqueId());
	}

	protected <C extends UIComponent> C create(C current)
	{
		idNamingContainer(current);
		// With retain on, the first component passed in is kept and every later call returns it,
		// discarding the new instance.
		if (retain)
		{
			if (retainedRef != null) {
				return (C) retainedRef;
			} else {
				retainedRef = current;
				return current;
			}
		}
		else
		{
			return current;
		}
	}




	/*
	 * Internal methods
	 */ 

	/**
	 * Returns the style as a concatination of the String style definition and the Style builder style definition if either are defined. 
	 * The internal StyleBuilder style will take precedence over the supplied style String if there are duplicate attribute definitions.
	 * @return String of the style CSS or null if none of the styles are defined.
	 */
	protected String getStyle()
	{
		if (style != null)
		{
			// String and object based style
			if ((intStyle != null) && (intStyle.getStyle() != null)) {
				return style + intStyle.getStyle().asStyle();
			} 

			// String based
			else return style;
		}
		else
		{
			// Object based
			if ((intStyle != null) && (intStyle.getStyle() != null))
				return intStyle.getStyle().asStyle();
		}

		// None defined
		return null;
	}

	/*
	 * Getters
	 */

	protected Style getInternalStyle() {
		if (intStyle != null) 
			return intStyle.getStyle();
		return null;
	}

	protected StyleBuilder<T> getStyleBuilder() 
	{
		if (intStyle == null)
				intStyle = new StyleBuilder<T>((T) this);
		return intStyle;
	}

}
