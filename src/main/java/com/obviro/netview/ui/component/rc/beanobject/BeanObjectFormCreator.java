/*
 * Builds a JSF form for editing a bean object. The edit attributes go into a one-column form
 * layout inside a retained panel. When the form is shown contained and the model has containment
 * or associate info, that panel becomes a "General" tab in a tab set, with one more tab per
 * related entity. refresh rebuilds the view through createFormView, which clears the retained
 * panel and input cache first. Each related entity gets an editor whose edit controller is this
 * creator and whose accessor points at its slot in containmentEditors.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.MapUtils;

/**
 * Creates the Beanobject form.
 *
 */
public class BeanObjectFormCreator extends ABeanObjectForm implements IBOEditController
{	
	/**
	 * When true, the form gets no title and may be wrapped in a tab set.
	 */
	boolean isContained = false;
	
	FormLayoutBuilder    form;
	IMessages msg;
	static final String MSG_CAT = "beanobject.details.entity.";
    static final String MSG_CAT_ACTION = "action.task.popup";

	/**
	 * Passed as the argument to message 13 of the action popup category when the title is built.
	 */
	private String taskName = "";
	 
	private boolean hasAttr = true;
	protected List<IBOEditHandler> containmentEditors;

	protected boolean isButtonsDisabled  = false;

	
	/**
	 * Built on the first createFormView and reused after that; later builds clear it rather than
	 * replace it.
	 */
	PanelBuilder         root;
	
	
	BeanObjectFormCreator(String accessor, BeanObject model, boolean isContained) {
		super(accessor, model);
		this.isContained = isContained;
		this.msg = MessageFactory.loadAppBundle();
		
	}
	
	
	public static BeanObjectFormCreator create(String accessor, BeanObject model) {
		return new BeanObjectFormCreator(accessor, model, false);
	}
	
	
	public static BeanObjectFormCreator create(String accessor, BeanObject model, boolean isContained) {
		return new BeanObjectFormCreator(accessor, model, isContained);
	}

	
	@Override
	protected void refresh() {
		createFormView();
	}

	@Override
	protected UIComponent createFormView() {

		// Ends up true when either containment or associate info has entries.
		boolean hasContainmentitems = true;
		if(MapUtils.isNotEmpty(model.getContainmentInfo()) || MapUtils.isNotEmpty(model.getAssociatesInfo()))
		{
			hasContainmentitems = true;	
		}
		else
		{
			hasContainmentitems = false;
		}

		if(root == null)
		{
			root = Component.panel().retain();
		}
		else
		{
			// Clearing both the panel and formCache means each rebuild starts from an empty panel
			// and an empty input cache.
			root.clear();
			formCache.clear();
		}
	    form = Component.formLayout().hideHints(true).retainInputs(this, formCache);
	     if(!isContained)
	    	 form.title(MessageFactory.get(MSG_CAT_ACTION, 13, this.taskName));
		 FormLayoutBuilder.FormColumnBuilder col = form.column();
	
		
		List<String> editAttributeNames = model.getEditAttributeNames();
		for (String attrname : editAttributeNames) {
			// Names listed for editing but absent from the model are skipped rather than passed
			// on.
			if(!model.hasAttribute(attrname)) {
				continue;
			}
			IAttribute attribute = model.getAttribute(attrname);
			createOrRefreshElements(attribute, col, null);
		}

		
		
	    root.add(form.<UIComponent>build());
	    // Both conditions must hold, so a top-level form with related entities still returns only
	    // the panel.
	    if(hasContainmentitems && isContained)
	    {
			TabSetBuilder theTabset = Component.tabset();
			createFormContainmentView(theTabset, root);
			return theTabset.build();
		}
	    else
	    {
	    	return root.build();
	    }
	}
	
	public void createFormContainmentView(TabSetBuilder rootTabset, PanelBuilder root)
	{
		rootTabset.add(Component.tab().label("General").add(root));
		// One counter runs across both loops, so each accessor index matches the editor's position
		// in containmentEditors; with two containments and one associate the indexes are 0, 1 and
		// 2.
		int idx = 0;
		containmentEditors = Lists.newArrayList();
		IMessages cmsg = MessageFactory.load("localization.icon_overrides");
		if(MapUtils.isNotEmpty(model.getContainmentInfo())){
			
			// The editor list is rebuilt on each call, so editors from an earlier build are
			// dropped.
			if(containmentEditors == null)
			{
				containmentEditors = Lists.newArrayList();	
			}
			for(ContainmentInfo ci : model.getContainmentInfo().values()){
				BeanInfo bi = NVManager.getInstance().getBeanInfo(ci.entityType);
				String accessorCurrent = String.format("%s.containmentEditors[%d]", this.accessor, idx);
				BeanObjectContainedEditor boce = new BeanObjectContainedEditor(accessorCurrent, ci, this.model, bi);
				boce.setEditController(this);
				containmentEditors.add(boce);
				
				 // The label is looked up under "summary.name." plus the lowercased entity type,
				 // and falls back to the bean's name when no entry exists.
				 rootTabset.add(Component.tab().label(cmsg.fetchWithDefault("summary.name."+ bi.getEntityType().toLowerCase(), 
							bi.getName())).add(boce.getComponent()));
				 // Only the first containment editor is refreshed here; associate editors are not
				 // refreshed in this method.
				 if(idx == 0)
				 {
					 boce.refresh();
				 }
				idx++;
			}
		}
		if(MapUtils.isNotEmpty(model.getAssociatesInfo())){
			
			if(containmentEditors == null)
			{
				containmentEditors = Lists.newArrayList();	
			}
			for(ContainmentInfo ci : model.getAssociatesInfo().values()){
				BeanInfo bi = NVManager.getInstance().getBeanInfo(ci.entityType);

				BeanObjectAssociateEditor boce = new BeanObjectAssociateEditor(String.format("%s.containmentEditors[%d]", this.accessor, idx), ci, this.model, bi);
				boce.setEditController(this);
				containmentEditors.add(boce);
				
				rootTabset.add(Component.tab().label(cmsg.fetchWithDefault("summary.name."+ bi.getEntityType().toLowerCase(), 
						bi.getName())).add(boce.getComponent()));
				 
				idx++;
			}
		}
	}


	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
    
	public void setHasAttr(boolean hasAttribute) {
		this.hasAttr = hasAttribute;
	}

	@Override
	public void setButtonsDisabled(boolean isButtonsDisabled) {
		this.isButtonsDisabled = isButtonsDisabled;
	}
	
	/**
	 * Reports the flag last set through setButtonsDisabled; it starts as false.
	 */
	public boolean isButtonsDisabled() {
		return isButtonsDisabled;
	}


	public List<IBOEditHandler> getContainmentEditors() {
		return containmentEditors;
	}


	public void setContainmentEditors(List<IBOEditHandler> containmentEditors) {
		this.containmentEditors = containmentEditors;
	}
    
}
