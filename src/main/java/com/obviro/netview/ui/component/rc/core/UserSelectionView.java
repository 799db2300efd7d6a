/*
 * Lists the users of the current instance in a paginated, sortable table with in-memory search, so
 * that one user can be picked and reported to a listener. getComponent loads the users on first
 * use, registers the view under CID and builds the table and its buttons, keeping the table
 * builder for the search callbacks. Row events store the picked user id in userId, where -1 means
 * no user is selected, and that value drives both the Select button's disabled state and the id
 * passed to the listener. Unlike the site view, it supports single selection only and closes no
 * popup itself.
 */
package com.obviro.netview.ui.component.rc.core;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.rc.core.domain.IUserSelectorListener;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class UserSelectionView implements
		IAsyncComponent<UIComponent>,
			ISearchListener,
			ITableModelProvider<IAuthPortletUser>,
			RowSelectionListener {

	private static final String CID = "UserSelectionView";
	private static final String MSG_CAT = "user.selection";

	IUserSelectorListener listener;
	List<IAuthPortletUser> model;
	List<IAuthPortletUser> searchModel;
	BeanTableBuilder table;
	/**
	 * Selected user id; -1 means no user is selected.
	 */
	long userId = -1;
	IMessages msg;

	private UserSelectionView(IUserSelectorListener listener) {
		super();
		this.listener = listener;
		msg = MessageFactory.loadAppBundle();
	}

	public static UserSelectionView getInstance(IUserSelectorListener listener) {
		return new UserSelectionView(listener);
	}

	/**
	 * The adapter may return null; the model then stays null, and the next getComponent call tries
	 * to load it again.
	 */
	public void initDataModel() {
		// load the users of the current instance, sorted by screen name
		model = AdapterFactory.getAuthProvider().getUsersForDomain(NVContext.getCurrent().getInstanceId());
		if (model != null) {
			// Users with a null screen name sort first.
			Collections.sort(this.model, UserCompare.instance);	
		}
	}

	public UIComponent getComponent() {
		// lazy load on first request
		if ( model == null ) {
			initDataModel();
		}
		ComponentRegistry.register( CID, this );
		PanelBuilder mainPanel = Component.panel()
				.styleCSS("min-width:650px;").add(
						Component.panelSection()
						.heading(msg.get(MSG_CAT, "heading"))
						.add(table = Component.table().bean("csSiteTbl")
								.column("userId", msg.get(MSG_CAT, "userId"), true)
								.column("screenName", msg.get(MSG_CAT, "screenName"), true)
								.column("fullName", msg.get(MSG_CAT, "fullName"), true)
								.column("primaryGroupId", msg.get(MSG_CAT, "primaryGroupId"), UserColumnFunctions.domainColumn(), false)
								.column("lastLoginDate", msg.get(MSG_CAT, "lastLoginDate"), UserColumnFunctions.dateTimeColumn(), false)
								.paginated(7).sort(true).sortProvider(ReflectingBeanSorter.create(this), Integer.valueOf(1))
								.defaultSortColumn("screenName")
								.modelEL(EL.get("UserSelectionView", "dataModel"))
								.multiSelection(false)
								.rowSelectListener(this)
						)
						.add(TableToolbar.create("ttbCSSearch").addSearch(this).getComponent())
				).add(Component.panel().styleCSS("margin-top:10px;")
								.add(Component.buttonGroup()
									.addButton(Component.button(ButtonType.SELECT)
										.actionListener(EL.get("UserSelectionView", "onSelect"))
										.ve("disabled",  EL.get("UserSelectionView", "selectedDisabled"), Boolean.class))
								.addCancelButton(EL.get("UserSelectionView", "onCancel"))));
		// Always fitted to the parent width, because this view has no popup reference to check.
		mainPanel.autoPanelWidth();
		return mainPanel.build();
	}

	/**
	 * Reports userId even when it is -1, so the disabled Select button is what prevents an empty
	 * pick.
	 */
	public void onSelect(ActionEvent e) {
		if (listener != null) {
			listener.userSelected(userId);
		}
	}

	public void onCancel(ActionEvent e) {
		if (listener != null) {
			listener.userSelectionCancelled();
		}
	}

	public boolean isSelectedDisabled() {
		// disable confirmation button until a user is selected
		return userId == -1;
	}

	public long getCurrentUserId() {
		return userId;
	}

	@Override
	public void rowSelectionChange(SelectionEvent e) {
		if (e.getSelectedRow() > -1) {
			// The selected index points into the list the table shows, which is the search result
			// while a search is active.
			userId = getDataModel().get(e.getSelectedRow()).getUserId();
		} else {
			userId = -1;
		}
	}

	@Override
	public List<IAuthPortletUser> getDataModel() {
		if (searchModel != null) {
			return searchModel;
		}
		return model;
	}

	////////////////////////////////////////
	// ISearchListener methods
	///////////////////////////////////////

	@Override
	public void searchAction(String search) {
		// filter the loaded items in memory
		this.searchModel = Lists.newArrayList();
		String s = search.toLowerCase();
		for ( IAuthPortletUser item : model ) {
			if (String.valueOf(item.getUserId()).toLowerCase().contains(s)) {
				this.searchModel.add(item);
			} else if (item.getFullName() != null && item.getFullName().toLowerCase().contains(s)) {
				this.searchModel.add(item);
			} else if (item.getScreenName() != null && item.getScreenName().toLowerCase().contains(s)) {
				this.searchModel.add(item);
			}
		}
		// Cleared because row indices now refer to the filtered list.
		table.selectionManager().clear();
	}

	@Override
	public void searchClearAction() {
		this.searchModel = null;
		// when we come back to model, give the user selection back to the table
		table.selectionManager().clear();
		// The index comes from the full model; with no selection (-1) or an unknown id it falls
		// back to 0, so the first row is passed on.
		int rowIdx = findIndexForUserId(userId);
		table.selectionManager().selectInitialRow(rowIdx);
	}

	private int findIndexForUserId(long currentUserId) {
		int rowIdx = 0;
		for ( int i=0; i < this.model.size(); i++) {
			if (this.model.get(i).getUserId() == currentUserId) {
				rowIdx = i;
				break;
			}
		}
		return rowIdx;
	}

	////////////////////////
	// IAsyncComponent impl
	////////////////////////

	@Override
	public String getLoadingText() {
		return null;
	}
	
	/////////////////////////////////
	// inner class: comparator
	/////////////////////////////////

	static class UserCompare implements Comparator<IAuthPortletUser> {
		
		static final UserCompare instance = new UserCompare();
		
		@Override
		public int compare(IAuthPortletUser o1, IAuthPortletUser o2) {
			String n1 = o1.getScreenName();
			String n2 = o2.getScreenName();
			if (n1 == null || n2 == null) {
				// Two null names compare as equal; a single null name sorts before any non-null
				// name.
				return n1 == null ? (n2 == null ? 0 : -1) : 1;
			}
			return n1.compareTo(n2);
		}
	}
}
