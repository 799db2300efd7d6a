/*
 * A popup form that edits one ParentChildCorrelationData: the parent event definition, the
 * correlate-by type, the resulting correlation state and a priority. The caller gets the panel
 * from create, supplies the data through setCorrelatedParentData, and then renders getComponent,
 * which reads that data. Picking the parent starts in onEventDefinitionSelection, which shows an
 * entity selection popup. selectionApplied then copies the chosen entity into the data and hides
 * the popup again. Apply validates the data and passes it to the action listener as ADD or UPDATE,
 * while cancel passes it on as CANCEL.
 */
package com.obviro.netview.ui.component.rc.eventdefinitions;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.ParentChildCorrelationData;
import com.obviro.nvsi.alarms.model.CorrelatedType;
import com.obviro.nvsi.alarms.model.ParentChildCorrelateByType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

public class EventDefParentChildCorrelationPanel implements ICustomComponent<UIComponent>, IController, IEntitySelectorListener
{
		
	/**
	 * EL name under which create registers the instance. Every EL expression built here (buttons,
	 * popup rendered flag, combo bindings) resolves through it, so it must match getELName.
	 */
	private static final String CONTROLLER = "eventDefParentChildCorrView";
	private static final String VIEW_MSG_CAT = "view.eventdef.parentchild";
	private static final int POPUP_WIDTH = 425;
	private static final int POPUP_HEIGHT = 320;
		
	private SummarySelection eventDefinitionSelect;
	private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
		
	/**
	 * Message bundle used for the form labels, the section title and both validation errors.
	 */
	private IMessages msg = MessageFactory.loadByType("EM_Alarm");
	
	private List<SelectItem> correlationStateItems;
	private List<SelectItem> correlateByItems;
	
	/**
	 * The data being edited. Getters, change handlers, selection and apply all dereference it, so
	 * it must be set before rendering or any event.
	 */
	private ParentChildCorrelationData correlatedParentData;
	/**
	 * ADD or UPDATE, chosen in setCorrelatedParentData and handed to the listener on apply.
	 */
	private IActionController.ACTION action;
	
	
	/**
	 * Backs the rendered flag of the selection popup. It is set by onEventDefinitionSelection and
	 * cleared when a closing selection event arrives.
	 */
	private boolean selectingEventDef;
	private IActionController<ParentChildCorrelationData> actionListener;
		
	public static EventDefParentChildCorrelationPanel create(IActionController<ParentChildCorrelationData> actionListener)
	{
		// register returns the stored object, cast back here. Initialization runs on the
		// registered instance.
		EventDefParentChildCorrelationPanel view = (EventDefParentChildCorrelationPanel)ComponentRegistry.register(CONTROLLER, new EventDefParentChildCorrelationPanel());
		view.initialize(actionListener);		
		return view;
	}
	
