/*
 * A request-scoped controller that builds a filter panel for one entity type and keeps a list of
 * canned filters, made of the entity's built-in filters plus the filters the current user has
 * stored. When a filter-managed controller is set, the panel shows an AdvancedFilterView and
 * receives its apply and save callbacks. Otherwise it shows a toggle between a combo of canned
 * filters and a custom EntityFilterPanel. Selecting, applying, saving or deleting a filter updates
 * cannedFilters and currentCFIndex and emits through the FilterChangeEvent made by
 * addChangeListener. The paths that refresh the combo expect getCannedComponent and
 * addChangeListener to have run first.
 */
package com.obviro.netview.ui.component.rc.filter;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.domain.AbstractEntityManager;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.netview.ui.component.rc.filter.domain.IAdvanceFilterListener;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterManagedController;
import com.obviro.netview.ui.component.rc.filter.domain.IManagerFilter;
import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterChangeEvent;
import com.obviro.netview.ui.component.rc.filter.function.CannedFilterSelectFunc;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.domain.RadioLayout;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.Shadow;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

@Controller(name="mgrFilter", scope=Scope.REQUEST, startup=false)
public class ManagerFilterPanel implements IManagerFilter, ICustomComponent<UIComponent>, IAdvanceFilterListener {
	protected static final Log LOG = LogFactory.getLog(ManagerFilterPanel.class);
	/**
	 * Prefix joined to a suffix to form message keys, for example "deletetitle" or "errordup".
	 */
	private static String MESSAGE_CAT = "filter.view.mgr.";

	/**
	 * Set by refreshCannedComponent so that the next setCurrentCFIndex call, which comes from the
	 * combo's value binding, is ignored once and the index chosen in code survives the postback.
	 */
	boolean filterLocked;
	BeanInfo entityInfo;
	List<Filter> cannedFilters;
	/**
	 * -1 means nothing is selected; getCurrentCFIndex resolves it lazily to the first default
	 * filter.
	 */
	int currentCFIndex = -1;
	boolean cfEnabled = true;
	/**
	 * Read only when no filter-managed controller is set; otherwise the controller decides the
	 * mode.
	 */
	boolean cannedMode = true;
	
	PanelBuilder bCanvas;	
	RadioSelectBuilder filterMode;
	ComboSelectBuilder cannedComponent;
	PanelBuilder cannedPanel;
	EntityFilterPanel customFilter;
	AdvancedFilterView advanceFilters;
	FilterChangeEvent filterEvent;
	IFilterManagedController manager;
	String filterName;
	AbstractEntityManager parent;
	/**
	 * Current time in milliseconds cast to int, which keeps only the low 32 bits and can be
	 * negative; it is passed to EntityFilterPanel.
	 */
	int uniqueIdx;
	boolean allowSaveFilter = true;
	
	public static ManagerFilterPanel create(String entityType, AbstractEntityManager parent, IFilterManagedController manager) {
		return create(NVManager.getInstance().getBeanInfo(entityType),parent,manager);
	}

	public static ManagerFilterPanel create(BeanInfo entityInfo) {
		return create(entityInfo, null, null);
	}
	
	public static ManagerFilterPanel create(String entityType) {
		return create(NVManager.getInstance().getBeanInfo(entityType),null,null);
	}
	
	public static ManagerFilterPanel create(BeanInfo entityInfo, AbstractEntityManager parent, IFilterManagedController manager) {
		return create(entityInfo, parent, manager,true);
	}

	/**
	 * The instance is registered under "mgrFilter", the bean name that every EL expression in this
	 * class resolves against. setEntityInfo loads the filters at once, so entityInfo must be
	 * non-null because findAllFilters dereferences it.
	 */
	public static ManagerFilterPanel create(BeanInfo entityInfo, AbstractEntityManager parent, IFilterManagedController manager,boolean allowSaveFilter) {
		ManagerFilterPanel instance = Factory.getInstance(ManagerFilterPanel.class);
		ComponentRegistry.register("mgrFilter", instance);
		instance.setEntityInfo(entityInfo);
		instance.setFilterManagedController(manager);
		instance.setParent(parent);
		instance.setAllowSaveFilter(allowSaveFilter);
		return instance;
	}
	
