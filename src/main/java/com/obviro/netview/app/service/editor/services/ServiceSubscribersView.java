/*
 * Builds the popup for service subscriptions in one of two modes. Subscriber mode works on an edit
 * key, and a multi-select service picker adds subscribers. Consumer mode works on a service OID,
 * and an embedded object editor creates new consumers. Both modes show a table bound to model and
 * a hidden selection area, and selectionVisible switches between the two. Every add or remove goes
 * through ISubscriberService and then reloads model. In consumer mode, changes set hasChanged, so
 * closing the popup refreshes the service tree.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.beanobject.ABeanObjectForm;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.monitor.MonitorEntityPanel;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.sc.ISubscriberService;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.redcell.service.adaptive.api.model.ServiceState;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IEditKey;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * This view provides an interface to manage service subscribers. It is shared by two flows:
 * 
 * The first flow (instantiated via {@link ServiceSubscribersView#createPopup(IEditKey, String)}) allows the user
 * to choose other services to subscribe to the service generated via definitionOID.
 * 
 * The second flow (instantiated via
 * {@link ServiceSubscribersView#createConsumerPopup(String, boolean, IServiceTreeEditController)}) allows the
 * user to list, add and remove the consumers of the passed definitionOID.
 * 
 *
 */
public class ServiceSubscribersView implements ICustomComponent<UIComponent>, IPopupContext, IEntitySelectorListener, IAsyncView<Boolean>, IPopupCloseHook {

	/**
	 * Registry key for this view; every EL binding in the component refers to it.
	 */
	static final String CID = "ssubview";
	static final String MSG_CAT = "service.subscribers";
	
	IEditKey objectKey;
	String definitionOID;
	
	/**
	 * Consumer being created in the embedded editor; it is non-null only between onAdd and a save
	 * or close.
	 */
	BeanObject currentConsumer;
	
	List<BeanEntity> model;
	/**
	 * Services picked in the selector, collected over SELECT_MULTI events until a closing event
	 * applies and clears them.
	 */
	List<BeanEntity> selection;
	
	IPopupPanel<?, ?> popup;
	
	ISubscriberService service;
	IMessages msg;
	
	EntitySelectionView.EntitySelectionViewBuilder entitySelector;
	/**
	 * True shows the selection area and hides the table; false does the reverse.
	 */
	boolean selectionVisible;
	
	boolean isConsumer;
	/**
	 * Set only by createConsumerPopup; in consumer mode it decides whether the Add button and
	 * delete column appear.
	 */
	boolean isConsumerManaged;
	boolean saving;
	
	/**
	 * Set when consumers are added or removed, and read by isClosePermitted to refresh the tree.
	 */
	boolean hasChanged;
	
	PanelBuilder consumerPanel;
	
	IServiceTreeEditController serviceTree;
	
	/**
	 * Registers under CID and loads the first model right away, so the table has data before
	 * getComponent runs.
	 */
	ServiceSubscribersView(IEditKey objectKey, String definitionOID, boolean isConsumer) {
		this.objectKey = objectKey;
		this.definitionOID = definitionOID;
		this.isConsumer = isConsumer;
		ComponentRegistry.register(CID, this);
		initialize();
	}
	
	public static GenericPopup createPopup(IEditKey objectKey, String definitionOID) {
		ServiceSubscribersView sv = new ServiceSubscribersView(objectKey, definitionOID, false);
		return new GenericPopup(sv.msg.get(MSG_CAT, 1), sv.msg.get(MSG_CAT, 0), sv);
	}
	
	/**
	 * objectKey is null in this mode; only definitionOID is used by the consumer queries.
	 */
	public static GenericPopup createConsumerPopup(String serviceOid, boolean isConsumerManaged, IServiceTreeEditController serviceTree) {
		ServiceSubscribersView sv = new ServiceSubscribersView(null, serviceOid, true);
		sv.isConsumerManaged = isConsumerManaged;
		sv.serviceTree = serviceTree;
		return new GenericPopup(sv.msg.get(MSG_CAT, 3), sv.msg.get(MSG_CAT, 2), sv);
	}
	
	protected void initialize() {
		msg = MessageFactory.load("localization.services_messages");
		service = ServiceFactory.get(ISubscriberService.class);
		updateModel();
	}
	
