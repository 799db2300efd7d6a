/*
 * Shows portal customer sites in a paginated, sortable table, filtered in memory by search, so
 * that one site (or, when excludes are set, several) can be picked and the outcome reported to a
 * listener. The first getComponent call registers the view under CID, loads the sites if needed
 * and builds the panel, keeping the table builder that the search callbacks use later. The table
 * reads rows through getDataModel, which returns the search result while a search is active and
 * the full list otherwise. Row events update currentDomainId in single mode or the selection set
 * in multi mode, and the Select and Cancel actions report to the listener and close the hosting
 * popup if one is set.
 */
package com.obviro.netview.ui.component.rc.core;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.domain.ICustomerSiteSelectorListener;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.model.ICustomerSiteItem;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class SiteSelectionView implements
		IAsyncComponent<UIComponent>,
			IPopupContext,
			ISearchListener,
			ITableModelProvider<ICustomerSiteItem>,
			RowSelectionListener {

	/**
	 * Registry key for this view; the EL bindings in getComponent use the same name.
	 */
	private static final String CID = "SiteSelectionView";

	IPopupPanel<?, ?> popup;
	List<ICustomerSiteItem> model;
	List<ICustomerSiteItem> searchModel;
	ICustomerSiteSelectorListener listener;
	/**
	 * The domain picked when the view was created; single mode compares currentDomainId against it
	 * to tell whether the user chose a different site.
	 */
	long initialDomainId;
	long currentDomainId;
	IMessages siteMsg;
	BeanTableBuilder table;
	String heading = "";
	/**
	 * Excluded site domain ids; a non-null set also puts the table into multi-selection mode.
	 */
	Set<Long> excludes;
	/**
	 * Domain ids checked in multi mode, rebuilt on each row event that reports a selection.
	 */
	Set<Long> selection;

	private SiteSelectionView(ICustomerSiteSelectorListener listener,
			long currentDomainId) {
		super();
		this.listener = listener;
		this.currentDomainId = currentDomainId;
		this.initialDomainId = currentDomainId;
		siteMsg = MessageFactory.loadByType("CustomerSiteType");
	}

	public static SiteSelectionView create(ICustomerSiteSelectorListener listener, long currentDomainId) {
		return new SiteSelectionView(listener, currentDomainId);
	}

	public SiteSelectionView heading(String headingText) {
		this.heading = headingText;
		return this;
	}

	/**
	 * Keeps the list returned by the adapter and removes excluded sites from it in place, then
	 * sorts by site domain id in ascending order.
	 */
	public void initDataModel() {
		// load the portal sites, dropping excluded ones
		model = AdapterFactory.findPortalSites();
		if (CollectionUtils.isNotEmpty(excludes)) {
			Iterator<ICustomerSiteItem> it = model.iterator();
			while (it.hasNext()) {
				ICustomerSiteItem item = it.next();
				if (excludes.contains(item.getSiteDomainId())) {
					it.remove();
				}
			}
		}

		try {
			Collections.sort(this.model, new Comparator<ICustomerSiteItem>() {
				@Override
				public int compare(ICustomerSiteItem o1, ICustomerSiteItem o2) {
					return Long.valueOf(o1.getSiteDomainId()).compareTo(o2.getSiteDomainId());
				}
			});	
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Switching to multi mode: creates an empty selection set and reloads the sites so that
	 * excluded ones are dropped.
	 */
	public SiteSelectionView setExcludes(Set<Long> excludes) {
		this.excludes = excludes;
		this.selection = Sets.newHashSet();
		initDataModel();
		return this;
	}

	public UIComponent getComponent() {
		return getComponent(Boolean.TRUE);
	}

	public UIComponent getComponent(boolean renderButtons ) {

		// Registered before building so the EL expressions below resolve to this instance.
		ComponentRegistry.register( CID, this );

		// lazy load on first request
		if ( model == null ) {
			initDataModel();
		}

		PanelBuilder mainPanel = Component.panel()
				.styleCSS("min-width:650px;").add(
						Component.panelSection()
						.heading(heading)
						.add(table = Component.table().bean("csSiteTbl")
								.column("siteDomainId", siteMsg.fetch("csv.portlet.siteId"), true)
								.column("foreignId", siteMsg.fetch("csv.portlet.foreignId"), true)
								.column("siteName", siteMsg.fetch("csv.portlet.siteName"), true)
								.column("created", siteMsg.fetch("csv.portlet.created"), UserColumnFunctions.dateTimeColumn(), false)
								.paginated(7).sort(true).sortProvider(ReflectingBeanSorter.create(this), Integer.valueOf(1))
								.defaultSortColumn("siteDomainId")
								.modelEL(EL.get("SiteSelectionView", "dataModel"))
								.multiSelection(excludes != null)
								.rowSelectListener(this)
						)
						.add(TableToolbar.create("ttbCSSearch").addSearch(this).getComponent())
				).add(renderButtons, Component.panel().styleCSS("margin-top:10px;")
					.add(Component.buttonGroup()
						.addButton(
							Component.button(ButtonType.SELECT)
							.actionListener(EL.get("SiteSelectionView", "onSelect"))
							.ve("disabled",  EL.get("SiteSelectionView", "selectedDisabled"), Boolean.class)
						)
						.addCancelButton(EL.get("SiteSelectionView", "onCancel"))));

		// if this is hosted by popup selector, auto fit width to parent
		if (popup != null) {
			mainPanel.autoPanelWidth();
		}

		HtmlPanelGroup grp = (HtmlPanelGroup)mainPanel.build();

		// select the initially chosen site
		if (excludes == null) {
			int rowIdx = findIndexForDomainId(initialDomainId);
			table.selectionManager().selectInitialRow(rowIdx);
		}
		return grp;
	}

	/**
	 * Always reports currentDomainId; in multi mode the picked ids are available only through
	 * getMultiSelection.
	 */
	public void onSelect(ActionEvent e) {
		if (listener != null) {
			listener.siteSelected(currentDomainId);
		}
		if (popup != null) {
			popup.close();
		}
	}

	public void onCancel(ActionEvent e) {
		if (listener != null) {
			listener.siteSelectionCancelled();
		}
		if (popup != null) {
			popup.close();
		}
	}

	public boolean isSelectedDisabled() {
		// single selection: disabled until another site is chosen; multi selection: disabled while nothing is selected
		return excludes == null
				? initialDomainId == currentDomainId
				: selection == null || selection.isEmpty();
	}

	public long getCurrentDomainId() {
		return currentDomainId;
	}

	////////////////////////////
	// IAsyncComponent interface
	////////////////////////////

	public String getLoadingText() {
		return null;
	}

	/////////////////////////
	// IPopupContext methods
	/////////////////////////

	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	/////////////////////////////
	// ISearchListener interface
	/////////////////////////////

	public void searchAction(String search) {

		// filter the loaded items in memory
		this.searchModel = Lists.newArrayList();
		String s = search.toLowerCase();
		for ( ICustomerSiteItem item : model ) {
			if (String.valueOf(item.getSiteDomainId()).toLowerCase().contains(s)) {
				this.searchModel.add(item);
			} else if (item.getForeignId() != null && item.getForeignId().toLowerCase().contains(s)) {
				this.searchModel.add(item);
			} else if (item.getSiteName() != null && item.getSiteName().toLowerCase().contains(s)) {
				this.searchModel.add(item);
			}
		}
		// Cleared because table row indices now point into the filtered list rather than the full
		// one.
		table.selectionManager().clear();
	}

	public void searchClearAction() {
		this.searchModel = null;
		// when we come back to model, lets see if we still have site selection to give back to table
		table.selectionManager().clear();
		// Selection is restored only when the user changed it; row indices now refer to the full
		// model again.
		if (currentDomainId != initialDomainId) {
			int rowIdx = findIndexForDomainId(currentDomainId);
			table.selectionManager().selectInitialRow(rowIdx);
		}
	}

	/**
	 * Returns the index of the matching domain in the full model, or 0 when nothing matches or in
	 * multi mode. For ids [3, 7, 9] and domain 7, it returns 1.
	 */
	private int findIndexForDomainId(long currentDomainId) {
		int rowIdx = 0;
		if (excludes != null) {
			return rowIdx;
		}
		for ( int i=0; i < this.model.size(); i++) {
			if (this.model.get(i).getSiteDomainId() == currentDomainId) {
				rowIdx = i;
				break;
			}
		}
		return rowIdx;
	}

	//////////////////////////////////////////////
	// ITableModelProvider<ICustomerSiteItem> impl
	//////////////////////////////////////////////

	@Override
	public List<ICustomerSiteItem> getDataModel() {
		if (searchModel != null) {
			return searchModel;
		}
		return model;
	}

	///////////////////////////////////////
	// RowSelectionListener implementation
	///////////////////////////////////////

	public Set<Long> getMultiSelection() {
		return selection;
	}

	/**
	 * The event's row indices point into the list the table currently shows, so they are resolved
	 * through getDataModel and not through model.
	 */
	@Override
	@SuppressWarnings({"unchecked"})
	public void rowSelectionChange(SelectionEvent e) {
		if (selection != null) {
			if (e.getSelectedRow() > -1) {
				// The set is replaced with the ids of all selected rows; an event that reports no
				// selected row leaves it unchanged.
				selection.clear();
				for (int idx : e.getSelectedRows()) {
					selection.add(getDataModel().get(idx).getSiteDomainId());
				}
			}
		} else {
			if (e.getSelectedRow() > -1) {
				currentDomainId = getDataModel().get(e.getSelectedRow()).getSiteDomainId();
			} else {
				// Removing the selection falls back to the initial domain, and that disables the
				// Select button again.
				currentDomainId = initialDomainId;
			}
		}
	}
}
