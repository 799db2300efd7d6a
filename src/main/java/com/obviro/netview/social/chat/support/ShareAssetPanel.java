/*
 * Builds a popup where the user picks one person from a paged, sortable table of all users, writes
 * an optional note, and shares the current entity with that person. The constructor registers the
 * instance under a controller key, so the EL bindings of the buttons and textarea call back into
 * it; closePanel removes that registration. A table row selection sets selectedIndex, which
 * enables the share button and picks the recipient from model. model is filled only when
 * getComponent builds the table, so shareAction depends on the component having been built first.
 */
package com.obviro.netview.social.chat.support;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.SummaryViewFunction;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.social.SocialException;
import com.obviro.nva.social.SocialService;
import com.obviro.nva.social.chat.IChatManager;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.synergy.dm.social.dto.EntityAsset;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.component.ext.HtmlPanelGroup;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Popup panel to display user the list of friends, checked to support sharing the asset with a
 * friend
 * 
 */
public class ShareAssetPanel implements
		IPopupContext,
		ICustomComponent<HtmlPanelGroup>,
		RowSelectionListener,
		ITableSortProvider<IFriend> {

	/**
	 * Used with step numbers 1 and 2 as the headings of the table section and the message section.
	 */
	static final String MSG_CAT_STEP = "menu.social.share.panel.step";
	static final String MSG_CAT = "menu.social.share.panel.";
	static final int STEP_WIDTH = 585;
	/**
	 * Registry key that every EL expression built here resolves against, for shareAction,
	 * cancelAction, shareButtonEnabled and message.
	 */
	static final String CONTROLLER = "shareAP";
	/**
	 * Portrait URL prefix for the icon column, which is given the portraitId property.
	 */
	static final String IMG_PATH = "/../image/user_portrait?img_id=";
	BeanEntity entity;
	IPopupPanel<?, ?> popup;
	List<IFriend> model;
	SocialService social;
	String message;
	/**
	 * -1 means no row is selected, which keeps the share button disabled.
	 */
	int selectedIndex = -1;
	IChatManager chatManager;

	private ShareAssetPanel(BeanEntity entity) {
		this.entity = entity;
		this.social = AdapterFactory.getSocial();
		this.chatManager = Factory.getInstance(IChatManager.class);
		// Registration makes the instance reachable from EL before any component is built; it
		// stays registered until closePanel.
		ComponentRegistry.register(CONTROLLER, this);
	}
	public static ShareAssetPanel create(BeanEntity entity) {
		return new ShareAssetPanel(entity);
	}

	/** enabled if row is selected in table*/
	public boolean isShareButtonEnabled() {
		return selectedIndex > -1;
	}

	public void cancelAction(ActionEvent e) {
		closePanel();
	}

	public void shareAction(ActionEvent e) {
		NVContext context = NVContext.getCurrent();
		// Needs a selected row, since -1 would make get fail; the disabled binding on the share
		// button guards this, and the row index is used directly as an index into model.
		long toUserId = model.get(selectedIndex).getUserId();
		try {
			// StringUtils.isEmpty is true for both null and "", so a textarea that was never
			// filled still sends the default text.
			social.shareAsset(toUserId, StringUtils.isEmpty(message) ? "Please review this asset." : message,
					EntityAsset.create(entity.getEntityType(), entity.getEntityID(), context.getInstanceId(), context.getUserId()));
			/* notify receiver of the new message */
			chatManager.notifyListener(context.getUserId(), toUserId);
			// The popup closes only on success; on SocialException it stays open with the error
			// shown, so the user can retry.
			Notify.getInstance().success(MessageFactory.fetch("menu.social.share.panel.success", model.get(selectedIndex).getFullName()));
			closePanel();
		} catch (SocialException ex) {
			Notify.getInstance().error(ex.getMessage());
		}
	}
	/**
	 * popup is null if setPopupReference was never called; the registry entry is removed either
	 * way.
	 */
	private void closePanel() {
		if (popup != null) {
			popup.close();
		}
		ComponentRegistry.remove(CONTROLLER);
	}
	/**
	 * Popup content: friend table and message section on top, action buttons below.
	 */
	public HtmlPanelGroup getComponent() {
		// The outer 700x505 panel leaves 30 pixels below the 475-high content panel for the button
		// row.
		return Component.panel()
				.size(700, 505)
				.add(Component.panel()
						.style().height(475)
						.end()
						.add(buildTable())
						.add(buildMessage()))
				.add(buildButtons())
				.build();
	}
	private UIComponent buildButtons() {
		// Share is disabled through the negated shareButtonEnabled binding; cancel is immediate,
		// so it fires without processing the textarea input.
		return Component.panel()
				.add(Component.button()
						.title(MessageFactory.get(MSG_CAT + "btn.share"))
						.actionListener(EL.get(CONTROLLER, "shareAction"))
						.ve("disabled", EL.not(CONTROLLER, "shareButtonEnabled"), Boolean.class))
				.add(Component.button()
						.title(MessageFactory.get(MSG_CAT + "btn.cancel"))
						.style().margin(Corner.LEFT, 5).end()
						.actionListener(EL.get(CONTROLLER, "cancelAction"))
						.immediate(true))
				.build();
	}
	private UIComponent buildMessage() {
		// The textarea is bound to getMessage/setMessage with partial submit, so the typed text
		// can reach message before share is pressed; a summary view of the entity is shown under
		// it.
		return Component.panelSection().heading(MessageFactory.get(MSG_CAT_STEP, 2)).add(Component.textarea()
				.id("msgId")
				.rows(5).style().width(98, ValueType.PERCENT).end()
				.partialSubmit(true)
				.resizble(false)
				.ve("value", EL.get(CONTROLLER, "message"), String.class))
				.add(Component.message("pnlMsg").forComponent("msgId"))
				.add(Component.panel().style().margin(new int[] { 3, 4, 2, 0 }).end()
								.add(SummaryViewFunction.create().apply(entity.getEntityID()))).build();
	}
	private UIComponent buildTable() {
		// Reloaded on each build, and the same list is returned by currentModelFor, so sorting and
		// row selection refer to one list.
		model = social.getAllUsers();
		return Component
				.panelSection()
				.heading(MessageFactory.get(MSG_CAT_STEP, 1))
				.add(Component.table().bean("userTbl").rowSelectListener(this)
						.model(model).paginated(8)
						.sortProvider(this, 1)
						.column(
								"fullName",
								null,
								UserColumnFunctions.icon(IMG_PATH, "portraitId", 16),
								28)
						.column("fullName", MessageFactory.get(MSG_CAT + "col.name"))
						.column("jobTitle", MessageFactory.get(MSG_CAT + "col.title"))
						.column("online", MessageFactory.get(MSG_CAT + "col.online"), UserColumnFunctions.boolIconState(BoolState.ONLINE_OFFLINE), 60)
						.column("lastLoginDisplay", MessageFactory.get(MSG_CAT + "col.lastlogin"), 114)
						.column("statusMessage", MessageFactory.get(MSG_CAT + "col.statusmsg")))
				.build();
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}
	public void rowSelectionChange(SelectionEvent e) {
		// Stores the row index reported by the table; shareAction reads it as a position in model.
		this.selectedIndex = e.getSelectedRow();
	}
	/**
	 * The sort provider id is ignored, since this panel has a single table.
	 */
	public List<IFriend> currentModelFor(int sortProviderId) {
		return model;
	}
	/**
	 * Maps column property names to the values used for sorting, for example "online" gives a
	 * Boolean; any other name falls back to fullName.
	 */
	public Comparable<?> valueFor(IFriend bean, String element) {
		if ("fullName".equals(element)) {
			return bean.getFullName();
		} else if ("jobTitle".equals(element)) {
			return bean.getJobTitle();
		} else if ("online".equals(element)) {
			return bean.isOnline();
		} else if ("lastLoginDisplay".equals(element)) {
			return bean.getLastLoginDisplay();
		} else if ("statusMessage".equals(element)) {
			return bean.getStatusMessage();
		} else {
			return bean.getFullName();
		}
	}
}