	protected void updateModel() {
		// Consumer mode lists the consumers of definitionOID; subscriber mode lists the
		// subscribers of objectKey.
		model = isConsumer ? service.consumersForService(definitionOID) : service.subscribersForKey(objectKey);
	}

	@Override
	public UIComponent getComponent() {
		// Consumer mode has no service picker, so entitySelector stays null and onAdd uses
		// consumerPanel instead.
		entitySelector = isConsumer ? null : Component.entitySelectionPanel("SC_Service").listener(this).multiSelect(true);
		PanelSectionBuilder ps = Component.panelSection().heading(msg.get(MSG_CAT, isConsumer ? 3 : 1));
		// Parsed as (isConsumer && isConsumerManaged) || !isConsumer, so Add is hidden only for
		// unmanaged consumer lists.
		if(isConsumer && isConsumerManaged || !isConsumer)
			ps.items().add(Component.button(ButtonType.ADD).actionListener(EL.get(CID, "onAdd")).immediate(true)).end();
		PanelBuilder selector = Component.panel()
			.ve("rendered", EL.get(CID, "selectionVisible"), Boolean.class).style()
			.height(isConsumer ? 340 : 440).end();
		if(isConsumer) {
			// retain() keeps the builder so onAdd can clear and fill it again later.
			consumerPanel = Component.panel().overlayStyle()
				.styleCSS("padding:5px !important;position:absolute;width:720px;").retain();
			selector.add(consumerPanel);
		} else {
			selector.add(entitySelector);
		}
		
		return Component.panel()
			.style().width(750).end()
			.add(selector)
			.add(Component.panel()
				.ve("rendered", EL.not(CID, "selectionVisible"), Boolean.class).style()
				.height(isConsumer ? 340 : 440).end()
				.add(ps
					.add(Component.table()
						.entity("ssubTbId", NVManager.getInstance().getBeanInfo("SC-TemplateSubscriber"))
						.columns(fetchColumns())
						.paginated(isConsumer ? 8 : 12)
						.dataModelEL(EL.get(CID, "model"))))
				.add(Component.buttonGroup()
					.addCloseButton(EL.get(CID, "onClose"))))
			.build();
	}
	
	/**
	 * rowIndex -1 means the event came from no table row. Otherwise the new flag is written to the
	 * row's entity and saved through addUpdateSubscriber, so the table shows the new value without
	 * a reload.
	 */
	public void onAutoChange(ValueChangeEvent e) {
		try {
			int rowIndex = UserColumnFunctions.CheckboxColumn.rowIndex(e);
			if(rowIndex > -1) {
				boolean v = (Boolean)e.getNewValue();
				model.get(rowIndex).getAttribute("SC-TemplateSubscriber_AutoUpdate").setTypedValue(v);
				service.addUpdateSubscriber(objectKey, model.get(rowIndex).getEntityID(), v);
			}
		} catch(NVServiceException nse) {
			Notify.getInstance().error(nse.getMessage());
		}
	}
	
	/**
	 * The index comes from the clicked cell button and is checked against model's size. Consumers
	 * are removed by their member service OID and subscribers by entity ID. The model is reloaded
	 * even when removal fails, so the table matches the server.
	 */
	public void onTableAction(ActionEvent e) {
		try {
		
		int index = MonitorEntityPanel.TableCellButton.getIndex();
		if(index < model.size()) {
			try {
				if(isConsumer) {
					service.removeServiceConsumer(definitionOID, model.get(index).getValue("SC-MemberService_ServiceOID"));
					hasChanged = Boolean.TRUE; 
				} else {
					service.removeSubscriber(objectKey, new String[]{model.get(index).getEntityID()});
				}
			} catch(NVServiceException nse) {
				Notify.getInstance().error(nse.getMessage());
			}
			updateModel();
		}
		
		} catch(Throwable t) {t.printStackTrace();}
	}
	