	public ManagerFilterPanel() {
		uniqueIdx = (int) System.currentTimeMillis();
	}

	public void setAllowSaveFilter(boolean allowSaveFilter) {
		this.allowSaveFilter = allowSaveFilter;
	}

	public void setFilterManagedController(IFilterManagedController manager) {
		this.manager = manager;
	}
	
	public void setEntityInfo(BeanInfo entityInfo) {
		this.entityInfo = entityInfo;
		this.cannedFilters = findAllFilters(entityInfo);
	}
	
	/**
	 * Adds the built-in filters first, then the user's stored filters. For the user "admin", a
	 * stored filter whose name matches a built-in is dropped: a built-in "Active" plus an
	 * admin-saved "Active" keeps only the built-in. Other users keep both. If the service throws,
	 * the error is logged and only the built-ins are returned.
	 */
	public static List<com.obviro.transport.filter.Filter> findAllFilters(BeanInfo entityInfo) {
		List<com.obviro.transport.filter.Filter> filters = Lists.newArrayList();
		if ((entityInfo.getFilters() != null) && (!entityInfo.getFilters().isEmpty())) {
			filters.addAll(entityInfo.getFilters().values());
		}
		// add user defined filters
		try {
			IFilterService service = ServiceFactory.get(IFilterService.class); 
			SimpleModelParams<com.obviro.transport.filter.Filter> userResults = service.findByUserAndType(NVContext.getCurrent().getAuthentication().getUser(), entityInfo.getEntityType()); 
			// A null response means the lookup succeeded; any non-null response skips the user
			// filters entirely.
			if ((null == userResults.getResponse()) && (userResults.getModel() != null )) {
				if (NVContext.getCurrent().getAuthentication().getUser().equals("admin")) {
					List<com.obviro.transport.filter.Filter> dupFilters = null;
					for (com.obviro.transport.filter.Filter f : userResults.getModel()) {
						for (com.obviro.transport.filter.Filter cf : filters) {
							if (f.getName().equals(cf.getName())) {
								if (dupFilters == null) {
									dupFilters = Lists.newArrayList();
								}
								dupFilters.add(f);
								// Stops at the first matching built-in, so each user filter goes
								// into dupFilters at most once.
								break;
							}
						}
					}
					if (CollectionUtils.isNotEmpty(dupFilters)) {
						// Removes the duplicates from the model list the service returned before
						// that list is appended.
						userResults.getModel().removeAll(dupFilters);
					}
					filters.addAll(userResults.getModel());
				} else {				
					filters.addAll(userResults.getModel());
				}
			}
		} catch(Exception e) {
			LOG.error("Error retrieving user filter for entity : " + entityInfo.getEntityType());
		}
		return filters;
	}
	
	@Override
	public void addCannedFilter(Filter filter) {
		if (cannedFilters == null) {
			cannedFilters = new ArrayList<Filter>();
		}
		cannedFilters.add(filter);
	}
	
	public void enableCannedFilters(boolean cfEnabled) {
		this.cfEnabled = cfEnabled;
	}
	
	public boolean isCannedMode() {		
		if (this.manager != null) {
			return this.manager.isCannedFilterEnabled();
		} else {
			return cannedMode;
		}
	}

	public void setCannedMode(boolean mode) {
		cannedMode = mode;
	}

	/**
	 * Picks the first filter marked as default. For [A, B(default), C(default)] the index becomes
	 * 1. If no filter is a default, it stays -1 and the scan repeats on every call.
	 */
	public int getCurrentCFIndex() {
		//lets find the default selected filter
		if (currentCFIndex == -1 && (cannedFilters != null)) {
			for (int i=0; (i < cannedFilters.size()); i++) {
				Filter f = cannedFilters.get(i);
				if (f.isDefaultFilter()) {
					currentCFIndex = i;
					break;
				}
			}
		}
		return currentCFIndex;
	}