	private void initialize(IActionController<ParentChildCorrelationData> actionListener)
	{
		try
		{
			this.actionListener = actionListener;
			// Functions.foreach maps each enum constant to a SelectItem through the nested
			// functions, giving one combo option per constant in declaration order. If this
			// throws, the trace is printed and the lists stay null.
			correlationStateItems = Functions.foreach(Lists.newArrayList(CorrelatedType.values()), new ResultingCorrelationStateSelectItem());
			correlateByItems = Functions.foreach(Lists.newArrayList(ParentChildCorrelateByType.values()), new CorrelateBySelectItem());
						
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	

	@Override
	public UIComponent getComponent()
	{		
		// Both builders are created once and reused on later getComponent calls, so a parent
		// already chosen survives a rebuild.
		if (entitySelector == null)			
			entitySelector = Component.entitySelectionPanel("EventDefinition").usedInPopup(true).listener(this).multiSelect(false);

		if (eventDefinitionSelect == null)
		{
			eventDefinitionSelect = new SummarySelection("sumSelectParentEventDefId", null,
															EL.get(CONTROLLER, "onEventDefinitionSelection"), 40);
			eventDefinitionSelect.setRequired(true);
			// The selection is prefilled only for data that already has a parent OID.
			// getBeanSummary fetches the display name for it.
			if ((correlatedParentData != null) && (correlatedParentData.getNotificationTypeOID() != null)) {
				eventDefinitionSelect.setOID(correlatedParentData.getNotificationTypeOID());
				eventDefinitionSelect.setOverrideBeanSummary(getBeanSummary(correlatedParentData.getNotificationTypeOID()));
			}
		}

		
		
		// The combos bind their value to the getters below, whose setters do nothing. The chosen
		// value reaches the data only through the onChange listeners.
		FormLayoutBuilder parentChildCorrelationPanel = Component.formLayout().localization(msg, VIEW_MSG_CAT)
				.section(msg.get(VIEW_MSG_CAT, "titleProperties"))
				.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
				.column()				
					.addField(true, msg.get(VIEW_MSG_CAT, "parentEventDef"), null, null, eventDefinitionSelect, InputType.SUMMARY_SELECTION)				
					.addField(
							Component.comboSelection("correlateBy")
							.ve("value", getAttributeEL("correlateBy"), ParentChildCorrelateByType.class)
								.onChange(getAttributeEL("correlateByChanged"), true)
								.addItems(correlateByItems)
					)	
					.addField(
							Component.comboSelection("resultingCorrelationState")
							.ve("value", getAttributeEL("resultingCorrelationState"), CorrelatedType.class)
								.onChange(getAttributeEL("resultingCorrelationStateChanged"), true)
								.addItems(correlationStateItems)
					)	
					.addField(
							Component.inputText("priority").width(20).
							ve("value", this, "correlatedParentData.priority", Integer.class)
					)		
				.end();
		
		// Stacks the selection popup (hidden unless selectingEventDef), the form panel and the
		// button row inside a fixed-size panel.
		return Component.panel().size(POPUP_WIDTH, POPUP_HEIGHT)
				 .add(Component.simplePopup("selectParentEventDefId")	    			
	    			.ve("rendered", EL.get(CONTROLLER, "selectingEventDef"), Boolean.class)
	    			.body(entitySelector)
	    		 )	   
				 .add(Component.panel().style().
				  height(275)
				.end()
						.add(parentChildCorrelationPanel)
				   )
				 .add(getButtonPanel())
				 .build();
	}
	
	private UIComponent getButtonPanel()
	{
		return Component
					.buttonGroup()
						.addButton(ButtonType.APPLY, EL.get(CONTROLLER, "applyAction"))
						.end()
						.addButton(ButtonType.CANCEL, EL.get(CONTROLLER, "cancelAction"))
						.end()
					.build();
	}
	
	@Override
	public String getELName()
	{
		return CONTROLLER;
	}

	public String getAttributeEL(String attribute)
	{
		return EL.get(getELName(), attribute);
	}
	
	/**
	 * isNew decides the action used on apply: for example, false gives UPDATE and true gives ADD.
	 */
	public void setCorrelatedParentData(ParentChildCorrelationData correlatedParentData, boolean isNew)
	{
		try
		{
			this.correlatedParentData = correlatedParentData;
			
				action = IActionController.ACTION.UPDATE;
				if (isNew)
				{
					action = IActionController.ACTION.ADD;					
				}
			
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public ParentChildCorrelationData getCorrelatedParentData()
	{
		return correlatedParentData;
	}

	public void setSelectingEventDef(boolean selectingEventDef)
	{
		this.selectingEventDef = selectingEventDef;
	}

	public boolean isSelectingEventDef()
	{
		return selectingEventDef;
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event)
	{
		try
		{
			// Only a single-selection event for the EventDefinition type, with a non-null list,
			// updates the data. The first bean supplies the OID, MIB name and name, and the
			// summary field is refreshed to show it.
			if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE)
			{
				List<BeanEntity> beans = event.getSelection();
	
				if ((beans != null) && event.getEntityType().equals("EventDefinition"))
				{					
					BeanEntity beanEntity = beans.get(0);
					String notifTypeOID = beanEntity.getEntityID();
					correlatedParentData.setNotificationTypeOID(notifTypeOID);
					correlatedParentData.setMibName(beanEntity.getAttribute("EventDefinition_MibName").getValue());
					correlatedParentData.setEventDefName(beanEntity.getAttribute("EventDefinition_Name").getValue());
					eventDefinitionSelect.setOID(notifTypeOID);
					eventDefinitionSelect
							.setOverrideBeanSummary(getBeanSummary(correlatedParentData.getNotificationTypeOID()));
					eventDefinitionSelect.setRequired(true);
	
				}
			}
			// Any closing event clears the flag, whether or not something was selected, so the
			// popup stops rendering.
			if (event.getType().isClosingAction())
			{
				selectingEventDef = false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	
	
	/**
	 * Checks run in order and stop at the first failure, so one click shows at most one error. For
	 * example, a set parent with priority 0 reports only the priority error. The listener is
	 * called only when both checks pass.
	 */
	public void applyAction(ActionEvent event)
	{

		if (correlatedParentData.getNotificationTypeOID() == null)
		{
			Notify
					.getInstance()
						.error(msg
								.fetch("view.eventdef.parentchild.validation.correlatedParentEventDef"));
		}
		
		else if (correlatedParentData.getPriority() < 1)
		{
			Notify
					.getInstance()
						.error(msg
								.fetch("view.eventdef.parentchild.validation.priority"));
		}
		else
		{
			try
			{
				if (actionListener != null)
					actionListener.invokeAction(action, correlatedParentData);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
	

	
	/**
	 * No validation here: the current data is handed back with CANCEL as it stands.
	 */
	public void cancelAction(ActionEvent event)
	{
		try
		{
			if (actionListener != null)
				actionListener.invokeAction(IActionController.ACTION.CANCEL,
						correlatedParentData);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	

	/**
	 * The option value is the enum constant itself, so the combo's new value can be cast straight
	 * back in the change handlers.
	 */
	static class ResultingCorrelationStateSelectItem implements
			ISelectItemFunction<CorrelatedType>
	{

		@Override
		public SelectItem apply(CorrelatedType item)
		{
			return new SelectItem(item, item.getDisplayName());
		}

	}

	static class CorrelateBySelectItem implements
			ISelectItemFunction<ParentChildCorrelateByType>
	{

		@Override
		public SelectItem apply(ParentChildCorrelateByType item)
		{
			return new SelectItem(item, item.getDisplayName());
		}

	}
	
	/**
	 * Writes the chosen constant into the data right away, before apply.
	 */
	public void resultingCorrelationStateChanged(ValueChangeEvent e)
	{
		CorrelatedType selection = (CorrelatedType) e.getNewValue();
		correlatedParentData.setResultingCorrelationState(selection);		
	}
	
	public void correlateByChanged(ValueChangeEvent e)
	{
		ParentChildCorrelateByType selection = (ParentChildCorrelateByType) e.getNewValue();
		correlatedParentData.setCorrelateBy(selection);		
	}	

	// the value is applied by resultingCorrelationStateChanged
	public void setResultingCorrelationState(CorrelatedType type)
	{
				
	}

	// the value is applied by correlateByChanged
	public void setCorrelateBy(ParentChildCorrelateByType type)
	{
		
	}
	
	/**
	 * These getters read through to the data, so the combos always show its current values.
	 */
	public  CorrelatedType getResultingCorrelationState()
	{
		return correlatedParentData.getResultingCorrelationState();		
	}

		
	public ParentChildCorrelateByType getCorrelateBy()
	{		
		return correlatedParentData.getCorrelateBy();
	}

	public String getEventDefName()
	{		
		return correlatedParentData.getEventDefName();
	}
	
	/**
	 * Resets the selector to single EventDefinition selection and sets the flag that renders the
	 * popup before loading the selector's model.
	 */
	public void onEventDefinitionSelection(ActionEvent e)
	{
	
		entitySelector.multiSelect(false);
		entitySelector.entityType("EventDefinition");
		
		selectingEventDef = true;
		
		entitySelector.loadModel();
	}	
	
	/**
	 * Builds a summary holding the OID and type. The name is filled from the first result of the
	 * inventory lookup only when that lookup returns results, and is otherwise left unset.
	 */
	private BeanSummary getBeanSummary(String oid)
	{
		BeanSummary bs = new BeanSummary();
		bs.setOid(oid);
		bs.setEntityType("EventDefinition");
		
		ReturnParams retObj = ServiceFactory.get(IDSIService.class).getBeanObj("EventDefinition", oid);
		if (retObj != null && CollectionUtils.isNotEmpty(retObj.getResults()))
		{
			BeanEntity bean = retObj.getResults().get(0);
			bs.setName(bean.getAttribute("EventDefinition_Name").getValue());
		}
		
		return bs;
	}	
	
	
	
}
