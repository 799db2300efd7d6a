package com.obviro.web.component.builders.base;

import com.obviro.netview.common.exceptions.InvalidControllerException;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.FormByPassController;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.common.PermissionBundle;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

@SuppressWarnings("unchecked")
public abstract class BaseBuilder<T> implements IBaseVEBuilder<T>
{
	public static final String MSGKEY_INVALIDCONTROL = "builder.exception.invalidcontroller";
	
	// VE Nested Columns
	protected List<ValueExpressionHolder> childrenVE; 	// Only used for child components of nest instances, so as not to create large overhead for non-tabular composite builders

	// ValueExpressions
	protected List<ValueExpressionHolder> valueExpressions;
	protected List<PermissionBundle> pb;

	/**
	 * Only render this component when the specified permissions are met (acts as an AND operation)
	 * @param permissions The permissions to check
	 * @return The builder instance
	 */
	public T renderOn(Perm... permissions)
	{		
		// Permission bundle
		if (pb == null) 
			pb = Lists.<PermissionBundle>newArrayList();
		// Each call adds another bundle, so repeated calls give several independent checks on the
		// same attribute.
		pb.add(PermissionBundle.get("rendered", permissions));

		return (T) this;
	}

	/**
	 * Only enable (not disabled) this component when the specified permissions are met (acts as an AND operation)
	 * @param permissions The permissions to check
	 * @return The builder instance
	 */
	public T enabledOn(Perm... permissions)
	{		
		// Permission bundle
		if (pb == null) 
			pb = Lists.<PermissionBundle>newArrayList();
		pb.add(PermissionBundle.get("disabled", permissions));

		return (T) this;
	}

	/**
	 * Ternary render method
	 * @param condition
	 * @param permissions
	 * @return
	 */
	public T renderOn(boolean condition, Perm... permissions)
	{
		if (condition) return renderOn(permissions);
		return (T) this;
	}
	
	/**
	 * Ternary enabled method
	 * @param condition
	 * @param permissions
	 * @return
	 */
	public T enabledOn(boolean condition, Perm... permissions)
	{
		if (condition) return enabledOn(permissions);
		return (T) this;
	}
	
	/*
	 * Value Expressions 
	 */

	public T ve(String attribute, String expression, Class<?> valueType)
	{		
		if (valueExpressions == null) 
			valueExpressions = new ArrayList<ValueExpressionHolder>();
		valueExpressions.add(new ValueExpressionHolder(attribute, expression, (Class)valueType));

		return (T) this;
	}
	
	/**
	 * Ternary ve method
	 * @param condition
	 * @param attribute
	 * @param expression
	 * @param valueType
	 * @return
	 */
	public T ve(boolean condition, String attribute, String expression, Class<?> valueType)
	{
		if (condition) return ve(attribute, expression, valueType);
		return (T)this;
	}

	/**
	 * Value expression holding one parameter class and value for a method call.
	 */
	public T ve(String attribute, String expression, Class<?> returnType, Class<?> paramClass, Object paramValue)
	{
		if (valueExpressions == null) valueExpressions = new ArrayList<ValueExpressionHolder>();
		valueExpressions.add(new ValueExpressionHolder(attribute, expression, (Class)returnType, new Class[]{paramClass}, new Object[]{paramValue}));

		return (T) this;
	}

	public T ve(ValueExpressionHolder ve)
	{
		if (ve == null) return (T) this;

		if (valueExpressions == null) valueExpressions = new ArrayList<ValueExpressionHolder>();
		valueExpressions.add(ve);		

		return (T) this;
	}

	public T ve(String attribute, Object controller, String method, Class<?> evaluatedType)
	{
		if (valueExpressions == null) valueExpressions = new ArrayList<ValueExpressionHolder>();

		// IController supplies its EL name directly; any other object must carry @Controller,
		// otherwise InvalidControllerException is thrown.
		if (controller instanceof IController)
			valueExpressions.add(new ValueExpressionHolder(attribute, EL.get(((IController)controller).getELName(), method), (Class)evaluatedType));
		else
		{
			Controller annotation = controller.getClass().getAnnotation(Controller.class);
			if (annotation == null)
				throw new InvalidControllerException(MessageFactory.fetch(MSGKEY_INVALIDCONTROL, getClass().getName(), "ve"));

			valueExpressions.add(new ValueExpressionHolder(attribute, EL.get(annotation.name(), method), (Class)evaluatedType));
		}

		return (T) this;
	}