	/**
	 * Setter for the combo's value binding. A pending filterLocked discards the incoming value and
	 * clears the lock. In canned mode, with a listener and an index of 0 or more, the chosen
	 * filter is emitted after its entity type is filled in. In custom mode the advanced view
	 * receives the selection.
	 */
	public void setCurrentCFIndex(int currentCFIndex) {
		if (filterLocked) {
			filterLocked = false;
			return;
		}
		boolean isCanned = isCannedMode();
		this.currentCFIndex = currentCFIndex;
		if ((filterEvent != null) && (isCanned) && (currentCFIndex > -1)) {
			Filter current = this.cannedFilters.get(currentCFIndex);			
			if (current.getEntityType() == null) {
				current.setEntityType(entityInfo.getEntityType());
			}
			filterEvent.newFilter(current).emit();
		}
		if (!isCanned && (advanceFilters != null)) {
			advanceFilters.setValue(getFilter());
		}
	}
	
	/**
	 * Matches by equality or by name. When nothing matches, the index is left unchanged, and no
	 * event is emitted either way.
	 */
	public void setCannedFilter(Filter filter) {
		if ((filter != null) && (cannedFilters != null)) {
			for (int i=0; (i < cannedFilters.size()); i++) {
				Filter f = cannedFilters.get(i);
				if ((f.equals(filter)) || (f.getName().equals(filter.getName()))) {
					this.currentCFIndex = i;
					break;
				}
			}
		}
	}
	
	/**
	 * With an OID, selects the filter with that OID; with null, selects the first default.
	 * Otherwise it falls back to getCurrentCFIndex. Example: the OID "x" is absent, the index is
	 * -1 and filter 2 is the default, so the index becomes 2 and filter 2 is returned.
	 */
	public Filter setCannedFilter(String filterOID) {
		if (cannedFilters != null) {
			for (int i=0; (i < cannedFilters.size()); i++) {
				Filter f = cannedFilters.get(i);
				if (filterOID != null) {
					if (filterOID.equals(f.getFilterOID())) {
						this.currentCFIndex = i;
						return f;
					}					
				} else if (f.isDefaultFilter()) {
					this.currentCFIndex = i;
					return f;
				}
			}
			//fall back to the current selection
			final int idx = getCurrentCFIndex();
			if (idx > -1) {
				return cannedFilters.get(idx);
			}
		}
		return null;
	}
	
	@Override
	public Filter getFilter() {
		if ((currentCFIndex > -1) && (cannedFilters != null)) {
			Filter f = cannedFilters.get(currentCFIndex);
			if (f.getEntityType() == null) {
				f.setEntityType(entityInfo.getEntityType());
			}
			return f;
		}
		return null;
	}

	/**
	 * The canned list is never shown when a filter-managed controller is present.
	 */
	public boolean displayCannedFilters() {
		if (manager != null) {
			return false;
		} else {
			return ((cfEnabled) && (cannedFilters != null));
		}
	}
	
	@Override
	public UIComponent getComponent() {
		if (bCanvas == null) {
			bCanvas = Component.panel().retain();
		} else {
			bCanvas.clear();
		}		
		if (manager != null) {
			if (advanceFilters == null) {
				advanceFilters = AdvancedFilterView.getInstance(entityInfo);			
				advanceFilters.addListener(this);
				advanceFilters.setModifiable(true);
				advanceFilters.setDesignMode(true);
				advanceFilters.hideProperties=true;
				advanceFilters.setSaveRendered(allowSaveFilter);			
			}
			bCanvas.add(advanceFilters.getComponent());
		} else {
			refreshStandardView();
		}
		return bCanvas.build();
	}

