/*
 * Backs a form of two drop-downs that choose which varbind and which entity lookup type an event
 * definition uses for entity lookup. create registers the instance under CONTROLLER, then
 * initialize fills both option lists from the event definition. getComponent lazily assembles the
 * form, binding each combo's value, change listener and list to this controller through EL
 * expressions. Picks reach the EventDefinition only through the two change listeners, while
 * addVarBind and removeVarBind keep the varbind option list in step with edits made elsewhere.
 */
package com.obviro.netview.ui.component.rc.eventdefinitions;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.EventDefinition;
import com.obviro.nvsi.alarms.IEventDefs.EntityLookupType;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

public class EventDefEntityLookupPanel implements ICustomComponent<UIComponent>, IController {

	/**
	 * Serves as both the registry key in create and the EL name, so every expression built by
	 * getAttributeEL resolves to the instance registered here.
	 */
	static final String CONTROLLER = "EventDefLookup";
	static final String VIEW_MSG_CAT = "view.eventdef.entityLookup";

	private PanelBuilder rootPanel;
	private IMessages msg;

	private EventDefinition eventDefData;
	/**
	 * Enum options plus one blank entry; fixed after initialize and passed straight into the
	 * combo.
	 */
	private List<SelectItem> entityLookupTypeItems;
	/**
	 * Blank entry first, then one entry per OID; read by the combo through EL, so edits made by
	 * addVarBind/removeVarBind appear in the options it reads.
	 */
	private List<SelectItem> varBindForLookupList;

	public static EventDefEntityLookupPanel create(EventDefinition eventDefData) {
		EventDefEntityLookupPanel view =
		  (EventDefEntityLookupPanel) ComponentRegistry.register(
		    CONTROLLER, new EventDefEntityLookupPanel());
		// Initialization runs after registration, so the registered object is the one whose lists
		// get filled.
		view.initialize(eventDefData);
		return view;
	}

	private void initialize(EventDefinition eventDefData) {
		try {
			this.eventDefData = eventDefData;
			this.msg = MessageFactory.loadByType("EM_Alarm");

			// Turns every EntityLookupType constant into a SelectItem via
			// EntityLookupTypeSelectItem; the blank item added next lets the combo show no choice.
			this.entityLookupTypeItems = Functions.foreach(Lists
					.newArrayList(EntityLookupType.values()),
				  new EntityLookupTypeSelectItem());
			this.entityLookupTypeItems.add(new SelectItem("", ""));

			// Critical-mined varbinds are merged after the trap payload ones, so when both maps
			// hold the same OID the critical-mined name is the one kept.
			Map<String, String> varBindsAvailable = Maps.newHashMap();
			if (eventDefData.getVarBindsInTrapPayload() != null)
				varBindsAvailable.putAll(eventDefData.getVarBindsInTrapPayload());
			if (eventDefData.getVarBindsCriticalMined() != null)
				varBindsAvailable.putAll(eventDefData.getVarBindsCriticalMined());

			this.varBindForLookupList = new ArrayList<SelectItem>();
			// Leading blank item lets the combo show no varbind; the rest follow HashMap iteration
			// order, which is unspecified.
			this.varBindForLookupList.add(new SelectItem("", ""));

			for (Entry<String, String> entry : varBindsAvailable.entrySet()) {
				this.varBindForLookupList.add(new SelectItem(entry.getKey(), entry.getValue()));
			}
		} catch (Exception e) {
			// A failure leaves any later field null; the null checks in addVarBind and
			// removeVarBind cover a missing varbind list.
			e.printStackTrace();
		}
	}

	public EventDefinition getEventDefData() {
		return this.eventDefData;
	}

	@Override
	public UIComponent getComponent() {
		// The builder is made once and cached, but build() runs on every call.
		if (rootPanel == null) {
			try {
				// Each combo reads its value through the getter below, receives changes through
				// the matching listener, and the setters bound by "value" do nothing.
				FormLayoutBuilder entityLookupPanel = Component.formLayout()
					.localization(msg, VIEW_MSG_CAT)
					.section(msg.get(VIEW_MSG_CAT, "titleProperties"))
					.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
					 .column()
						 .addField(Component.comboSelection("varBindForLookup")
							 .ve("value", getAttributeEL("varBindForLookup"), String.class)
							 .onChange(getAttributeEL("varBindForLookupChanged"), true)
							 .elList(getAttributeEL("varBindForLookupList"))
						 )
						 .addField(Component.comboSelection("entityLookupType")
						   	.ve("value", getAttributeEL("entityLookupType"), EntityLookupType.class)
						   	.onChange(getAttributeEL("entityLookupTypeChanged"), true)
						   	.addItems(this.entityLookupTypeItems)
						   	.autoSort() 
						 )
					 .end();

				this.rootPanel = Component
					.panel()
					.add(entityLookupPanel);
			} catch (Throwable e) {
				// Any Throwable, including errors, is shown as an error label in place of the form
				// instead of failing the page.
				e.printStackTrace();
				this.rootPanel = Component
					.panel()
					.add(Component.label().error().value(e.getMessage()));
			}
		}
		return this.rootPanel.build();
	}

	public List<SelectItem> getVarBindForLookupList() {
		return this.varBindForLookupList;
	}

	public String getAttributeEL(String attribute) {
		return EL.get(this.getELName(), attribute);
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * The new value is cast straight to EntityLookupType and stored on the event definition.
	 */
	public void entityLookupTypeChanged(ValueChangeEvent e) {
		EntityLookupType selection = (EntityLookupType) e.getNewValue();
		this.eventDefData.setEntityLookupType(selection);
	}

	public void setEntityLookupType(EntityLookupType entityLookuptype) {
		// Values written through the EL value binding are dropped; entityLookupTypeChanged is the
		// path that stores the choice.
		return;
	}
  
	public EntityLookupType getEntityLookupType() {
		return this.eventDefData.getEntityLookupType();
	}

	public void varBindForLookupChanged(ValueChangeEvent e) {
		// The selected item's value is the varbind OID, which is what gets stored.
		String selection = (String) e.getNewValue();
		this.eventDefData.setVarBindForLookup(selection);
	}

	public void setVarBindForLookup(String varBindForLookup) {
		// Values written through the EL value binding are dropped; varBindForLookupChanged is the
		// path that stores the choice.
		return;
	}

	public String getVarBindForLookup() {
		return this.eventDefData.getVarBindForLookup();
	}

	/**
	 * Provides a SelectItem for each Entity Lookup Type in the list passed in.
	 */
	static class EntityLookupTypeSelectItem implements ISelectItemFunction<EntityLookupType> {

		@Override
		public SelectItem apply(EntityLookupType item) {
			// The enum constant itself is the item value, so the listener receives an
			// EntityLookupType; the display name is the label.
			return new SelectItem(item, item.getDisplayName());
		}
	}

	/**
	 * Appends to the end with no duplicate check, so adding an OID twice lists it twice.
	 */
	public void addVarBind(String bindObjOid, String name, String assocType) {
		if (this.varBindForLookupList != null) {
			varBindForLookupList.add(new SelectItem(bindObjOid, name));
		}
	}

	/**
	 * Removes every item whose value equals the OID; the blank item has value "" and is removed
	 * only when bindObjOid is "".
	 */
	public void removeVarBind(String bindObjOid) {
		if (this.varBindForLookupList != null) {
			Iterator<SelectItem> iter = this.varBindForLookupList.iterator();
			while (iter.hasNext()) {
				SelectItem item = iter.next();
				if (item.getValue().equals(bindObjOid)) {
					iter.remove();
				}
			}
		}
	}
}
