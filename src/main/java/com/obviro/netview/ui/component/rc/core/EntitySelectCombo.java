/*
 * A JSF input composite that shows a combo box of entity summaries for one entity type, with a
 * button that reloads the list in the background. Items come from the summary cache in initialize,
 * from a filter query in setFilter, or from a background reload started by buttonAction. The
 * summaries live in items and their SelectItems in comboItems, which the combo reads through EL.
 * createComponent sets up the combo and button builders, so it must run before any method that
 * uses them. While searching is true a loading image is shown in place of the combo, and the
 * IAsyncView callbacks onAsyncExecute and renderView refill the lists and rebuild the button and
 * combo.
 */
package com.obviro.netview.ui.component.rc.core;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.composite.UIInputComposite;
import com.obviro.web.component.functions.SummarySelectFunction;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.domain.Corner;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

public class EntitySelectCombo extends UIInputComposite<EntitySelectCombo, String> implements IAsyncView<Object> {

	
	/**
	 * Prefix for the IDs built by createUniqueID; for example "esCmb1cmb" becomes "esCmb1cmb_"
	 * followed by the component id.
	 */
	static final String INPUT_1_ID = "esCmb1";
	static final String ICON_SEARCH = "/images/application/magnifier--arrow.png";
	static final String ICON_APPLY = "/images/application/cross-button.png";
	static final String ICON_REFRESH = "/images/contextmenu/resync.png";
	/**
	 * Width in pixels of the loading image shown while searching.
	 */
	static final int FIELD_WIDTH = 145;

	PanelBuilder bCanvas;
	ComboSelectBuilder combo;
	ButtonBuilder button;
	ImageBuilder progress;

	/**
	 * Drives the EL rendered flags: the combo shows when this is false, the progress image when it
	 * is true.
	 */
	private boolean searching = false;
	/**
	 * Summaries backing the combo; setFilter, addItem, removeItem and onAsyncExecute change this
	 * list together with comboItems.
	 */
	List<BeanSummary> items;
	private List<SelectItem> comboItems;
	/**
	 * Handle of the last background submit, kept so that a second button click can cancel it.
	 */
	Future<?> future;

	/**
	 * Bound to the button icon by EL: REFRESH once items exist, otherwise CIRCLE_ZOOMIN.
	 */
	private ButtonImageType buttonImage = ButtonImageType.CIRCLE_ZOOMIN;
	private String selectedOid; 

	private String entityType;
	private boolean forceItemLoad;
	private  boolean addEmptySelection;
	/**
	 * Passed to the combo's change listener as its invoke-application-phase flag
	 */
	private boolean phase;
	private String onChangeListener;
	private Integer width;

	public boolean buttonVisible = Boolean.TRUE;
	
	public EntitySelectCombo(String uniqueId, String entityType) {
		super(uniqueId);
		this.entityType = entityType;
		this.initialize();
	}

	public EntitySelectCombo(String uniqueId, String entityType, boolean forceItemLoad, boolean addEmptySelection) {
		super(uniqueId);
		this.entityType = entityType;
		this.forceItemLoad = forceItemLoad; //if true, then load items whether cached or not.
		this.addEmptySelection = addEmptySelection;
		this.initialize();
	}

	/**
	 * A null filter leaves everything unchanged; otherwise the entity type is taken from the
	 * filter before the query runs.
	 */
	public void setFilter(Filter filter){
		if(filter == null){
			return;
		}
		this.entityType = filter.getEntityType();

		IDSIService service = ServiceFactory.get(IDSIService.class);
		ReturnParams params = service.getEntitiesFromFilter(50, filter);

		// The lists are replaced only when the query returns results, so an empty result keeps the
		// previous items.
		if(CollectionUtils.isNotEmpty(params.getResults())){
			comboItems =  Lists.newArrayList();
			items = Lists.newArrayList();

			final NVManager nvm = NVManager.getInstance();
			for (final BeanEntity be: params.getResults()) {
				BeanSummary bs = nvm.getSummary().get(be.getEntityID());
				// Entities that resolve to an equal summary are added once, so the combo shows no
				// duplicates.
				if(!items.contains(bs)){
					items.add(bs);
					comboItems.add(SummarySelectFunction.create().apply(bs));
				}
			}
		}


	}