	/**
	 * Builds two side panels. Each carries a radio bound to "filterModeSel": index 0 beside the
	 * canned combo and index 1 beside the custom panel, so one radio group spans both panels.
	 */
	private void refreshStandardView() {
		if (customFilter == null) {
			customFilter = new EntityFilterPanel(entityInfo, uniqueIdx);
		}
		
		if (displayCannedFilters()) {
			if (filterMode == null) {
				createModeToggle();
			}			
			bCanvas.add(filterMode);

			bCanvas.add(Component.panel().styleClass("leftPanel")
				.style()
					.bgColor(WebColor.FADED_BLACK)
					.shadow(Shadow.LIGHT.color(WebColor.SHADOW_GRAY))
					.border(Border.SOLID.color(WebColor.BLACK).rounded())
				.end()
				.add(Component.radio().forId("filterModeSel").index(0))
				.add(Component.panel()
						.style().padding(Corner.TOP, 4).end()					
						.add(getCannedComponent())));

			// This EL expression is evaluated against the bean registered as mgrFilter, not
			// directly against this object.
			customFilter.setEnabledExpression(String.format("#{%s.cannedMode}", "mgrFilter"));	
			customFilter.showLabel(false);
			bCanvas.add(Component.panel().styleClass("rightPanel")
				.style()
					.bgColor(WebColor.FADED_BLACK)
					.shadow(Shadow.LIGHT.color(WebColor.SHADOW_GRAY))
					.border(Border.SOLID.color(WebColor.BLACK).rounded())
				.end()
				.add(Component.radio().forId("filterModeSel").index(1))
				.add(customFilter.getComponent()));
		} else {		
			// Without canned filters, only the custom panel is shown, floated left.
			bCanvas.add(Component.panel().style().floating(FloatType.LEFT).end().add(customFilter.getComponent()));
		}
		bCanvas.styleClass("managerFilter");				
	}
	
	/**
	 * get canned filter list in combo box
	 */
	public UIComponent getCannedComponent() {
		// Replaced by the panel built below when the combo is first created; afterwards the same
		// panel is reused.
		if (cannedPanel == null) {
			cannedPanel =  Component.panel().retain();
		}
		if (cannedComponent== null) {
			// The combo's value is bound two-way to currentCFIndex, so a selection posts back
			// through setCurrentCFIndex. The combo is disabled outside canned mode. The delete
			// button renders only in canned mode when the user owns the selected filter. It is
			// added only with a parent, because confirming a delete needs the parent's popup
			// controller.
			cannedComponent = Component.comboSelection("cfSelection").styleCSS("width:222px; display:inline;").autoSort().retain().partialSubmit(true)
					.items(cannedFilters,new CannedFilterSelectFunc())
					.ve("disabled", String.format("#{!%s.cannedMode}", "mgrFilter"),Boolean.class).ve("value",this,"currentCFIndex",Integer.class);
		    // Add delete button
			ButtonBuilder deleteButton = Component.button().ve("image",EL.get("mgrFilter", "deleteImagePath"), String.class).ve("rendered", String.format("#{%s and %s}", EL.chain("mgrFilter", "currentOwner"),EL.chain("mgrFilter", "cannedMode")), Boolean.class)
				.immediate(true).styleCSS("margin-bottom:-2px;").actionListener(EL.get("mgrFilter", "filterDeleted")).title(MessageFactory.get(MESSAGE_CAT + "deletetitle"));
			cannedPanel = Component.panel().styleCSS("width:220px; display:inline;").add(cannedComponent).add(parent!=null,deleteButton);
		}
		return cannedPanel.build();		
	}
	
	private void createModeToggle() {
		// true selects the quick (canned) mode and false the custom mode; partialSubmit posts each
		// change back to setCannedMode.
		filterMode = Component.radioSelect("filterModeSel").layout(RadioLayout.SPREAD).retain();
		filterMode.ve("value",this,"cannedMode",Boolean.class).partialSubmit(true).addItem(true,MessageFactory.get("filter.quick.label")).addItem(false,MessageFactory.get("filter.using.label"));			
	}
	
