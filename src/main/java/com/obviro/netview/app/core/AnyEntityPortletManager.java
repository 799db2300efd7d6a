/*
 * Works either bound to an entity type named in a stored preference or, while unbound, as a form
 * for choosing that type. initialize reads the preference; a stored value refreshes metadata for
 * that type and runs the parent initialization. getView and initDataModel defer to the parent only
 * when bound. onBind checks the chosen type, stores it and replaces the form with a message. The
 * new binding takes effect on a later render.
 */
package com.obviro.netview.app.core;

import com.obviro.netview.common.Preferences;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class AnyEntityPortletManager extends PortletManager
	{
	
	public static final String VIEW_KEY = "AnyEntityPM";
	public static final String BOUND_ENTITY_TYPE_PREF = "BOUND_ENTITYTYPE";
		
	private static final String CID = "AnyEntityCntrl";
	
	/**
	 * Obtained in initialize and reused by onBind to store the binding.
	 */
	Preferences prefs;	
	boolean isBound;
	
	HtmlPanelGroup root;
	
	private String boundEntity;
	
	public AnyEntityPortletManager()
		{
		this(VIEW_KEY);
		}
	
	public AnyEntityPortletManager(String entityId)
		{		
		super(entityId);
		}	
	
	@Override
	public void initialize(String userId) throws Exception
		{
		prefs = Preferences.getInstance();		
		
		// entityId is the parent's field. isBound becomes true only when the stored value is
		// non-null.
		if (prefs.hasValue(BOUND_ENTITY_TYPE_PREF))			
			{
			entityId = prefs.getValue(BOUND_ENTITY_TYPE_PREF, null);
			isBound = entityId != null;						
			
			if (isBound)
				{
				NVManager.getInstance().refreshMeta(entityId);
			  super.initialize(userId);
			  }
			}
		
		// Registration under CID happens only when unbound, because the form's expressions reach
		// boundEntity and onBind through that id.
		if (!isBound)
			ComponentRegistry.register(CID, this);
		}	
	
	@Override
	public UIComponent getView()
		{
		if (isBound)
			return super.getView();
		else
			root = (HtmlPanelGroup)Component.panel().add(Component.form()
																									 			.add(Component.formLayout()																									 				  
																									 				  			.section("Entity Type Binding:")
																									 				  			.column()
																									 				  			.addField("Entity Type to bind against:", Component.inputText("bndEntity").ve("value", EL.field(CID, "boundEntity"), String.class).required(true))																								 				  
																									 				 .end()
																									 					.addButton(Component.button().imageButton(ButtonImageType.LOCKED,"Bind to Type",false,EL.get(CID, "onBind")))))
																									 					.add(Component.panel().styleCSS("margin-top:15px;").add(Component.text().value(warningText())))
																									 					.build();
			
		return root;
		}
	
	public void onBind(ActionEvent e)
		{
		// An unknown type produces an error notification and stores nothing.
		if (NVManager.getInstance().getBeanInfo(boundEntity) == null)
			{
			Notify.getInstance().error(boundEntity + " is not a valid Entity Type.");
			return;
			}
		
		try
			{
			prefs.setValue(BOUND_ENTITY_TYPE_PREF, boundEntity);
			prefs.store();
			}
		catch (Throwable t)
			{
			Notify.getInstance().error(t.getMessage());
			return;
			}
		
		// Clears the form so that only the confirmation label remains.
		root.getChildren().clear();
		
		root.getChildren().add(Component.label().value("Portlet is now bound to: " + boundEntity  + ", refresh the page to re-render.").build());
		}
	
	@Override
	public void initDataModel()
		{
		if (isBound)
			super.initDataModel();
		}
	
	private String warningText()
		{
		return "* This is a Development portlet.  If you bind to an Entity Type and it's wrong or you need to re-bind it you must remove and re-add this portlet";
		}		
	}
