/*
 * Lets the user pick one service membership from a paged, sortable table in a popup, then passes
 * it on through an EL action listener. The static factories build the popup and pick this class or
 * MemberCopySelector. The constructor registers the instance under CID, so the Add and Close
 * buttons' EL expressions reach onCreate, onClose and createDisabled. rowSelectionChange sets
 * current, which turns the Add button on or off. onCreate closes the popup and fires the listener
 * with a temporary menu item whose memberContext is the chosen membership OID.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.app.service.editor.services.vo.MemberModel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.MethodExpressionActionListener;

@SuppressWarnings("serial")
public class MemberSelector implements ICustomComponent<UIComponent>, RowSelectionListener, ITableSortProvider<MemberModel>, IPopupContext {
	
	static final String CID = "etsnmselId";
	static final String MSG_CAT = "member.selector";

	/**
	 * These paths name the table columns and also serve as the keys that valueFor checks when
	 * sorting, so a rename must change both places.
	 */
	static final String COL_NAME = "data.name"; //do not change these, special
	static final String COL_MIN = "data.min";
	static final String COL_COUNT = "count";
	
	List<ServiceMembershipNode> members;
	List<MemberModel> model;
	/**
	 * Row the user has selected, or null when none is selected; isCreateDisabled and onCreate both
	 * depend on it.
	 */
	MemberModel current;
	ServiceTreeNode selected;
	String actionListener;
	IMessages msg;
	/**
	 * Set by setPopupReference; onCreate and onClose need it to be set first.
	 */
	IPopupPanel<?,?> popup;
	
	protected boolean isAdd;

	public static GenericPopup createPopup(List<ServiceMembershipNode> members, String actionListener, ServiceTreeNode selected,
			boolean isCopyAction) {
		
		// Copy actions get MemberCopySelector, whose overridden onCreate opens a service picker
		// rather than firing the listener at once.
		MemberSelector ms = isCopyAction ?
				new MemberCopySelector(members, actionListener, selected)
				: new MemberSelector(members, actionListener, selected);
		return new GenericPopup(ms.msg.get(MSG_CAT, 0), ms.msg.get(MSG_CAT, 1), ms);
	}
	

	/**
	 * Only read by MemberCopySelector in add mode, where a non-null value narrows the service
	 * filter by type.
	 */
	protected String definitionId;

	public static GenericPopup createAddPopup(List<ServiceMembershipNode> members,
			IServiceTreeEditController listener, ServiceTreeNode selected,
			String definitionId) {

		// Add popups always use MemberCopySelector in add mode with a controller, and no action
		// listener string is given.
		MemberSelector ms = new MemberCopySelector(members, listener, selected, Boolean.TRUE);
		ms.definitionId = definitionId;
		return new GenericPopup(ms.msg.get(MSG_CAT, 3),
				ms.msg.get(MSG_CAT, 1), ms);
	}
	
	protected MemberSelector(List<ServiceMembershipNode> members, String actionListener, ServiceTreeNode selected) {
		this(members, actionListener, selected, false);
	}
	
	protected MemberSelector(List<ServiceMembershipNode> members, String actionListener,
			ServiceTreeNode selected, boolean isAdd) {
		this.members = members;
		this.isAdd = isAdd;
		this.actionListener = actionListener;
		this.selected = selected;
		this.msg = MessageFactory.load("localization.services_messages");
		// Registration happens in the constructor, so a subclass instance is what the CID-based
		// expressions resolve to.
		ComponentRegistry.register(CID, this);
	}
	
	@Override
	public UIComponent getComponent() {
		
		// The model is rebuilt from members on every call; the sort provider and row selection
		// index into this same list.
		model = MemberModel.createModel(members, selected, isAdd);
		
		PanelBuilder pb = Component.panel();
		
		pb.size(500, 300);
		PanelBuilder pT = Component.panel().styleCSS("height:265px;");
		BeanTableBuilder tt =Component.<MemberModel>table()
				.bean("etnewmemTbl")
				.paginated(8)
				.columns(createColumns())
				.rowSelectListener(this)
				.model(model)
				.sortProvider(this, 0);
		pT.add(tt);
		pb.add(pT);
		
		pb.add(Component.buttonGroup()
				.addButton(Component.button(ButtonType.ADD)
						.title(msg.get(MSG_CAT, isAdd ? 3 : 2))
						.actionListener(EL.get(CID, "onCreate"))
						.ve("disabled", EL.get(CID, "createDisabled"), Boolean.class)
						)
				.addCloseButton(EL.get(CID, "onClose")));
		return pb.build();
	}
	
	public boolean isCreateDisabled() {
		return current == null;
	}
	
	public void onCreate(ActionEvent e) {
		popup.close();
		MethodExpressionActionListener l = ContextUtil.createActionListener(actionListener, ActionEvent.class);
		// The temporary menu item carries only the membership OID as memberContext; the listener
		// named by actionListener gets it through the event source.
		ActionEvent ae = new ActionEvent(Component.menuItem("tmpRSMId").context("memberContext", current.getData().getOID()).build());
		l.processAction(ae);
	}

	public void onClose(ActionEvent e) {
		popup.close();
	}
	
	protected List<ColumnDescriptor> createColumns() {
		List<ColumnDescriptor> cols = Lists.newArrayList();
		cols.add(ColumnDescriptor.create(COL_NAME, true).titleOverride(msg.get(MSG_CAT, 20)).width(220));
		cols.add(ColumnDescriptor.create(COL_MIN, true).titleOverride(msg.get(MSG_CAT, 21)));
		// The count column is only shown when a node is selected.
		if (selected != null)
			cols.add(ColumnDescriptor.create(COL_COUNT, true).titleOverride(msg.get(MSG_CAT, 22)));
		return cols;
	}

	@Override
	public List<MemberModel> currentModelFor(int sortProviderId) {
		return model;
	}

	@Override
	public Comparable<?> valueFor(MemberModel bean, String columnName) {
		if (COL_NAME.equals(columnName))
			return bean.getData().getName();
		if (COL_MIN.equals(columnName))
			return bean.getData().getMin();
		if (COL_COUNT.equals(columnName))
			return bean.getCount();
		// Any column other than the three known ones gives null as its sort value.
		return null;
	}

	@Override
	public void rowSelectionChange(SelectionEvent e) {
		// A negative index means the selection was cleared, which disables the Add button again.
		current = e.getSelectedRow() > -1 ? model.get(e.getSelectedRow()) : null;
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}
}