	@Override
	public void addChangeListener(String elFCEventExpression) {
		if (elFCEventExpression != null) {
			filterEvent = new FilterChangeEvent(this, elFCEventExpression);
			filterEvent.newFilter(getFilter());
			filterEvent.oldFilter(filterEvent.getNewFilter());
		}		
	}

	@Override
	public void filterApplied(AdvanceFilterEvent event) {
		if (cannedFilters == null) {
			cannedFilters = new ArrayList<Filter>();
		}
		boolean found = false;
		int oldFilterIndex = 0;
		for (Filter f : cannedFilters) {
			if (f.getName().equals(event.getFilter().getName())) {
				found = true;
				break;
			}
			oldFilterIndex++;
		}
		if (found) {
			cannedFilters.remove(oldFilterIndex);
			cannedFilters.add(oldFilterIndex,event.getFilter());
		} else {
			cannedFilters.add(event.getFilter());
		}		
		refreshCannedComponent(event.getFilter(),event.getEventType());
	}

	/**
	 * Finds selectFilter by name, selects it and sets filterLocked. If no name matches, nothing
	 * else happens. DELETE removes the entry, clears the selection and emits null. Any other type
	 * puts selectFilter in that slot and reloads the combo items. MODIFIED emits a copy; other
	 * types emit selectFilter itself.
	 */
	private void refreshCannedComponent(Filter selectFilter,AdvanceFilterEvent.Type eventType) {
		int canFilterIdx = -1;
		if (selectFilter != null) {
			for (int i=0; i < cannedFilters.size(); i++) {
				if (cannedFilters.get(i).getName().equals(selectFilter.getName())) {
					currentCFIndex = i;
					canFilterIdx = i;
					filterLocked = true;
					break;
				}
			}
		}
		
		if (canFilterIdx > -1) {
			Filter currentFilter = null;
			if (AdvanceFilterEvent.Type.DELETE == eventType) {
				cannedFilters.remove(canFilterIdx);
				currentCFIndex = -1;
			} else {
				currentFilter = selectFilter;
				cannedFilters.remove(canFilterIdx);
				cannedFilters.add(canFilterIdx,selectFilter);
			}
			cannedComponent.items(cannedFilters,new CannedFilterSelectFunc());
			cannedComponent.build();
			if ((selectFilter != null) && (selectFilter.getEntityType() ==null)) {
				selectFilter.setEntityType(entityInfo.getEntityType());
			}
			if (AdvanceFilterEvent.Type.MODIFIED == eventType) {
				// The copy is a new Filter with no OID set, because createTempFilter does not copy
				// filterOID.
				currentFilter = createTempFilter(selectFilter);
			}
			filterEvent.newFilter(currentFilter).emit();
		}
	}
	
	/**
	 * Copies every listed field except filterOID into a new Filter.
	 */
	private Filter createTempFilter(Filter filter) {
		Filter retVal = new Filter();
		retVal.setEntityType(filter.getEntityType());
		retVal.setFilterKey(filter.getFilterKey());
		retVal.setName(filter.getName());
		retVal.setDescription(filter.getDescription());
		retVal.setProperties(filter.getProperties());
		retVal.setDefaultFilter(filter.isDefaultFilter());
		retVal.setOwner(filter.getOwner());
		retVal.setDefaultFilter(filter.isDefaultFilter());
		retVal.setOrderBy(filter.getOrderBy());
		retVal.setOrderByProperties(filter.getOrderByProperties());
		retVal.setOrderDescending(filter.isOrderDescending());
		retVal.setFilterCriteria(filter.getFilterCriteria());
		return retVal;
	}