	/**
	 * Loads summaries only when they are already cached for the current instance or forceItemLoad
	 * is set; otherwise items stays as it was and the button offers a search.
	 */
	public void initialize(){

		if(entityType != null) {
			final boolean cachedItems = NVManager.getInstance().isEntitySummariesCached(entityType, NVContext.getCurrent().getInstanceId()); 
			if(cachedItems || forceItemLoad){
				items = Lists.newArrayList();
				items.addAll(NVManager.getInstance().getSummaries(entityType, NVContext.getCurrent().getInstanceId(), false));
			} 


		}
		buttonImage = (items != null && items.size() > 0) ?  ButtonImageType.REFRESH : ButtonImageType.CIRCLE_ZOOMIN;
	}

	public void setValue(String selectedOid){
		this.selectedOid = selectedOid;
	}

	public void onChange(String listenerBinding, boolean invokeAppPhase) {
		this.onChangeListener = listenerBinding;
		this.phase = invokeAppPhase;

	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	/**
	 * Returns the raw submitted value, which is null until the form is posted; combo must already
	 * be built.
	 */
	@Override
	public String getCompositeValue() {
		String value = null;
		if (combo.getRetainedInput().getSubmittedValue() != null) {
			value = (String) combo.getRetainedInput().getSubmittedValue();
		}
		return value;
	}

	@Override
	public UIComponent createComponent() {

		bCanvas = Component.panel()
				.id(createUniqueID(INPUT_1_ID + "Cvs")).retain();
		if (width == null) {
			bCanvas.style()
					.widthPercent(100).end();
		} else {
			bCanvas.style()
					.width(width.intValue()).end();
		}
		bCanvas.styleClass("comboEntitySel");

		// The combo reads its value from selectedOid, its rendered flag from !searching and its
		// options from comboItems, all through EL.
		combo = Component.comboSelection(createUniqueID(INPUT_1_ID + "cmb")).retain()
				.maxLength(25)
				.onChange(onChangeListener, phase)
				.style().sizePercent(100, 100)
				.end()
				.ve("value", getEL("selectedOid"), String.class)
				.ve("rendered", getELNot("searching"), Boolean.class)
				.elList(getEL("comboItems"));

		// comboItems is rebuilt from items on every call, so it replaces any list set earlier by
		// setFilter or setComboItems.
		comboItems = Lists.newArrayList();
		BeanSummary selectedSum = null;
		if (items != null && items.size() > 0) {
			for (BeanSummary sum : items) {
				final SelectItem newItem = new SelectItem(sum.getOid(), sum.getName());
				if(selectedOid != null && selectedOid.equals(sum.getOid())){
					selectedSum = sum;
				}
				comboItems.add(newItem);
			}
			if(addEmptySelection){
				// The empty entry has a null value and an empty label; after the case-insensitive
				// sort it comes first, because "" orders before any non-empty label.
				comboItems.add(new SelectItem(null, ""));
			}

			sortSelectItems();
			// The combo value is set only when selectedOid matches the oid of a loaded summary.
			if(selectedSum!= null){
				combo.value(selectedSum.getOid());
			}
		}
		
		progress = Component.image()
				.id(createUniqueID(INPUT_1_ID + "pbr_"))
				.loadingImage()
				.style()
				.size(FIELD_WIDTH, 20)
				.end()
				.ve("rendered", getEL("searching"), Boolean.class)
				.style().width(FIELD_WIDTH)
				.end();

		button = Component.button()
				.id(createUniqueID(INPUT_1_ID + "obtn_")).image(ButtonImageType.VE_DYNAMIC)
				.ve("image", getEL("buttonImage"), ButtonImageType.class)
				.ve("rendered", getEL("buttonVisible"), Boolean.class)
				.actionListener(getEL("buttonAction"));
				
		
		// Two columns, with the first at 100% width: the combo and the progress image share the
		// first column, and the button sits in the second.
		bCanvas.add(Component.grid()
				.cols(2)
				.colAlignRight()
				.on(0, 1).style().widthPercent(100)
				.end()
				.add(Component.panel()
						.add(combo)
						.add(progress))
						.add(Component.panel().style().margin(Corner.LEFT, 3)
								.end().add(button)
								)
				);
		return bCanvas.build();
	}

	public boolean isButtonVisible() {
		return buttonVisible;
	}

	public void setComboItems(List<SelectItem> comboItems){
		this.comboItems = comboItems;
	}
	
	public List<SelectItem> getComboItems(){
		return comboItems;
	}

	/**
	 * Prefers the converted value and falls back to the submitted value, storing the result in
	 * selectedOid. It then searches linearly, so it returns null when nothing matches, including
	 * when the empty entry is selected.
	 */
	public SelectItem getSelectedItem() {
		if(combo != null && combo.getRetainedInput() != null){
			selectedOid = (String) (combo.getRetainedInput().getValue() != null ? combo.getRetainedInput().getValue() : combo.getRetainedInput().getSubmittedValue());
		}
		if(comboItems != null) {
			for(SelectItem summary: comboItems) {
				if(summary.getValue() != null && summary.getValue().equals(selectedOid)) {
					return summary;
				}
			}
		}

		return null;
	}

	/**
	 * Removes only the first match from each list. The break stops iteration right after the
	 * removal, which avoids the ConcurrentModificationException a continued for-each loop would
	 * throw.
	 */
	public void removeItem(String oid){
		if(items != null){		
			for(BeanSummary summary: items) {			
				if(summary.getOid().equals(oid)) {
					items.remove(summary);
					break;
				}
			}	
		}
		if(comboItems != null) {
			for(SelectItem selectItem: comboItems) {
				if(selectItem.getValue() != null && selectItem.getValue().equals(oid)) {
					comboItems.remove(selectItem);
					break;
				}
			}	
		}
	}

	/**
	 * Appends without sorting or checking for duplicates, so the item appears last until the lists
	 * are sorted again.
	 */
	public void addItem(BeanSummary item){
		if(items == null){
			items = Lists.newArrayList();
		}

		items.add(item);
		if(comboItems == null){
			comboItems =  Lists.newArrayList();
		}
		comboItems.add(new SelectItem(item.getOid(), item.getName()));
	}

	public String getRetainedInput(){
		String newValue = null;
		if(combo != null && combo.getRetainedInput() != null){		
			newValue = (String) combo.getRetainedInput().getSubmittedValue();
		}
		return newValue;
	}

	/**
	 * Acts as a toggle: a click while idle submits this view for background work, and a click
	 * while searching cancels the job with interruption and resets the icon.
	 */
	public void buttonAction(ActionEvent event) {

		if (!searching) {
			searching = true;
			future = NVThreadService.asyncSubmit(this, null);
		} else {
			if (future != null) {
				future.cancel(true);
			}
			searching = false;			
			buttonImage = ButtonImageType.CIRCLE_ZOOMIN;
		}
		// Rebuilds the button so that the new icon and state are rendered.
		button.build();
	}
	
	
	public ButtonImageType getButtonImage() {
		return buttonImage;
	}

	
	public void setSelectedOid(String selectedOid) {
		this.selectedOid = selectedOid;
	}

	public String getSelectedOid() {
		return selectedOid;
	}
	
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEntityType() {
		return entityType;
	}

	public boolean isSearching() {
		return searching;
	}
	public void setSearching(boolean searching) {
		this.searching = searching;
	}

	
	
	@Override
	public void onAsyncExecute(Object userObject) {

		// Fetches fresh summaries, passing true where initialize passes false. If none come back,
		// comboItems is left unchanged.
		items = NVManager.getInstance().getSummaries(entityType, NVContext.getCurrent().getInstanceId(), true);
		if (items != null && items.size() > 0) {
			comboItems.clear();
			comboItems.addAll(Functions.foreach(items, SummarySelectFunction.create()));
			if(this.addEmptySelection){
				comboItems.add(new SelectItem(null, ""));
			}
			sortSelectItems();
		}
		// Clearing the flag brings the combo back in place of the loading image.
		searching = false;
	}

	/**
	 * Recomputes the icon from the refreshed items before rebuilding. Errors are printed and not
	 * rethrown.
	 */
	@Override
	public void renderView(Object userObject) {
		try {		
				buttonImage = (items != null && items.size() > 0) ?  ButtonImageType.REFRESH : ButtonImageType.CIRCLE_ZOOMIN; 
				button.build();
				combo.build();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String createUniqueID(String prefix) {

		return String.format("%s_%s", prefix, getId());
	}

	@Override
	public boolean isValuesValid() {
		return true;
	}

	@Override
	public void reset() {
	}

	public void sortSelectItems(){
		if(comboItems != null && comboItems.size() > 0){
			Collections.sort(comboItems, new Comparator<SelectItem>(){
				@Override
				public int compare(SelectItem o1, SelectItem o2)
				{
					// Compares labels in lower case, so for example "beta" sorts before "Gamma".
					return o1.getLabel().toLowerCase().compareTo(o2.getLabel().toLowerCase());
				}
			});
		}
	}
	
	@Override
	public String getStyleClass() {
		return "comboSelectDiv portlet-form-input-field";
	}
}