	/** 
	 * Translate the local ValueExpressions into JSF ValueExpressions and associate to the component
	 */
	protected void setValueExpressions(UIComponent component) { this.setValueExpressions(component, true); }

	/**
	 * Utility method for VE translation/assocation
	 * @param component - The component to associate the ValueExpressions to
	 * @param includePermissions - If true, permissions will be added, otherwise skipped 
	 */
	protected void setValueExpressions(UIComponent component, boolean includePermissions)
	{
		// Create working list for permission only processing
		List<PermissionBundle> perms = (pb != null && includePermissions) ? Lists.newArrayList(pb) : null;


		if (valueExpressions != null && valueExpressions.size() > 0)
		{
			boolean isActive = FormByPassController.isActive();

			for (ValueExpressionHolder ve : valueExpressions)
			{
				// These are VE's to be converted into permission bundles
				if ((perms != null) && (perms.contains(PermissionBundle.match(ve.getAttribute()))))
				{
					int idx = perms.indexOf(PermissionBundle.match(ve.getAttribute()));
					PermissionBundle perm = perms.remove(idx);
					component.setValueExpression(ve.getAttribute(), ContextUtil.createPermissionExpression(perm, ve));
				}

				else
					// Bypass required through non-submission of the data
					if (isActive && ("required".equals(ve.getAttribute())))
						component.setValueExpression(ve.getAttribute(), FormByPassController.createExpression(component.getId(), ContextUtil.createValueExpression(ve)));
					else
						component.setValueExpression(ve.getAttribute(), ContextUtil.createValueExpression(ve));
			}
		}

		// Translate remaining permission bundle objects
		if (perms != null && perms.size() > 0)
		{
			for (PermissionBundle perm : perms)
				component.setValueExpression(perm.getAttribute(), ContextUtil.createPermissionExpression(perm, null));
		}
		
	}
	
	/**
	 * Static counterpart of the final step above, usable without a builder.
	 */
	public static UIComponent addPermissions(List<PermissionBundle> perms, UIComponent component)
	{
		// Translate remaining permission bundle objects
		if (perms != null && perms.size() > 0)
		{
			for (PermissionBundle perm : perms)
				component.setValueExpression(perm.getAttribute(), ContextUtil.createPermissionExpression(perm, null));
		}
		
		return component;
	}

	/*
	 * Protected Utility methods
	 */

	protected void buildChildrensVE(UIComponent child) 
	{
		if (this.childrenVE == null) return;
		
		for (ValueExpressionHolder ve : childrenVE)
			child.setValueExpression(ve.getAttribute(), ContextUtil.createValueExpression(ve));

		// Process child components
		if (child.getChildren() != null && child.getChildren().size() > 0)
		{
			for (UIComponent c : child.getChildren())
				buildChildrensVE(c);
		}
	}

	protected boolean hasVE(String attribute)
	{
		if (valueExpressions == null || valueExpressions.isEmpty())
			return false;
		else 
			return this.valueExpressions.contains(ValueExpressionHolder.get(attribute));
	}

	protected ValueExpressionHolder getVE(String attribute)
	{
		if (hasVE(attribute)) 
			return this.valueExpressions.get(this.valueExpressions.indexOf(ValueExpressionHolder.get(attribute)));
		else return null;
	}
	
	public <B extends IBaseVEBuilder<?>> ValueExpressionHolder getVE(String attribute, B builder)
	{
		if (builder != null)
			return getVE(attribute);
		else return null;
	}

	/*
	 * Static Component Factories
	 */

	protected static PanelBuilder panel() 
	{
		return new PanelBuilder();
	}
	
	protected static TextBuilder text()
	{
		return new TextBuilder();
	}

	protected static ImageBuilder image()
	{
		return new ImageBuilder();
	}
	
	protected static GridBuilder grid()
	{
		return new GridBuilder();
	}
	
	protected static LinkBuilder link()
	{
		return new LinkBuilder();
	}
	
}