	/**
	 * Shows the selection area first. In consumer mode, a failure to create the consumer hides it
	 * again and shows the error.
	 */
	public void onAdd(ActionEvent e) {
		selectionVisible = true;
		if(isConsumer) {
			try {
				consumerPanel.clear();
				// Creates a fresh consumer object on the server for definitionOID; its edit key is
				// released later by cancelConsumerEdit.
				currentConsumer = service.createServiceConsumer(definitionOID);
				ServiceObjectEditor bo = ServiceObjectEditor.create(currentConsumer, 100);
				consumerPanel.add(bo.getComponent());
				consumerPanel.add(Component.buttonGroup()
					.addButton(Component.button(ButtonType.SAVE).id("csmSavBtn").actionListener(EL.get(CID, "onConsumerSave")))
					.addButton(Component.button(ButtonType.CLOSE).id("csmClsBtn").actionListener(EL.get(CID, "onConsumerClose")))
					.addStatusComponent(EL.get(CID, "saving"), msg.get(MSG_CAT, 4)));
				consumerPanel.build();
				// Preselects the OIDs of existing consumers in the editor's own selector, if it
				// has one.
				if(CollectionUtils.isNotEmpty(model) && ((ABeanObjectForm)bo.getForm()).getEntitySelector() != null) {
					((ABeanObjectForm)bo.getForm()).getEntitySelector().currentSelection(Functions.foreach(model, EntityFunctions.toOid()));
				}
			} catch(NVServiceException nse) {
				Notify.getInstance().error(nse.getMessage());
				selectionVisible = false;
			}
		} else {
			// The filter depends on the current model, so it is rebuilt on each Add to exclude
			// services already listed.
			entitySelector.filter(getFilter());
			entitySelector.entityType("SC_Service");
			entitySelector.loadModel();
		}
	}
	
	/**
	 * Hides the editor and discards the pending consumer edit without saving.
	 */
	public void onConsumerClose(ActionEvent e) {
		selectionVisible = Boolean.FALSE;
		cancelConsumerEdit();
		consumerPanel.clear();
	}
	
	/**
	 * saving drives the status component next to the buttons. The work then goes to
	 * NVThreadService with this view as the handler.
	 */
	public void onConsumerSave(ActionEvent e) {
		saving = Boolean.TRUE;
		hasChanged = Boolean.TRUE;
		NVThreadService.asyncSubmit(this, Boolean.TRUE);
	}
	
	public boolean isSaving() {
		return saving;
	}
	
	/**
	 * Releases the server-side edit through its edit key and clears the field, so a second call
	 * does nothing.
	 */
	private void cancelConsumerEdit() {
		if(currentConsumer != null) {
			ServiceFactory.get(IDSIWriteService.class).cancelEdit(currentConsumer.getEditKey());
			currentConsumer = null;
		}
	}
	
	/**
	 * Relies on setPopupReference having stored the popup.
	 */
	public void onClose(ActionEvent e) {
		popup.close();
	}
	
	public boolean isSelectionVisible() {
		return selectionVisible;
	}
	
	public List<BeanEntity> getModel() {
		return model;
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
		// Registering as close hook makes the popup call isClosePermitted when it closes.
		this.popup.registerCloseHook(this);
	}
	
	/**
	 * All criteria are ANDed. The hidden ones limit results to SC_Service entries whose technology
	 * type refers to definitionOID, excluding TEMPLATE state and OIDs already in model. For a
	 * model holding OIDs A and B, the third criterion is OWOID NOT_IN {A, B}.
	 */
	protected Filter getFilter() {
		Filter f = new Filter("SC_Service");
		FilterCriteriaGroup g = new FilterCriteriaGroup(FilterConcatOperator.AND);
		f.setFilterCriteria(g);
		
		FilterReferenceCriteria c1 = new FilterReferenceCriteria("SC_Service", AttributeInfo.of("com.obviro.redcell.service.Service_TechnologyType"), FilterOperator.EQUAL, Sets.newHashSet(definitionOID));
		c1.setProperty(FilterCriteriaProperty.HIDDEN);
		g.addFilter(c1);
		
		FilterValueCriteria<String> c2 = new FilterValueCriteria<String>("com.obviro.redcell.service.Service_State", FilterOperator.NOT_EQUAL, ServiceState.TEMPLATE.value());
		c2.setProperty(FilterCriteriaProperty.HIDDEN);
		g.addFilter(c2);
		
		// With an empty or null model, no exclusion criterion is added.
		if(CollectionUtils.isNotEmpty(model)) {
			FilterReferenceCriteria c3 = new FilterReferenceCriteria("SC_Service", AttributeInfo.of("OWOID"), FilterOperator.NOT_IN, 
					new HashSet<String>(Functions.foreach(model, EntityFunctions.toOid())));
			c3.setProperty(FilterCriteriaProperty.HIDDEN);
			g.addFilter(c3);
		}
		
		// Visible name criterion the user can search by
		FilterValueCriteria<String> c4 = new FilterValueCriteria<String>( "com.obviro.redcell.service.Service_Name", FilterOperator.CONTAINS, "");
		g.addFilter(c4);
		
		return f;
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		// Selections from several SELECT_MULTI events accumulate in one list, so one closing
		// action can apply picks made across pages or searches.
		if(event.getType() == EntitySelectionEvent.Type.SELECT_MULTI) {
			if(selection == null)
				selection = Lists.newArrayList(event.getSelection());
			else
				selection.addAll(event.getSelection());
		}
		// On a closing event each collected service is added with auto-update off. A failure stops
		// the loop at that entry and shows the error. The finally block still clears the selection
		// and reloads the model.
		if(event.getType().isClosingAction()) {
			selectionVisible = false;
			if(CollectionUtils.isNotEmpty(selection)) {
				try {
					for(BeanEntity be : selection)
						service.addUpdateSubscriber(objectKey, be.getEntityID(), false);
				} catch(NVServiceException nse) {
					Notify.getInstance().error(nse.getMessage());
				} finally {
					selection.clear();
					updateModel();
				}
			}
		}
	}
	