	@Override
	public void filterSaved(FilterChangeEvent event) {
		IFilterService service = ServiceFactory.get(IFilterService.class); 
		// check if temp filter, if so, check name is valid
		Filter newFilter = event.getNewFilter();
		final String currentUser = NVContext.getCurrent().getAuthentication().getUser();
		final String oldName = event.getOldFilter().getName();
		final boolean removeOld = ((newFilter.getFilterOID() != null) && (!newFilter.getName().equals(oldName)) &&
								   (currentUser.equals(event.getOldFilter().getOwner())));
		if (currentUser.equals(newFilter.getOwner())) {
			//only temp filter needed to be validated
			if ((((event.getNewFilter().getFilterOID() == null)))) {
				ValidationParams vResults = service.validateFilterName(newFilter.getName()); 
				boolean validationError = vResults.isError();
				if (validationError) {
					Notify.getInstance().show(AlertType.ERROR, MessageFactory.get(MESSAGE_CAT + "errormsg1"),MessageFactory.get(MESSAGE_CAT + "errordup") + " " + newFilter.getName());
					// restore filter OID for temp filter
					event.getNewFilter().setFilterOID(event.getOldFilter().getFilterOID());
					return;
				}
			} 
	
			ReturnParams results = service.saveFilter(newFilter); 
			// A null response means success, and the returned token becomes the filter's OID.
			if (results.getResponse() == null) {
				newFilter.setFilterOID(results.getToken());
				boolean newFound = false;
				boolean oldFound = false;
				Filter oldFilter = null;
				for (Filter f : cannedFilters) {
					if (f.getName().equals(newFilter.getName())) {
						newFound = true;
						if (!removeOld) {
							// Stops early only when the old name need not be found; a rename keeps
							// scanning for the old entry.
							break;
						}
					}
					if (f.getName().equals(oldName)) {
						oldFilter = f;
						oldFound = true;						
					}
				}
				if (!newFound) {
					cannedFilters.add(newFilter);
				}
				if (removeOld && oldFound) {
					cannedFilters.remove(oldFilter);
				}						

				// A null event type emits the saved filter itself rather than a copy.
				refreshCannedComponent(newFilter, null);			
			} else {
				Notify.getInstance().show(AlertType.ERROR, MessageFactory.get(MESSAGE_CAT + "errormsg0"),MessageFactory.get(MESSAGE_CAT + "errormsg1") + newFilter.getName());
			}
		}	
	}

	/**
	 * getFilter must be non-null here; the delete button renders only when isCurrentOwner finds a
	 * selection. Confirming invokes doFilterDelete through EL. Without a parent, no popup is
	 * shown.
	 */
	public void filterDeleted(ActionEvent event) {
		String message = String.format(MessageFactory.get(MESSAGE_CAT + "deleteconfirm"), getFilter().getName());
		Confirmation confirm = Confirmation.createDelete(EL.get("mgrFilter", "doFilterDelete"), true, message);
		AlertPanel<List<BeanEntity>> delAlert = new AlertPanel<List<BeanEntity>>(AlertType.RESTRICTED, confirm);
		if (parent != null) {
			parent.getPopupController().display(delAlert);
		}
	}
	
	public void doFilterDelete(ActionEvent event) {
		// Only the owner can delete. The filter is removed from the service, then from the list,
		// and null is emitted with the selection cleared.
		IFilterService service = ServiceFactory.get(IFilterService.class); 
		Filter oldFilter = getFilter();
		final String currentUser = NVContext.getCurrent().getAuthentication().getUser();
		if (currentUser.equals(oldFilter.getOwner())) {
			service.deleteFilter(oldFilter.getFilterOID());
			refreshCannedComponent(oldFilter,AdvanceFilterEvent.Type.DELETE);			
		}
	}
	
	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public AbstractEntityManager getParent() {
		return parent;
	}
	
	public void setParent(AbstractEntityManager parent) {
		this.parent = parent;
	}
	/**
	 * Resolved through EL as the delete button's image.
	 */
	public String getDeleteImagePath() {
		return "/images/contextmenu/funnel--minus.png";
	}
	
	/**
	 * Backs the delete button's rendered expression; it is false whenever nothing is selected.
	 */
	public boolean isCurrentOwner() {
		boolean isOwner = false;
		Filter f = getFilter();
		if ((f != null) && (f.getOwner().equals(NVContext.getCurrent().getAuthentication().getUser()))) {
			isOwner = true;
		}
		return isOwner;
	}
	
}
