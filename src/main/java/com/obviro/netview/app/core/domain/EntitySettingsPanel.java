/*
 * Builds the settings popup for an entity table as a two-tab JSF form: paging, filter choice,
 * context mode and broadcaster on the first tab, and column settings on the second. Its value
 * bindings reach this instance through the CID under which the constructor registers it. The
 * inputs edit an EntitySettingsData model directly. Filters are loaded once into a map keyed by
 * OID and can be created, copied, edited or deleted through an AdvancedFilterEditor shown in a
 * simple popup. Apply runs an async round trip whose renderView copies column changes and the
 * chosen filter into the model, passes it to the provider's onSettingsChanged and closes the
 * popup, so setPopupReference must be called before Apply or Close.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.netview.common.EntityTablePreferences;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.filter.AdvancedFilterEditor;
import com.obviro.netview.ui.component.rc.filter.ManagerFilterPanel;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterEditorListener;
import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterChangeEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterEditorEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.obviro.web.component.util.EL;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

public class EntitySettingsPanel implements IAsyncComponent<UIComponent>, IPopupContext, IAsyncView<Boolean>, IFilterEditorListener {
	
	/**
	 * CID is the registry key used by every EL.get binding below; FILTER_DELETE_CONFIRMID links
	 * the delete button to its confirmation panel.
	 */
	final static String CID = "summarySFPAN", FILTER_DELETE_CONFIRMID = "ESFilterDelConf";
	IManagedSettingsProvider listener;
	EntitySettingsData model;
	IPopupPanel<?,?> popup;
	BeanInfo entityInfo;
	BasicColumnSettingsView colview;
	
	boolean isMaximized;
	IManagedSettingsExtension extension;
	
	/**
	 * OID of the filter selected in the combo; it is bound as "filterOID" and used as the key into
	 * filters.
	 */
	String filterOID;
	/**
	 * Filters available for the entity type, keyed by filter OID; loaded once in
	 * getFilterComponent and then updated by filterSaved and onDeleteFilter.
	 */
	Map<String, Filter> filters;
	boolean  isSaving, excludeFilter,isFilterEditorVisible;
	SimplePopupBuilder spp;
	List<SelectItem> filterItems; 
	ComboSelectBuilder csb;
	/**
	 * Widths passed to BasicColumnSettingsView when the column tab is built; cleared once apply is
	 * submitted.
	 */
	String[] columnWidthsReSized = null;
	String currentUser;
	IMessages msg;
	
	static final String MSGCAT_BASE = "entitysettings.popup";
	static final String MSGCAT = MSGCAT_BASE + ".filterresults";
	
	/**
	 * Defaults to the non-maximized popup with the filter section included.
	 */
	public EntitySettingsPanel(IManagedSettingsProvider listener, BeanInfo entityInfo, String[] columnWidthsReSized) {
		this(listener, entityInfo, Boolean.FALSE, columnWidthsReSized);
	}
	
	public EntitySettingsPanel(IManagedSettingsProvider listener, BeanInfo entityInfo, boolean isMaximized, String[] columnWidthsReSized) {
		this(listener, entityInfo, isMaximized,Boolean.FALSE, columnWidthsReSized);
	}
	
	public EntitySettingsPanel(IManagedSettingsProvider listener, BeanInfo entityInfo, boolean isMaximized, boolean excludeFilter, String[] columnWidthsReSized ) {
		this.isMaximized = isMaximized;
		// The drop-in extension is looked up only for the non-maximized popup. When maximized it
		// stays null, so no drop-in is added and its callbacks are skipped.
		this.extension = (isMaximized) ? null : (IManagedSettingsExtension)ComponentRegistry.get("mseDropInCid");
		this.listener = listener;
		this.model = new EntitySettingsData(listener);
		this.entityInfo = entityInfo;
		this.excludeFilter = excludeFilter;
		this.columnWidthsReSized = columnWidthsReSized;
		this.msg = MessageFactory.loadAppBundle();
		// Registering under CID lets bindings such as EL.get(CID, "model.maxItems") reach this
		// instance and, through getModel, its settings.
		ComponentRegistry.register(CID, this);
		this.currentUser = NVContext.getCurrent().getAuthentication().getUser();
	}


	@Override
	public String getLoadingText() {
		return null;
	}

	@Override
	public void initDataModel() {
	}

	@Override
	public UIComponent getComponent() {
		// The column view is rebuilt on each call and read back in renderView when settings are
		// applied.
		colview = BasicColumnSettingsView.create(listener, entityInfo, columnWidthsReSized);
		
		// The maximized view offers row limits up to 3000; the regular popup stops at 500.
		Integer[] dims = (isMaximized) ? new Integer[] {5,25,50,75,100,200,300,500, 1000, 1500, 2000, 2500,3000} :  new Integer[] {5,25,50,75,100,200,300,500};

		// When maximized, the stored default filter preference wins, and the model's filter is
		// used only when no default exists. Otherwise the model's filter is preselected, and the
		// editor popup spp is created, shown only while filterEditorVisible is true.
		if (isMaximized) {  
			EntityTablePreferences prefs = new EntityTablePreferences();
			this.filterOID = prefs.getDefaultFilter();
			if (this.filterOID == null && this.model.getFilter() != null) {
				this.filterOID = this.model.getFilter().getFilterOID();
			}	
		} else {
			if (this.model.getFilter() != null) {
				this.filterOID = this.model.getFilter().getFilterOID();
			}
			spp = 
					Component.simplePopup(null).ve("rendered", EL.get(CID, "filterEditorVisible"), Boolean.class);
		}
		
		// A drop-in adds 60px, so the panel goes from 540px to 600px high; the 600px minimum width
		// does not change.
		int dropinHeight = 540;
		int dropinWidth = 600;
		UIComponent dropin = null;
		if (extension != null) {
			dropin = extension.getDropIn();
			dropinHeight += 60;
		}
		
		String styleCSS = String.format("height:%dpx;min-width:%dpx;", dropinHeight, dropinWidth);
		// The filter section is bound to filterRendered only when filters are excluded or an
		// extension is present. The broadcaster combo is added only when there are broadcasters,
		// and it and its label show only in a listen context.
		return Component.panel()
					.add(spp)
					.add(Component.panel()
							.styleCSS(styleCSS)
							.add(Component.tabset()
									.add(Component.tab().label(msg.get(MSGCAT_BASE, "tab1"))
											.add(Component.panelSection().heading(msg.get(MSGCAT, 0))
													.add(Component.grid().cols(1)
															.add(Component.label().value(msg.get(MSGCAT, 1)))
															.add(Component.comboSelection("maxRowCB")
																.addItems( dims ).partialSubmit(true)
																.ve("value", EL.get(CID, "model.maxItems"), Integer.class) 
															)
															.add(Component.label().value(msg.get(MSGCAT, 2)))
															.add(Component.spinner("maxItmPPg").min(4).max(100)
																.ve("value", EL.get(CID, "model.itemsPerPage"), Integer.class))
															.add(Component.message("maxItmMsg").forComponent("maxItmPPg"))
													)
											)
											.add(Component.panelSection().heading(msg.get(MSGCAT, 3))
													.ve(excludeFilter || extension != null, "rendered", EL.get(CID, "filterRendered"), Boolean.class)
													.add(Component.panel().styleClass("clearfix")
													.add( Component.label().value((isMaximized) ? msg.get(MSGCAT, 4) : msg.get(MSGCAT, 5)))
														.add(getFilterComponent())
													)
											)
											.add(Component.panelSection().heading(msg.get(MSGCAT, 17))
													.ve("rendered", EL.get(CID, "model.supportsContext"), Boolean.class)
													.add(Component.label().value(msg.get(MSGCAT, 16)))
													.add(Component.comboSelection("contextMode")
														.addItems(model.getSupportedContextModes()).partialSubmit(true)
														.ve("value", EL.get(CID, "model.contextModeLabel"), String.class))
													.add(Component.label().styleCSS("margin:5px;")
														.ve("rendered", EL.get(CID, "model.listenerContext"), Boolean.class)
														.value(msg.get(MSGCAT, 18)))
													.add(model.getSupportedBroadcasters().length > 0, 
														Component.comboSelection("supportedBroadcasters")
														.addItems(model.getSupportedBroadcasters()).partialSubmit(true)
														.ve("value", EL.get(CID, "model.entityTypeToListenForLabel"), String.class)
														.ve("rendered", EL.get(CID, "model.listenerContext"), Boolean.class)
													)
												)
												.add(dropin != null, dropin)
											
									)
									.add(Component.tab().label(msg.get(MSGCAT_BASE, "tab2")).add(colview.getComponent()))
							)
					)
					.add(Component.buttonGroup()
							.addApplyButton(EL.get(CID, "onApply"))
							.addCloseButton(EL.get(CID, "onClose"))
							.addStatus(EL.get(CID, "saving"), "Saving Preferences...")
					).build();
	}

	public boolean isSaving() {
		return isSaving;
	}
	
	public boolean isFilterEditorVisible() {
		return isFilterEditorVisible;
	}
	
	/**
	 * The delete confirmation exists only for the non-maximized popup, the only layout with a
	 * delete button.
	 */
	private UIComponent getFilterConfirm() {
		if (!isMaximized) {
			return Component.confirmPanel(FILTER_DELETE_CONFIRMID).autoCenterToParent(true)
					.acceptLabel(msg.get(MSGCAT, 12))
					.cancelLabel(msg.get(MSGCAT, 13))
					.headerStyle(ConfirmationPanel.HeaderStyle.CRITICAL)
					.message(msg.get(MSGCAT,11))
					.build();
		}
		return null;
	}
	
	/**
	 * Opens the editor for a new shared filter of this entity type with the type locked. spp is
	 * set here because the filter buttons exist only in the non-maximized layout, where spp is
	 * created.
	 */
	public void onNewFilter(ActionEvent e) {
		AdvancedFilterEditor fe = AdvancedFilterEditor.createFilter(entityInfo.getEntityType(), null, true);
		fe.setSharedFilter(true);
		fe.addListener(this).useInPopup().hideSharedOption(true).hideDescription(true).entityTypeReadOnly(true);
		
		spp.header(null, null, msg.get(MSGCAT,8));
		spp.body(fe.getComponent());
		isFilterEditorVisible = Boolean.TRUE;
	}
	
	/**
	 * The edit button renders only when isEditFilterRendered finds filterOID in filters, which is
	 * what lets the header's filters.get lookup resolve.
	 */
	public void onEditFilter(ActionEvent e) {
		AdvancedFilterEditor fe = AdvancedFilterEditor.editFilter(filterOID, Boolean.TRUE);
		fe.addListener(this).useInPopup().hideSharedOption(true).hideDescription(true);
		spp.header(null, null, msg.get(MSGCAT,9, new String[] { filters.get(filterOID).getName() }));
		spp.body(fe.getComponent());
		isFilterEditorVisible = Boolean.TRUE;
	}
	
	/**
	 * Does nothing unless the selected OID names a known filter; the copy starts as a new shared
	 * filter built from the selected one.
	 */
	public void onCopyFilter(ActionEvent e) {
		if (filterOID == null || filters == null || !filters.containsKey(filterOID)) {
			return;
		}
		AdvancedFilterEditor fe = AdvancedFilterEditor.createFromFilter(filterOID, Boolean.TRUE);
		fe.setSharedFilter(true);
		fe.addListener(this).useInPopup().hideSharedOption(true).hideDescription(true);
		spp.header(null, null, msg.get(MSGCAT,10, new String[] { filters.get(filterOID).getName() }));
		spp.body(fe.getComponent());
		isFilterEditorVisible = Boolean.TRUE;
	}

	/**
	 * On a service error the message is shown and the local map is kept. On success the filter is
	 * removed locally, the items are rebuilt, the first remaining filter in map order becomes
	 * selected, and the combo is refreshed. Exceptions are reported through Notify instead of
	 * being thrown.
	 */
	public void onDeleteFilter(ActionEvent e) {
		try {
			ReturnParams p  = ServiceFactory.get(IFilterService.class).deleteFilter(filterOID);
			if (p.hasError()) {
				Notify.getInstance().error(p.getResponse().getMessage());
				return;
			} 
			filters.remove(filterOID);
			buildFilterItems();
			if (!filters.isEmpty()) {
				filterOID = filters.values().iterator().next().getFilterOID();
			} 
			csb.addItems(this.filterItems);
			csb.build();
		} catch (Throwable t) {
			Notify.getInstance().error(t.getMessage());
		}
	}
	
	/**
	 * When filters are excluded, an empty panel stands in. filterItems is reset on each call and
	 * rebuilt only when entityInfo declares filters, so otherwise it stays null.
	 */
	private UIComponent getFilterComponent() {
			if (this.excludeFilter) {
				return Component.panel().build();
			}
			this.filterItems = null;
			if (this.filters == null) {
				this.filters = Functions.map(ManagerFilterPanel.findAllFilters(entityInfo),EntityFunctions.FILTER_TO_OID );
			}
			if (this.entityInfo != null  && this.entityInfo.getFilters() != null) {
				buildFilterItems();
			}
			
			csb =  Component.comboSelection("filterCombo").retain()
								.ve("value", EL.get(CID, "filterOID"), String.class)
								.addItems(filterItems).autoSort().partialSubmit(Boolean.TRUE);
			// The maximized view shows only the combo, with no new, copy, edit or delete buttons.
			if (isMaximized) {
				return csb.build();
			}
			
			// Each button group is gated by a RCCore:ConfigureFilters permission: ADD for new and
			// copy, WRITE for edit, DELETE for delete. Edit and delete also need
			// editFilterRendered.
			IAuthentication auth = NVContext.getCurrent().getAuthentication();
			return Component.panel().add(csb)
								.add(PermissionManager.hasPermission(auth, "RCCore:ConfigureFilters", FunctionalPerm.Permission.ADD), 
										Component.buttonDropDown("fnewCopyBtn", "/images/application/document--plus.png", false)
												.addItem("fespNewBtn", msg.get(MSGCAT,6), EL.get(CID, "onNewFilter"), ButtonImageType.PLUS_THICK)
												.addItem("fespCopyBtn", msg.get(MSGCAT,7), EL.get(CID, "onCopyFilter"), ButtonImageType.COPY)
								)
								.add(Component.panel().styleCSS("display:inline-block; vertical-align:middle; margin-top:-1px;")
								  .add(PermissionManager.hasPermission(auth, "RCCore:ConfigureFilters", FunctionalPerm.Permission.WRITE), 
										 Component.button().id(null).image(ButtonImageType.PENCIL, msg.get(MSGCAT,14))
											.actionListener(EL.get(CID, "onEditFilter"))
											.ve("rendered", EL.get(CID, "editFilterRendered"), Boolean.class)
									)
									.add(PermissionManager.hasPermission(auth, "RCCore:ConfigureFilters", FunctionalPerm.Permission.DELETE), 
										 Component.button().id("delButtonFltId").image(ButtonImageType.MINUS_THICK,msg.get(MSGCAT,15))
												.actionListener(EL.get(CID, "onDeleteFilter"))
												.confirmPanel(FILTER_DELETE_CONFIRMID)
												.ve("rendered", EL.get(CID, "editFilterRendered"), Boolean.class))
											)
								.add(getFilterConfirm())
						.build();
	}
	
	/**
	 * Edit and delete appear only for a known selected filter whose owner equals the current user.
	 */
	public boolean isEditFilterRendered() {
		if (this.filterOID != null && this.filters != null && this.filters.containsKey(filterOID)) {
			return this.currentUser.equals(filters.get(filterOID).getOwner());
		}
		return Boolean.FALSE;
	}
	
	public String getFilterOID() {
		return filterOID;
	}
	public void setFilterOID(String filterOID) {
		this.filterOID = filterOID;
	}
	
	

	/**
	 * Excluded filters hide the section; with no extension it shows; otherwise the extension
	 * decides.
	 */
	public boolean isFilterRendered() {
		if (this.excludeFilter) {
			return Boolean.FALSE;
		} else if (this.extension == null) {
			return Boolean.TRUE;
		}
		return this.extension.isFilterRendered();
	}

	public EntitySettingsData getModel() {
		return model;
	}
	
	/**
	 * The real apply happens in renderView; until then isSaving drives the "Saving Preferences..."
	 * status.
	 */
	public void onApply(ActionEvent e) {
		this.isSaving = Boolean.TRUE;
		NVThreadService.asyncSubmit(this, Boolean.TRUE);
		columnWidthsReSized = null;
	}
	
	/**
	 * Closing without applying tells the extension that the settings were cancelled.
	 */
	public void onClose(ActionEvent event) {
		popup.close();
		if (this.extension != null) this.extension.onSettingsCancelled();
	}

	/**
	 * May be replaced in renderView when the selected filterOID is found in filters.
	 */
	public void onFilterChange(FilterChangeEvent event) {
		model.filter = event.getNewFilter();
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
		
	}

	/**
	 * Only pauses for 100 ms and ignores interruption; no settings are changed here.
	 */
	@Override
	public void onAsyncExecute(Boolean userObject) {
		 try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Column changes and the reorder and resize flags are copied first, then the filter is
	 * resolved by OID, so the listener receives the finished model before the extension is told
	 * and the popup closes.
	 */
	@Override
	public void renderView(Boolean userObject) {
		isSaving = Boolean.FALSE;
		model.setColumns(colview.applyAndGetChanged());
		model.setColumnsReOrdered(colview.isColumnsReOrdered);
		model.setColumnsReSized(colview.isColumnsReSized);		
		
		if (filterOID != null && filters != null) {
			model.filter = filters.get(filterOID);
		}
		listener.onSettingsChanged(model);
		if (this.extension != null) this.extension.onSettingsApplied();
		popup.close();
	}

	/**
	 * Replaces the list with one select item per filter in the map.
	 */
	private void buildFilterItems() {
		filterItems = Functions.foreach(filters.values(), EntityFunctions.FILTER_TO_SELECTION,Boolean.TRUE);
	}

	/**
	 * A NEW filter is appended to the existing items; any other type, or a missing list, causes a
	 * full rebuild so that changed names appear. The saved filter becomes the selection and the
	 * combo is refreshed. The editor popup is hidden whether or not a filter came back.
	 */
	@Override
	public void filterSaved(FilterEditorEvent event) {
		if (event.getFilter() != null) {
			filters.put(event.getFilter().getFilterOID(), event.getFilter());
			if (event.getEventType() == AdvanceFilterEvent.Type.NEW && filterItems != null) {
				filterItems.add(EntityFunctions.FILTER_TO_SELECTION.apply(event.getFilter()));
			} else {
				buildFilterItems();
			}
			filterOID = event.getFilter().getFilterOID();
			csb.addItems(filterItems);
			csb.build();
		}
		isFilterEditorVisible = Boolean.FALSE;
	}

	/**
	 * Only hides the editor; filters and the current selection are left unchanged.
	 */
	@Override
	public void filterCancelled() {
		isFilterEditorVisible = Boolean.FALSE;
	}
	


}
