/*
 * A tabbed popup editor for one EventDefinition, either loaded by OID or created by the event
 * service as an extension of a parent definition. Every tab panel built in getComponent works on
 * the same EventDefinition object. Variable-binding changes are forwarded to whichever lookup,
 * correlation and extension panels exist. Saving checks the entity-lookup fields, builds the
 * extension key when needed, and calls the service. On success it closes the popup and refreshes
 * the parent handler. The saving and editorDisabled flags together drive the disabled state of the
 * buttons and tabs.
 */
package com.obviro.netview.ui.component.rc.eventdefinitions;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.EventDefinition;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class EventDefinitionView implements IAsyncComponent<UIComponent>, IController, IPopupContext, IEditorStateController
{
	
	/**
	 * EL name used for registration and for every binding built here; getELName returns it.
	 */
	static final String CONTROLLER = "eventDefEditView";
	static final String VIEW_MSG_CAT = "view.eventdef";
	static final int POPUP_WIDTH = 700;
	static final int POPUP_HEIGHT = 650;
	static final int TAREA_WIDTH = 670;
	static final int TAREA_HEIGHT = 50;
	
	private IMessages msg;
	private IEventService service;	
	private IPopupPanel<?, ?> popup;
	/**
	 * The single object shared by all tab panels, so edits made in any tab end up in what is
	 * saved.
	 */
	private EventDefinition eventDefData;
	/**
	 * Result of the last save. It is cleared on cancel and reported by hasSavedSuccessfully.
	 */
	private boolean isSaved = false;
	private IDataSourceHandler<List<BeanEntity>> parentHandler;
	/**
	 * True only while the service save runs. It disables the buttons and makes cancel do nothing.
	 */
	private boolean saving;
	
	private boolean editorDisabled;
	
	/**
	 * Hides the extensions tab and makes save rebuild the extension key from the general panel.
	 */
	private boolean editingExtendedEvent;
	
	private TabSetBuilder tabSet;
	/**
	 * Panels are created in getComponent and are null before it runs, which is why the var-bind
	 * methods check each one.
	 */
	private EventDefGeneralPanel generalPanel = null;
	private EventDefMessagePanel messagePanel = null;
	private EventDefEntityLookupPanel entityLookupPanel = null;
	private EventDefCorrelationsPanel correlationsPanel = null;
	private EventDefExtensionsPanel extensionsPanel = null;
	

	public static EventDefinitionView create(String eventdefId, IDataSourceHandler<List<BeanEntity>> parentHandler)
	{
		EventDefinitionView view = (EventDefinitionView)ComponentRegistry.register(CONTROLLER, new EventDefinitionView());
		view.initialize(eventdefId, parentHandler, false);		
		return view;
	}
	
	public static EventDefinitionView createExtendedEventDef(String parentDefId, IDataSourceHandler<List<BeanEntity>> parentHandler)
	{
		EventDefinitionView view = (EventDefinitionView)ComponentRegistry.register(CONTROLLER, new EventDefinitionView());
		view.initialize(parentDefId, parentHandler, true);		
		return view;
	}
	
	private void initialize(String eventDefOid, IDataSourceHandler<List<BeanEntity>> parentHandler, boolean createExtendedDef)	
	{
		try
		{
			this.parentHandler = parentHandler;
			msg = MessageFactory.loadByType("EM_Alarm");
			service = getService();
			
			// An extension is built by the service from the parent OID. A loaded definition with a
			// non-empty extension key also counts as an extension. On an exception the trace is
			// printed and eventDefData may stay null.
			if(createExtendedDef) {
				eventDefData = service.createEventDefinitionExtension(eventDefOid);				
			}
			else {
				eventDefData = service.getEventDefinition(eventDefOid);
			}
			if(createExtendedDef ||
				(eventDefData.getExtensionKey() != null &&
				!eventDefData.getExtensionKey().isEmpty())) {
				editingExtendedEvent = true;
			}

			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	private IEventService getService()
	{
		// Looked up once from ServiceFactory and cached.
		if(service == null)
		{
			service = ServiceFactory.get(IEventService.class);
		}	
		return service;
	}


	@SuppressWarnings("unchecked")
	@Override
	public UIComponent getComponent()
	{
		//tab1 - General

		tabSet = Component.tabset().tabsTop().immediate(false).selected(0).retain();
		
		generalPanel = EventDefGeneralPanel.create(eventDefData);
		TabBuilder builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab1")).add(generalPanel.getComponent());
		tabSet.add(builder.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class));
		
		// tab2 - Message
		messagePanel = EventDefMessagePanel.create(eventDefData, this);
		builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab2")).add(messagePanel.getComponent());
		tabSet.add(builder.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class));
		
		//tab 3 - Entity Lookup 
		entityLookupPanel = EventDefEntityLookupPanel.create(eventDefData);
		builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab3")).add(entityLookupPanel.getComponent());
		tabSet.add(builder.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class));
		
		//tab 4 - Correlation 
		correlationsPanel = EventDefCorrelationsPanel.create(eventDefData, this);
		builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab4")).add(correlationsPanel.getComponent());
		tabSet.add(builder.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class));
		
		//tab 5 - Extensions - don't add when editing an extended event
		if(!editingExtendedEvent) {
			extensionsPanel = EventDefExtensionsPanel.create(eventDefData);
			builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab5")).add(extensionsPanel.getComponent());
			tabSet.add(builder.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class));
		}

		// put it all together in a popup-sized panel
		
		return Component.panel()
				 .size(POPUP_WIDTH, POPUP_HEIGHT)
				 .add(Component.panel().style().height(610).end()
						 .add(tabSet))				  
				 .add(getButtonPanel())
			.build();
		
	}

	
	/**
	 * Keeps each built panel's list of variable bindings in step; panels not yet built are
	 * skipped.
	 */
	public void addVarBind(String bindObjOid, String name, String assocType) {
		if(entityLookupPanel != null) {
			entityLookupPanel.addVarBind(bindObjOid, name, assocType);
		}
		if(correlationsPanel != null) {
			correlationsPanel.addVarBind(bindObjOid, name, assocType);
		}
		if(extensionsPanel != null) {
			extensionsPanel.addVarBind(bindObjOid, name, assocType);
		}
	}
	
	public void removeVarBind(String bindObjOid) {
		if(entityLookupPanel != null) {
			entityLookupPanel.removeVarBind(bindObjOid);
		}
		if(correlationsPanel != null) {
			correlationsPanel.removeVarBind(bindObjOid);
		}
		if(extensionsPanel != null) {
			extensionsPanel.removeVarBind(bindObjOid);
		}
	}

	
	private UIComponent getButtonPanel()
	{
		// Both buttons bind disabled to isButtonsDisabled, which is true while saving or while the
		// editor is disabled.
		return Component.grid()
				.cols(2)
				.add(Component.buttonGroup()
						.addTitleImageButton(msg.fetch("view.eventdef.saveBtn"),
											 false,
										EL.get(CONTROLLER, "saveEventDef"),
										 ButtonImageType.DISK)
						   .ve("disabled", getAttributeEL("buttonsDisabled"), Boolean.class)
						   .end()
						    .addTitleImageButton(msg.fetch("view.eventdef.cancelBtn"),
						    	true,
						    	EL.get(CONTROLLER, "cancelEventDef"),
								ButtonImageType.CANCEL)
						    .ve("disabled", getAttributeEL("buttonsDisabled"), Boolean.class)
						    .end())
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
	
	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup)
	{
		this.popup = popup;
	}
	
	public ValidationResponse eventdefIdValidator(UIComponent component, Object value)
	{
		if (value == null)
		{
			return ValidationResponse.success();
		}
		return ValidationResponse.success();
	}
	
	/**
	 * For an extension, the key is rebuilt from the general panel first. The save goes ahead
	 * unless the data is a new extension whose key is still null, which is reported instead. On
	 * success the popup closes and the parent refreshes before the success message; on failure the
	 * service's response message is shown.
	 */
	public void saveEventDef(ActionEvent event)
	{
		if(isValid()) {
			try {
				if(editingExtendedEvent) {
					eventDefData.setExtensionKey(generalPanel.buildExtensionKey());
				}
				if(!eventDefData.isNewExtension() || eventDefData.getExtensionKey() != null) {
					saving = true;
					// save the extended event or updates
					ModificationParams saveParams = service.saveEventDefinition(eventDefData);
					isSaved = saveParams.isSuccess();
					if(saveParams.isSuccess()) {
						close();
						Notify
							.getInstance()
								.success(msg
										.fetch("view.eventdef.save", new String[] {eventDefData.getName()}));
					}
					else {
						Notify.getInstance().error(saveParams.getResponse().getMessage());
					}
					saving = false;					
				}
				else {
					Notify.getInstance().error("Extension Key Binding values are not specified");
				}
			}
			catch (Exception e)
			{
				// An exception after saving was set to true clears it again, so the buttons are
				// enabled for another try, and is reported.
				saving = false;
				e.printStackTrace();
				Notify.getInstance().error(e.getMessage() != null ? e.getMessage() : e.toString());
			}
		}
	}
	
	/**
	 * Ignored while a save is in progress.
	 */
	public void cancelEventDef(ActionEvent e)
	{
		if (!saving)
		{
			isSaved = false;
			cancel();
		}
	}
	
	/**
	 * The entity-lookup variable binding and the lookup type must be both set or both empty. For
	 * example, a binding with a null type fails and shows the lookup error. This needs
	 * entityLookupPanel, which getComponent creates.
	 */
	private boolean isValid() {

		boolean retval = true;
		if((StringUtils.isNotEmpty(entityLookupPanel.getVarBindForLookup()) && entityLookupPanel.getEntityLookupType() == null) ||
			(StringUtils.isEmpty(entityLookupPanel.getVarBindForLookup()) && entityLookupPanel.getEntityLookupType() != null)) {
			retval = false;
			Notify.getInstance().error(msg.fetch("view.eventdef.validation.entityLookup"));			
		}
		return retval;
	}
	
	public boolean hasSavedSuccessfully()
	{

		return isSaved;
	}
	
	/**
	 * Unlike close, cancel does not refresh the parent handler.
	 */
	private void cancel()
	{
		if (popup != null)
		{
			popup.close();
		}
	}
	
	private void close()
	{
		if (popup != null)
		{
			popup.close();
		}
		
		if(parentHandler != null) {
			parentHandler.refresh();
		}
	}

	public boolean isSaving()
	{
		return saving;
	}

	public boolean isButtonsDisabled()
	{
		return saving || editorDisabled;
	}
	
	public boolean isEditorDisabled()
	{
		return editorDisabled;
	}
	
	/**
	 * Only DISABLED disables the editor; every other state enables it.
	 */
	@Override
	public void setState(STATE state)
	{
		editorDisabled = state == STATE.DISABLED;
	}

	/**
	 * No loading text is shown, and initDataModel does nothing because all data is loaded in
	 * initialize.
	 */
	@Override
	public String getLoadingText()
	{
		return null;
	}

	@Override
	public void initDataModel()
	{
	}

}
