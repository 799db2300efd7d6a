/*
 * Backs a dual list for moving an event definition's varbinds between an available side and a
 * selected side for extensions. create registers the instance under CONTROLLER and initialize
 * builds the available list as all known varbinds minus those already selected, with the selected
 * list taken from the definition. getComponent builds the dual list and keeps its builder so that
 * addVarBind and removeVarBind can refresh it after changing either list; those two therefore rely
 * on getComponent having run first. When the definition is a parent, the move buttons are disabled
 * and a warning strip is shown.
 */
package com.obviro.netview.ui.component.rc.eventdefinitions;

import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.eventdefinitions.EventDefCorrelationsPanel.VarbindSelectionItem;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.EventDefinition;
import com.obviro.web.component.builders.composite.DualListBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class EventDefExtensionsPanel implements ICustomComponent<UIComponent>, IController {

	static final String CONTROLLER = "EventDefExtensions";
	static final String VIEW_MSG_CAT = "view.eventdef.extensions";

	private PanelBuilder rootPanel;
	private IMessages msg;

	private EventDefinition eventDefData;
	/**
	 * Varbinds not yet chosen: label is the name, value is the OID.
	 */
	private List<SelectionItem> availableEntries;
	/**
	 * Chosen varbinds, taken as the list returned by getExtBindingSelections.
	 */
	private List<SelectionItem> selectedEntries;

	private static final String warningImage = "/images/job/warning-shield.png";

	/**
	 * Set only inside getComponent; addVarBind and removeVarBind call selectionChanged on it
	 * without a null check.
	 */
	private DualListBuilder bindingsListBuilder;

	public static EventDefExtensionsPanel create(EventDefinition eventDefData) {
		EventDefExtensionsPanel view =
		  (EventDefExtensionsPanel) ComponentRegistry.register(
		    CONTROLLER, new EventDefExtensionsPanel());
		view.initialize(eventDefData);
		return view;
	}

	private void initialize(EventDefinition eventDefData) {
		try {
			this.msg = MessageFactory.loadByType("EM_Alarm");
			this.eventDefData = eventDefData;
			// Critical-mined entries are merged last, so for a shared OID their name wins.
			Map<String, String> varbindsForExtension = Maps.newHashMap();
			if (eventDefData.getVarBindsInTrapPayload() != null)
				varbindsForExtension.putAll(eventDefData.getVarBindsInTrapPayload());
			if (eventDefData.getVarBindsCriticalMined() != null)
				varbindsForExtension.putAll(eventDefData.getVarBindsCriticalMined());

			// Drops OIDs that are already selected so none appears on both sides; e.g. payload {A,
			// B} with selections [A] leaves only B available.
			if (CollectionUtils.isNotEmpty(eventDefData.getExtBindingSelections())) {
				for(SelectionItem item : eventDefData.getExtBindingSelections()) {
					if(varbindsForExtension.containsKey(item.getValue())){
						varbindsForExtension.remove(item.getValue());
					}
				}
			}
			this.availableEntries = Lists.newArrayList();
			for (String oid : varbindsForExtension.keySet()) {
				// The constructor takes the name first and the OID second, and getValue returns
				// the OID, which removeVarBind matches on.
				this.availableEntries.add(new SelectionItem(varbindsForExtension
						.get(oid), oid));
			}
			this.selectedEntries = eventDefData.getExtBindingSelections();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public EventDefinition getEventDefData() {
		return this.eventDefData;
	}

	@Override
	public UIComponent getComponent() {
		if (rootPanel == null) {
			try {
				// Both sides share one VarbindSelectionItem mapping, and a parent definition gets
				// its move buttons disabled.
				this.bindingsListBuilder = Component
						.dualList("extensionKeysList")
						.titleAvailable(
								msg.get(VIEW_MSG_CAT, "availableVars"))
						.titleSelected(
								msg.get(VIEW_MSG_CAT, "selectedVars"))
						.itemsAvailable(this.availableEntries,
								new VarbindSelectionItem())
						.itemsSelected(this.selectedEntries,
								new VarbindSelectionItem()).height(250)
						.disableButtons(this.eventDefData.isParent());

				UIComponent bindingsList = this.bindingsListBuilder.build();

				// Shown only when the EL property extensionsDisabled, served by
				// isExtensionsDisabled, is true, the same parent condition that disables the
				// buttons.
				UIComponent infoArea = Component.panel()
						.background(WebColor.LIGHT_GRAY).style()
						.margin(0, 5, 0, 5).height(30).end()
						.ve("rendered", EL.get(getELName(),
								"extensionsDisabled"), Boolean.class)
						.add(Component.grid().cols(2).style().margin(0, 0, 0, 0).end()
								.add(Component.image().imagePath(warningImage).style().margin(0, 10, 0, 0).end())
								.add(Component.text().value(msg.get(VIEW_MSG_CAT, "disabled")))).build();


				PanelSectionBuilder extensionsBindingsPanel = Component.panelSection()
						.heading(msg.get(VIEW_MSG_CAT, "titleBindings"))
						.add(bindingsList)
						.add(infoArea);

				this.rootPanel = Component.panel()
						.add(extensionsBindingsPanel );
			} catch (Throwable e) {
				e.printStackTrace();
				// On any Throwable the panel shows an error label holding the message instead of
				// the bindings section.
				this.rootPanel = Component.panel().add(
						Component.label().error().value(e.getMessage()));
			}
		}
		return this.rootPanel.build();
	}

	public boolean isExtensionsDisabled() {
		// True exactly for parent definitions, matching the disableButtons setting in
		// getComponent.
		if (this.eventDefData.isParent()) {
			return true;
		}
		return false;
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * Appends to the available side with no duplicate check, then pushes both lists to the dual
	 * list; getComponent must have run first.
	 */
	public void addVarBind(String bindObjOid, String name, String assocType) {
		if (this.availableEntries != null) {
			availableEntries.add(new SelectionItem(name, bindObjOid));
		}
		this.bindingsListBuilder.selectionChanged(this.availableEntries,
				this.selectedEntries, new VarbindSelectionItem());
	}

	public void removeVarBind(String bindObjOid) {
		// Available entries are searched first, and selected entries only when no available match
		// was found, so an OID on both sides loses only its available copy.
		boolean removed = false;
		if (this.availableEntries != null) {
			Iterator<SelectionItem> iter = this.availableEntries.iterator();
			while (iter.hasNext()) {
				SelectionItem item = iter.next();
				// Every item with a matching OID is removed, not just the first.
				if (item.getValue().equals(bindObjOid)) {
					iter.remove();
					removed = true;
				}
			}
		}
		if (!removed) {
			if (this.selectedEntries != null) {
				Iterator<SelectionItem> iter = this.selectedEntries.iterator();
				while (iter.hasNext()) {
					SelectionItem item = iter.next();
					if (item.getValue().equals(bindObjOid)) {
						iter.remove();
						removed = true;
					}
				}
			}
		}

		// The dual list is refreshed even when nothing was removed.
		this.bindingsListBuilder.selectionChanged(this.availableEntries,
				this.selectedEntries, new VarbindSelectionItem());
	}
}
