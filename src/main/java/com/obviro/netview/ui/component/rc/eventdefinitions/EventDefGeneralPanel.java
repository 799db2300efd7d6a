package com.obviro.netview.ui.component.rc.eventdefinitions;

import static com.obviro.netview.ui.builder.Component.comboSelection;
import static com.obviro.netview.ui.builder.Component.formLayout;
import static com.obviro.netview.ui.builder.Component.inputText;
import static com.obviro.netview.ui.builder.Component.panel;
import static com.obviro.netview.ui.builder.Component.panelSection;
import static com.obviro.netview.ui.builder.Component.textarea;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.EventDefinition;
import com.obviro.nvsi.alarms.IEventDefs.EventBehavior;
import com.obviro.nvsi.alarms.IEventDefs.EventSeverity;
import com.obviro.nvsi.alarms.IEventDefs.ImpactPropagation;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder.ColumnBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class EventDefGeneralPanel implements ICustomComponent<UIComponent>, IController
{
	static final String CONTROLLER = "EventDefGeneral";
	static final String VIEW_MSG_CAT = "view.eventdef.general";
	
	
	/*
	 * Root panel for this view
	 */
	private PanelBuilder rootPanel;
	
	/*
	 * Message handler object for this view
	 */
	private IMessages msg;
	
	/*
	 * Holds the backing data for this view; see associate setter and getter methods.
	 * This object is set as part of form creation. 
	 */
	private EventDefinition eventDefData;
	
	/*
	 * Flag to indicate if we are editing the extended event
	 */
	private boolean editingExtendedEvent;
	
	/*
	 * Lists of select items.
	 */
	private List<SelectItem> severityItems;
	private List<SelectItem> behaviorItems;
	private List<SelectItem> propagationItems;
	
	private String origExtensionKey;
	
	private boolean serviceAffectingChecked;
	
	/*
	 * data items use to build colon delimited extension key
	 */
	private List<String> selectedExtKeys;
	/**
	 * Key values of this view by binding oid. Each call of buildExtensionKeyValuesPanel replaces
	 * the map with a new one.
	 */
	private Map<String, String> keyValMap;
	
	private final static String SEPARATOR = ":";
	
	private final static String OID_SEPARATOR = "::";
	
	/**
	 * Static factory method which constructs a new instance of this view and registers it with the
	 * component registry.
	 * 
	 * @param eventDefData the <code>EventDefinition</code> data backing this view
	 * 
	 * @return a new instance of this view class
	 */
	public static EventDefGeneralPanel create(EventDefinition eventDefData)
	{
		// The view is registered under CONTROLLER, the same name every EL binding in this view
		// uses through getELName.
		EventDefGeneralPanel view = (EventDefGeneralPanel)ComponentRegistry.register(CONTROLLER, new EventDefGeneralPanel());
		
		view.initialize(eventDefData);
		
		return view;
	}
	
	/*
	 * Called immediately after view construction; sets references to page backing data and loads other page data 
	 * such as select item list entries.
	 */
	private void initialize(EventDefinition eventDefData)
	{
		try
		{
			this.eventDefData = eventDefData;
			
			// The view counts as editing an extended event for a new extension or a non-empty
			// extension key. This flag adds the parent-name field, the key panel and the OID
			// rebuild on key changes.
			if (eventDefData.isNewExtension() || ((eventDefData.getExtensionKey() != null) && !eventDefData.getExtensionKey().isEmpty()))
			{
				this.editingExtendedEvent = true;
			}
			
		   	msg = MessageFactory.loadByType("EM_Alarm");
		   	
		   	// build list of select items
		   	severityItems = Functions.foreach(Lists.newArrayList(EventSeverity.values()), new SeveritySelectItem());
		   	behaviorItems = Functions.foreach(Lists.newArrayList(EventBehavior.values()), new BehaviorSelectItem());
		   	propagationItems = Functions.foreach(Lists.newArrayList(ImpactPropagation.values()), new PropagationSelectItem());
		   	// This sets the initial state of the servicePropagation disabled flag.
		   	serviceAffectingChecked = eventDefData.isServiceAffecting();

	    } catch (Exception e)
		{
	    	// Any failure here is only printed. Fields set after the failing step stay null, and
	    	// getComponent will then fail and show an error label.
	    	e.printStackTrace();
		}
	}
	
	/**
	 * Getter method for backing data associated with this view.
	 * 
	 * @return the backing data object
	 */
	public EventDefinition getEventDefData()
	{
		return this.eventDefData;
	}
	
	/**
	 * Entry point for the view; lays the page out and sets the JSF model and form elements to their respective
	 * attribute EL bindings.
	 * 
	 * @see com.obviro.netview.ui.component.ICustomComponent#getComponent()
	 */
	@Override
	public UIComponent getComponent()
	{	
		// The builder tree is created once per instance. Later calls build again from the same
		// rootPanel.
		if (rootPanel == null)
		{
	        try
			{
	        	ColumnBuilder genCol1 =  new ColumnBuilder()
	        		.widthPercent(56)
	        		.addField(inputText("name")
	        			.readonly(eventDefData.isNewExtension() || !StringUtils.isEmpty(eventDefData.getExtensionKey()) ? false : true) // only new or extended events can be renamed
	        			.partialSubmit(true)
	        			.ve("value", this, "eventDefData.name", String.class));
	        	
	        	if (editingExtendedEvent)
	        	{
	        		genCol1.addField(inputText("parentName")
	        				.readonly(true)
	        				.partialSubmit(true)
	        				.ve("visible",getAttributeEL("childEvent"),Boolean.class) // only show for child events
	        				.ve("value", this, "eventDefData.parentName", String.class));
	        	}
	        	
	        	genCol1
	        		.addField(inputText("oid")
	        			.required(true)
	        			.readonly(true) // the value for an extended event may contain extra strings separated by "::"
	        			.partialSubmit(true)
	        			.ve("value", this, "eventDefData.notificationOid", String.class))
	        		.addField(inputText("mibName")
	        			.partialSubmit(true)
	        			.readonly(true)
	        			.ve("value", this, "eventDefData.mibName", String.class));
	        	
	        			FormLayoutBuilder propsPanel = formLayout()
	        					.localization(msg, VIEW_MSG_CAT)
	        					.section(msg.get(VIEW_MSG_CAT, "titleProperties"))
	        					.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
	        					.addColumn(genCol1)
	        					.column().widthPercent(40)
	        	    				.addField(comboSelection("severity")
	        	    					.ve("value", getAttributeEL("severity"), EventSeverity.class)
	        	    					.onChange(getAttributeEL("severityChanged"),true)
	        	    					.addItems(severityItems))
	        	    				.addField(comboSelection("behavior")
	        	    					.ve("value", getAttributeEL("behavior"), EventBehavior.class)
	        	    					.onChange(getAttributeEL("behaviorChanged"),true)
	        	    					.addItems(behaviorItems))
	        	    				.addField(comboSelection("resourcePropagation")
	        	    					.ve("value", getAttributeEL("resourcePropagation"), ImpactPropagation.class)
	        	    					.onChange(getAttributeEL("resourcePropagationChanged"),true)
	        	    					.addItems(propagationItems))
	        	    				.addField(Component.checkbox("serviceAffecting")
	        	    					.ve("value", this, "eventDefData.serviceAffecting", Boolean.class)
	        	    					.onChange(EL.get(CONTROLLER, "serviceAffectingChanged")))
	        	    				.addField(comboSelection("servicePropagation")
	        	    					.ve("value", getAttributeEL("servicePropagation"), ImpactPropagation.class)
	        	    					.ve("disabled", EL.get(CONTROLLER, "serviceAffectingUnChecked"), Boolean.class)
	        	    					.onChange(getAttributeEL("servicePropagationChanged"),true)
	        	    					.addItems(propagationItems)).end();

	        		// The text area is 10 pixels narrower when the scrolling key panel is present:
	        		// 660 against 670.
	        		int advisoryWidth = this.editingExtendedEvent==true?660:670;
	        		PanelSectionBuilder advisoryPanel = panelSection()
	        				.heading(msg.get(VIEW_MSG_CAT, "titleAdvisory"))
	        				.add(textarea()
	        						.style()
	        						.width(advisoryWidth)
		            				.height(50)
	        						.margin(0, 10, 5, 5)
	        						.bgColor(WebColor.WHITE).end()
	        						.ve("value", this, "eventDefData.advisory", String.class));
	        		
	        		// The extended layout uses a fixed 550px height with vertical scrolling,
	        		// because the key panel adds rows above the properties.
	        		if (this.editingExtendedEvent) // add extension key value panel 
	        			this.rootPanel = panel()
	        				.styleCSS("overflow-x:hidden;overflow-y:auto; height:550px;")
	        				.add(buildExtensionKeyValuesPanel())
	        				.add(propsPanel)
	        				.add(advisoryPanel);
	        		else
	        			this.rootPanel = panel()
	        				.add(propsPanel)
	        				.add(advisoryPanel);
	        		
			} catch (Throwable e)
			{
				e.printStackTrace();
				// If layout fails, the panel shows the exception message instead of the form.
				this.rootPanel = panel().add(Component.label().error().value(e.getMessage()));
			}
		}

		return this.rootPanel.build();
	}

	/**
	 * This method builds the panel for extension key values.  If no extension bindings or varbinds
	 * are available, an error is reported and the form is returned without key fields.
	 */
	FormLayoutBuilder buildExtensionKeyValuesPanel()
	{
		String[] keys = null;
		FormLayoutBuilder form = formLayout()
			.localization(msg, VIEW_MSG_CAT)
			.section(msg.get(VIEW_MSG_CAT, "extKeyValues"))
			.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS);
		
		this.origExtensionKey = eventDefData.getExtensionKey();
		
		if (this.origExtensionKey == null)
			this.origExtensionKey = "";

		// The stored key is a colon-separated list. For example "x:y" gives ["x", "y"], so the
		// first part pairs with the first parent binding.
		if ((this.origExtensionKey != null) && (this.origExtensionKey.trim().length() > 0))
			keys = this.origExtensionKey.trim().split("\\:");
		
		// The order of these binding oids sets the order of both the form fields and the parts of
		// the generated key.
		selectedExtKeys = this.eventDefData.getParentExtensionBindings(); // these are the oids that for extension key values
		
        // add in the varbinds on the general tab.
        Map<String, String> varbindsForExtension = Maps.newHashMap();
        if (eventDefData.getVarBindsInTrapPayload() != null)
            varbindsForExtension.putAll(eventDefData.getVarBindsInTrapPayload());
        // If an oid appears in both maps, the critical-mined name replaces the payload name.
        if (eventDefData.getVarBindsCriticalMined() != null)
            varbindsForExtension.putAll(eventDefData.getVarBindsCriticalMined());
        
		// When there are no bindings or no varbind names, only an error notification is shown. The
		// form is returned with its section but no key fields, and keyValMap is not replaced.
		if ((CollectionUtils.isEmpty(selectedExtKeys)) || (CollectionUtils.sizeIsEmpty(varbindsForExtension))) 
		{
			// error -- no parent notification or no requested varbinds are present
			// so, any attempt to add an extension is in error
			Notify.getInstance().error("Event Definition is not properly configured for extension bindings, or failed to properly load.");
		}
		else
		{
			int numKeys = selectedExtKeys.size();
			keyValMap = Maps.newHashMap();
			
			ColumnBuilder keysCol1 = new ColumnBuilder().widthPercent(56);
			ColumnBuilder keysCol2 = new ColumnBuilder().widthPercent(40);
			
		    for (int index = 0; index < numKeys; ++index) 
			{
				String keyOid = selectedExtKeys.get(index);
				String keyName = varbindsForExtension.get(keyOid);
				// Stored key parts are matched to bindings by position. Extra stored parts are
				// ignored, and bindings without a stored part start as null.
				String value = (keys != null) && (keys.length > index) ? keys[index] : null;
				keyValMap.put(keyOid, value);	
				
				InputTextBuilder keyField = inputText(varbindsForExtension.get(keyOid))
						.required(index == 0 ?  true : false)
						.onChange(EL.get(CONTROLLER,"keyValueChanged"),true)
						.ve("value", getMapAttributeEL(keyOid), String.class);
				
				// Fields alternate between columns: even indexes go left, odd indexes go right.
				// For example, three keys place indexes 0 and 2 left and index 1 right.
				if ((index % 2) == 0)
					keysCol1.addField(keyName, keyField);
				else
					keysCol2.addField(keyName, keyField);
				
			}
		    form = form.addColumn(keysCol1).addColumn(keysCol2);
			
		}
		
		return form;
	}
	
	/*
	 * Create an EL for map binding
	 */
	public String getMapAttributeEL(String mapKey)
	{
		// Produces a map binding to keyValMap[mapKey] on this controller. Each key field reads and
		// writes that map entry.
		return EL.map(getELName()+"." + "keyValMap", mapKey);
	}
	
	/**
	 * Getter method for the Key Oid to Value map of values
	 * 
	 * @return the map of key oids to values
	 */
	public Map<String, String> getKeyValMap() 
	{
		return keyValMap;
	}

	public String buildExtensionKey() 
	{
		if ((selectedExtKeys == null) || selectedExtKeys.isEmpty())
			return "";
		
		StringBuffer buf = new StringBuffer();
		
		for (String key : selectedExtKeys)
		{
			// Each value is looked up by binding oid and appended in binding order. The loop stops
			// at the first null or empty value, so later values are dropped: "a", "", "c" gives
			// "a", not "a::c".
			String value = keyValMap.get(key);
			
			// value must be valid (required) and sequential -- no holes
			if ((value != null) && (value.length() > 0))
			{
				if (buf.length() > 0)
					buf.append(SEPARATOR);
				
				buf.append(value);
			}
			else
			{
				break;
			}
		}
		
		return buf.toString();
	}
	
	public String getAttributeEL(String attribute)
	{
		return EL.get(getELName(),attribute);
	}

	@Override
	public String getELName()
	{
		return CONTROLLER;
	}
	
	public boolean isChildEvent()
	{
		// An empty but non-null extension key counts here as a child, unlike the non-empty test
		// used when setting editingExtendedEvent.
		return (eventDefData.isNewExtension() || (eventDefData.getExtensionKey() != null)?true:false);
	}
	
	/**
	 * Setter method for the severity value; this does *not* set the backing data object. 
	 * 
	 * @param severity the severity value
	 */
	public void setSeverity(EventSeverity severity)
	{
	}

	/**
	 * Getter method for the severity value.
	 * 
	 * @return the severity value
	 */
	public EventSeverity getSeverity()
	{
		// The combo reads directly from the backing data, while writes go through severityChanged.
		return eventDefData.getSeverity();
	}
	
	public void behaviorChanged(ValueChangeEvent e)
	{
		// Combo changes reach the backing data only through these handlers. The matching setters
		// are empty.
		EventBehavior selection = (EventBehavior)e.getNewValue();
		eventDefData.setBehavior(selection);
	}
	
	/**
	 * Setter method for the behavior value; this does *not* set the backing data object.
	 * 
	 * @param behavior the behavior value
	 */
	public void setBehavior(EventBehavior behavior)
	{
	}

	/**
	 * Getter method for the behavior value.
	 * 
	 * @return the behavior value
	 */
	public EventBehavior getBehavior()
	{
		return eventDefData.getBehavior();
	}
	
	/**
	 * Tells whether the service affecting checkbox is unchecked.
	 * 
	 * @return true if service affecting is not checked
	 */
	public boolean isServiceAffectingUnChecked()
	{
		return !serviceAffectingChecked;
	}
	
	public void serviceAffectingChanged(ValueChangeEvent e)
	{
		Boolean value = (Boolean)e.getNewValue();
		// This only updates the flag that drives the servicePropagation disabled state. The
		// backing data is updated by the checkbox's value binding.
		serviceAffectingChecked = value.booleanValue();
	}
	
	public void resourcePropagationChanged(ValueChangeEvent e)
	{
		ImpactPropagation selection = (ImpactPropagation)e.getNewValue();
		eventDefData.setResourcePropagation(selection);
	}
	
	/**
	 * Setter method for the resourcePropagation value; this does *not* set the backing data object.
	 * 
	 * @param resourcePropagation the resourcePropagation value
	 */
	public void setResourcePropagation(ImpactPropagation resourcePropagation)
	{
	}

	/**
	 * Getter method for the resourcePropagation value.
	 * 
	 * @return the resourcePropagation value
	 */
	public ImpactPropagation getResourcePropagation()
	{
		return eventDefData.getResourcePropagation();
	}
	
	public void servicePropagationChanged(ValueChangeEvent e)
	{
		ImpactPropagation selection = (ImpactPropagation)e.getNewValue();
		eventDefData.setServicePropagation(selection);
	}
	
	/**
	 * Setter method for the servicePropagation value; this does *not* set the backing data object.
	 * 
	 * @param servicePropagation the servicePropagation value
	 */
	public void setServicePropagation(ImpactPropagation servicePropagation)
	{
	}

	/**
	 * Getter method for the servicePropagation value.
	 * 
	 * @return the servicePropagation value
	 */
	public ImpactPropagation getServicePropagation()
	{
		return eventDefData.getServicePropagation();
	}
	

	/**
	 * Attribute change handler for severity property; sets the severity attribute on the backing data
	 * object.
	 * 
	 * @param e value change event
	 */
	public void severityChanged(ValueChangeEvent e)
	{
		EventSeverity selection = (EventSeverity)e.getNewValue();
		eventDefData.setSeverity(selection);
	}

	public String getMibText()
	{
		return this.eventDefData.getMibText();
	}
	
	public ValidationResponse eventDefIdValidator(UIComponent component, Object value)
	{
		// Every value passes, including null.
		if (value == null)
			return ValidationResponse.success();
		
		return ValidationResponse.success();
	}
	
	public void keyValueChanged(ValueChangeEvent e)
	{
		// This only runs for extended events and non-null new values. The handler does not use the
		// new value itself; it rebuilds from keyValMap, which the field's map binding updates.
		if (editingExtendedEvent && e.getNewValue()!=null)
		{
			String currentOid =  eventDefData.getNotificationOid();
			if (StringUtils.isNotBlank(currentOid))
			{
				// remove any existing key value pairs before recalculating
				String baseOid = StringUtils.split(currentOid, OID_SEPARATOR)[0];
				if (baseOid==null)
					baseOid=currentOid;
				
				if (StringUtils.isNotBlank(baseOid))
					eventDefData.setNotificationOid(baseOid + OID_SEPARATOR+ buildExtensionKey());			
			}
		}
	}

	// -------------------------------------------------------------
	// select item conversion functions
	// -------------------------------------------------------------
	static class SeveritySelectItem implements ISelectItemFunction<EventSeverity>
	{
		@Override
		public SelectItem apply(EventSeverity item)
		{
			return new SelectItem(item, item.getDisplayName());
		}
	}
	
	static class BehaviorSelectItem implements ISelectItemFunction<EventBehavior>
	{
		@Override
		public SelectItem apply(EventBehavior item)
		{
			return new SelectItem(item, item.getDisplayName());
		}
	}
	
	static class PropagationSelectItem implements ISelectItemFunction<ImpactPropagation>
	{
		@Override
		public SelectItem apply(ImpactPropagation item)
		{
			return new SelectItem(item, item.getDisplayName());
		}
	}

}