	/**
	 * Consumer mode shows six descriptive columns; subscriber mode shows seven, ending with an
	 * editable auto-update checkbox bound to onAutoChange.
	 */
	private List<ColumnDescriptor> fetchColumns() {
		List<ColumnDescriptor> cols = Lists.newArrayList();
		if(isConsumer) {
			cols.add(ColumnDescriptor.create("com.obviro.redcell.service.Service_TechnologyType")); 
			cols.add(ColumnDescriptor.create("com.obviro.redcell.service.Service_Name"));
			cols.add(ColumnDescriptor.create("com.obviro.redcell.service.Service_ServiceID").titleOverride("ID").width(40));
			cols.add(ColumnDescriptor.create("SC-MemberService_AssocName"));
			cols.add(ColumnDescriptor.create("com.obviro.redcell.service.Service_CustomerID"));
			cols.add(ColumnDescriptor.create("com.obviro.redcell.service.Service_StatusCode").width(80));
		} else {
			cols.add(ColumnDescriptor.create("com.obviro.redcell.service.Service_Name"));
			cols.add(ColumnDescriptor.create("com.obviro.redcell.service.Service_ServiceID").titleOverride("ID").width(40));
			cols.add(ColumnDescriptor.create("com.obviro.redcell.service.Service_CustomerID"));
			cols.add(ColumnDescriptor.create("com.obviro.redcell.service.Service_State"));
			cols.add(ColumnDescriptor.create("com.obviro.redcell.service.Service_StatusCode").width(80));
			cols.add(ColumnDescriptor.create("SC-TemplateSubscriber_IsCurrent"));
			cols.add(ColumnDescriptor.create("SC-TemplateSubscriber_AutoUpdate").visible(!isConsumer)
				.view(UserColumnFunctions.checkboxColumn(EL.get(CID, "onAutoChange")).partialSubmit()));
		}
		
		// The delete column uses the same condition as the Add button, so unmanaged consumer lists
		// are read-only.
		if(isConsumer && isConsumerManaged || !isConsumer) {
				cols.add(ColumnDescriptor.create("oid").noTitle().width(35)
				.view(UserColumnFunctions.cellButtons(EL.get(CID, "onTableAction"), UserColumnFunctions.TableCellButton.CellButton.DELETE)));
		}
		
		return cols;
	}

	@Override
	public void onAsyncExecute(Boolean userObject) {
		// Runs off the request thread and only pauses 200 ms; the consumer save itself happens in
		// renderView.
		try {Thread.sleep(200);} catch (InterruptedException e) {}
	}

	@Override
	public void renderView(Boolean userObject) {
		selectionVisible = Boolean.FALSE;
		saving = Boolean.FALSE;
		try {
			service.saveConsumerChanges(currentConsumer);
			cancelConsumerEdit();
			consumerPanel.clear();
			updateModel();
		} catch (NVServiceException nse) {
			Notify.getInstance().error(nse.getMessage());
		}
	}

	@Override
	public boolean isClosePermitted() {
		// serviceTree is set only by createConsumerPopup, so subscriber popups never refresh a
		// tree.
		if(hasChanged && serviceTree != null) {
			serviceTree.refreshTree();
		}
		return Boolean.TRUE;
	}
	
}
