/*
 * Edits an attribute definition that points at another entity type, in a JSF panel. The panel
 * holds a label and description form, a summary selection for the referenced type, a popup type
 * selector and a dual list of that type's attributes. setModel binds the bean and fills the lists
 * from the stored type name and attribute names. selectionApplied, called from the popup, replaces
 * the type and reloads the attributes. updateModel copies the chosen items back into the bean. The
 * EL expressions built from accessor call back into this object's getters, and the same two item
 * lists are cleared in place and handed to the dual list on every refresh.
 */
package com.obviro.netview.ui.component.rc.entitytype.type;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.rc.core.EntityTypeSelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.IBeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.composite.DualListBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.composite.ISelectionChangeListener;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class AttributeObjectOWOIDEditor implements ICustomComponent<UIComponent>, ISelectionChangeListener,
		IEntitySelectorListener, IController {

	/**
	 * Copies each item into a new SelectItem that carries only its value and label, so the dual
	 * list gets plain items.
	 */
	public class AttrSelectFunction implements ISelectItemFunction<SelectItem> {
		@Override
		public SelectItem apply(SelectItem from) {
			return new SelectItem(from.getValue(), from.getLabel());
		}
	}

	/**
	 * Static factory that does the same work as the constructor.
	 */
	public static AttributeObjectOWOIDEditor create(String accessor) {
		return new AttributeObjectOWOIDEditor(accessor);
	}

	/**
	 * Category key for localized texts; the calls below pass the same string as a literal.
	 */
	static final String MSG_CAT = "entitytype.attribute.editor.panel";
	private String accessor;
	/**
	 * The bean being edited, set by setModel; the getters and setters dereference it without a
	 * null check.
	 */
	private BeanObject bObj;
	private SummarySelection eTypeSelection;
	private DualListBuilder refAttrList;
	/**
	 * Backing lists for the dual list; their values are attribute names and their labels are
	 * display names.
	 */
	private List<SelectItem> itemsAvailable = Lists.newArrayList(), itemsSelected = Lists.newArrayList();
	private EntityTypeSelectionView.EntityTypeSelectionViewBuilder eTypeSelector;
	/**
	 * One flag drives both the popup's rendered state and the selectingEntityType wrapper.
	 */
	private boolean isSelectingEType = false;
	/**
	 * Edit mode as passed to setModel; only the dual list's read-only state uses it, while
	 * isInEdit asks the bean instead.
	 */
	private boolean isEdit;
	private IMessages msg;
	private SimplePopupBuilder ppSelector;

	/**
	 * Messages are loaded before initInternals because the dual list titles are read from them.
	 */
	public AttributeObjectOWOIDEditor(String accessor) {
		this.accessor = accessor;
		this.msg = MessageFactory.load("localization.entitytype_messages");
		initInternals();
	}

	private IBaseBuilder getAttributeSelectionPanel() {
		return Component.panel().add(refAttrList);
	}

	/**
	 * Builds the view: a read-only label/description form rendered when inEdit is false, an input
	 * form rendered when it is true, then the referenced-type section and the popup wrapper.
	 */
	@Override
	public UIComponent getComponent() {
		// A new popup is created on each call; its rendered state and the wrapper's both resolve
		// to isSelectingEType.
		ppSelector = Component.simplePopup("eTypeSelectorPopupId").ve("rendered", this,
				"entityTypeSelectorVisible", Boolean.class);
		ppSelector.body(eTypeSelector);
		return Component
				.panel()
				.add(Component
						.panelSection()
						.heading(this.msg.get("entitytype.attribute.editor.panel", "general"))
						.add(Component
								.panel().styleClass("clearfix")
								.ve("rendered", EL.not(this.accessor,
										"inEdit"), Boolean.class)
								.add(Component
										.formLayout()
										.columnStyle(
												ColumnStyle.INLINE_LABELS_LEFT)
										.hideHints(true)
										.column()
										.addField(
												Component
														.text()
														.ve("value",
																EL.get(this.accessor,
																		"label"),
																String.class),
												"oidAttrLblId", "Label")
										.addField(
												Component
														.text()
														.ve("value",
																EL.get(this.accessor,
																		"description"),
																String.class),
												"oidAttrDescriptionId",
												"Description").end()))
						.add(Component
								.panel().styleClass("clearfix")
								.ve("rendered", EL.get(this.accessor,
										"inEdit"), Boolean.class)
								.add(Component
										.formLayout()
										.columnStyle(
												ColumnStyle.INLINE_LABELS_LEFT)
										.hideHints(true)
										.column()
										.addField(
												this.msg.get("entitytype.attribute.editor.panel", "general.label"),
												null,
												(AbstractInputBuilder) Component
														.inputText("oidAttrLbl")
														.ve("value",
																EL.get(this.accessor,
																		"label"),
																String.class)
														.required(true))
										.addField(
												this.msg.get("entitytype.attribute.editor.panel", "general.description"),
												null,
												(AbstractInputBuilder) Component
														.inputText("oidAttrDescr")
														.ve("value",
																EL.get(this.accessor,
																		"description"),
																String.class))
										.end())))
				.add(Component
						.panel()
						.add(Component
								.panel()
								.add(Component
										.panelSection()
										.heading(this.msg.get("entitytype.attribute.editor.panel", "details"))
										.add(Component
												.panel().styleClass("clearfix")
												.add(Component
														.formLayout()
														.columnStyle(
																ColumnStyle.INLINE_LABELS_LEFT)
														.hideHints(true)
														.column()
														.addField(
																this.msg.get("entitytype.attribute.editor.panel", "referenceType"),
																null,
																this.eTypeSelection,
																InputType.SUMMARY_SELECTION)))
										.add(getAttributeSelectionPanel())))
						.add(Component
								.panel().ve("rendered",
										EL.get(this.accessor, "selectingEntityType"),
										Boolean.class).add(this.ppSelector))).build();
	}

	@Override
	public String getELName() {
		return this.accessor;
	}

	/**
	 * Read through EL to render the panel that wraps the popup.
	 */
	public boolean isSelectingEntityType() {
		return this.isSelectingEType;
	}

	/**
	 * Returns the same flag as isSelectingEntityType, bound to the popup's own rendered attribute.
	 */
	public boolean isEntityTypeSelectorVisible() {
		return this.isSelectingEType;
	}

	public String getDescription() {
		return (String) this.bObj
				.getAttribute("RCDSI-AttributeDefinition_Description")
				.getValue();
	}

	public List<SelectItem> getItemsAvailable() {
		return this.itemsAvailable;
	}

	public List<SelectItem> getItemsSelected() {
		return this.itemsSelected;
	}

	public String getLabel() {
		return (String) this.bObj.getAttribute("RCDSI-AttributeDefinition_Label")
				.getValue();
	}

	public IBeanEntity getModel() {
		return this.bObj;
	}

	/**
	 * The null checks let this run more than once without replacing components that already exist.
	 */
	private void initInternals() {
		if (this.eTypeSelection == null) {
			// The summary selection's action calls onEntityTypeSelection through EL, and its
			// button shows only while the bean is in edit.
			this.eTypeSelection = new SummarySelection("eTypeSelection", null,
					EL.get(this.accessor, "onEntityTypeSelection"));
			this.eTypeSelection.setRequired(true);
			this.eTypeSelection.setButtonRenderedVE(EL.get(this.accessor,
					"inEdit"));
		}

		if (this.eTypeSelector == null) {
			this.eTypeSelector = Component
					.entityTypeSelectionPanel().listener(this);
		}

		if (this.refAttrList == null) {
			// The dual list is kept with retain(), reports changes back to this object, and starts
			// on the two shared item lists.
			this.refAttrList = Component
					.dualList("oidRefAttrDualList")
					.retain()
					.selectionChangeListener(this)
					.titleAvailable(
							this.msg.get("entitytype.attribute.editor.panel", "availableAttributes"))
					.titleSelected(
							this.msg.get("entitytype.attribute.editor.panel", "selectedAttributes"))
					.itemsAvailable(this.itemsAvailable,
							new AttrSelectFunction())
					.itemsSelected(this.itemsSelected, new AttrSelectFunction())
					.maxItems(7).height(193);
		}
	}

	/**
	 * Opens the type selector by raising the flag that getComponent's rendered expressions read.
	 */
	public void onEntityTypeSelection(ActionEvent e) {
		this.isSelectingEType = true;
	}

	/**
	 * Edit state comes from the bean's read-only flag, so it needs a model to have been set.
	 */
	public boolean isInEdit() {
		return !this.bObj.isReadOnly();
	}

	/**
	 * Handles a choice from the popup selector: only the first selected entity is used, both lists
	 * are emptied, and the type's attributes are all offered as available, with none selected.
	 */
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		if (CollectionUtils.isNotEmpty(event.getSelection())) {
			String entityDefName = null;
			this.itemsSelected.clear();
			this.itemsAvailable.clear();
			BeanEntity beanEntity = event.getSelection().get(0);
			if (beanEntity != null) {
				// The original ID is kept because the lookup below reassigns beanEntity and may
				// return null.
				String entityId = beanEntity.getEntityID();

				// The OID is set before the lookup, so the summary shows the chosen entity even
				// when the lookup finds nothing.
				this.eTypeSelection.setOID(beanEntity.getEntityID());
				IDSIService idsiService = ServiceFactory
						.get(IDSIService.class);

				beanEntity = idsiService
						.getEntityByID(
								"InvEntityType",
								Lists.newArrayList(new String[] { "com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC_InvEntityType" }),
								beanEntity.getEntityID());

				if (beanEntity == null) {
					// Fall back to the type name carried in the entity ID
					entityDefName = StringUtils.substringAfter(entityId, "::");
				} else {
					entityDefName = (String) beanEntity
							.getTypedValue("com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC_InvEntityType");
				}

				// The resolved name is written to the bean even when it is empty or null.
				this.bObj.getAttribute("RCDSI-AttributeDefinition_ReferencedEntityType")
						.setValue(entityDefName);

				// With no type name or no bean info, the available list stays empty after the
				// clear above.
				if (StringUtils.isNotEmpty(entityDefName)) {
					BeanInfo entityType = NVManager.getInstance().getBeanInfo(
							entityDefName);
					if (entityType != null) {
						Map<String, AttributeInfo> attributes = entityType
								.getAttributes();
						if (MapUtils.isNotEmpty(attributes)) {
							for (AttributeInfo attr : attributes.values()) {
								this.itemsAvailable.add(new SelectItem(attr
										.getAttrName(), attr.getName()));
							}
						}
					}
				}
			}

			// The lists are handed to the dual list again and it is rebuilt so the new items show.
			this.refAttrList.itemsAvailable(this.itemsAvailable,
					new AttrSelectFunction());

			this.refAttrList.itemsSelected(this.itemsSelected,
					new AttrSelectFunction());

			this.refAttrList.build();
		}

		// The popup stays open unless the event is a closing action, whether or not anything was
		// selected.
		this.isSelectingEType = !event.getType().isClosingAction();
	}

	/**
	 * Left empty: dual list moves reach the bean only when updateModel runs.
	 */
	@Override
	public void selectionChanged() {
	}

	public void setDescription(String desc) {
		this.bObj.getAttribute("RCDSI-AttributeDefinition_Description").setValue(
				desc);
	}

	public void setLabel(String lbl) {
		this.bObj.getAttribute("RCDSI-AttributeDefinition_Label").setValue(lbl);
	}

	/**
	 * Binds a bean and refreshes the controls; a null bean is stored but leaves the current
	 * selection and lists as they were.
	 */
	public void setModel(IBeanEntity bObj, boolean isInEdit) {
		this.bObj = ((BeanObject) bObj);
		this.isEdit = isInEdit;
		if (this.bObj != null) {
			String entityType = this.bObj
					.getValue("RCDSI-AttributeDefinition_ReferencedEntityType");

			if (StringUtils.isNotEmpty(entityType)) {
				// A null result clears the OID in updateType; in updateListItems it lands in the
				// catch block, so both lists end up empty.
				BeanEntity bEntity = getEntityForEntityType(entityType);
				updateType(bEntity);
				updateListItems(bEntity);
			} else {
				// No stored type: clear the summary and both lists, then rebuild the dual list
				// empty.
				this.eTypeSelection.setOID(null);
				this.itemsAvailable.clear();
				this.itemsSelected.clear();

				this.refAttrList.itemsAvailable(this.itemsAvailable,
						new AttrSelectFunction());

				this.refAttrList.itemsSelected(this.itemsSelected,
						new AttrSelectFunction());

				this.refAttrList.build();
			}
		}
	}

	/**
	 * Splits the type's attributes by the names stored in the bean. Example: stored names ["a"]
	 * and type attributes a and b put a in selected and b in available, in the map's iteration
	 * order.
	 */
	private void updateListItems(BeanEntity bEntity) {
		// Read-only state follows the isEdit flag given to setModel, not the bean's own read-only
		// flag.
		this.refAttrList.readonly(!this.isEdit);
		this.itemsAvailable.clear();
		this.itemsSelected.clear();
		try {
			List<String> selectedAttrNames = (List) this.bObj
					.getTypedValue("RCDSI-AttributeDefinition_ReferencedAttrNames");

			String entityDefName = (String) bEntity
					.getTypedValue("com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC_InvEntityType");

			if (StringUtils.isNotEmpty(entityDefName)) {
				BeanInfo entityType = NVManager.getInstance().getBeanInfo(entityDefName);

				if (entityType != null) {
					Map<String, AttributeInfo> attributes = entityType
							.getAttributes();
					if (MapUtils.isNotEmpty(attributes)) {
						for (AttributeInfo attr : attributes.values()) {
							if (selectedAttrNames != null && selectedAttrNames.contains(attr.getAttrName())) {
								this.itemsSelected.add(new SelectItem(attr
										.getAttrName(), attr.getName()));
							} else {
								this.itemsAvailable.add(new SelectItem(attr
										.getAttrName(), attr.getName()));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only printed; items added before it stay, and the dual list is still
			// rebuilt below.
			e.printStackTrace();
		}

		this.refAttrList.itemsAvailable(this.itemsAvailable,
				new AttrSelectFunction());

		this.refAttrList.itemsSelected(this.itemsSelected,
				new AttrSelectFunction());

		this.refAttrList.build();
	}

	private void updateType(BeanEntity bEntity) {
		if (bEntity != null) {
			this.eTypeSelection.setOID(bEntity.getEntityID());
		} else {
			this.eTypeSelection.setOID(null);
		}
	}

	/**
	 * Looks up the InvEntityType entity whose type name equals entityType, matching case.
	 */
	private BeanEntity getEntityForEntityType(String entityType) {
		FilterValueCriteria<String> criteria = new FilterValueCriteria<String>(
				"com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC_InvEntityType",
				FilterOperator.EQUAL,
				entityType);
		criteria.setProperty(FilterCriteriaProperty.CASE_SENSITIVE);
		Filter filter = new Filter("InvEntityType", criteria);
		IDSIService idsiService = ServiceFactory
				.get(IDSIService.class);
		// Asks for at most one entity whose type is the one named, with matching case.
		ReturnParams results = idsiService.getEntitiesFromFilter(1, filter);
		// On success only the first result is used; a failed call gives null.
		if (results.isSuccess()) {
			BeanEntity beanEntity = results.getResults().get(0);

			return beanEntity;
		}

		return null;
	}

	/**
	 * Copies the values of the selected items into the bean's referenced attribute names list. It
	 * reuses and clears the stored list, or creates and stores one when none exists. Clearing
	 * first stops names from earlier calls from piling up.
	 */
	public void updateModel() {
		List<String> selectedAttrNames = (List) this.bObj
				.getTypedValue("RCDSI-AttributeDefinition_ReferencedAttrNames");

		if (selectedAttrNames == null) {
			selectedAttrNames = Lists.newArrayList();
			this.bObj.getAttribute("RCDSI-AttributeDefinition_ReferencedAttrNames").setValue(
					(Serializable) selectedAttrNames);
		} else {
			selectedAttrNames.clear();
		}

		if (CollectionUtils.isNotEmpty(this.itemsSelected)) {
			for (SelectItem item : this.itemsSelected) {
				// Item values are attribute names, as set when the items were built.
				String attrName = (String) item.getValue();
				selectedAttrNames.add(attrName);
			}
		}
	}
}
