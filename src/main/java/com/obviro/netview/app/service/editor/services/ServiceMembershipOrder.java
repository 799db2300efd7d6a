/*
 * Shows the member services of a parent node as a sortable table in a popup, where the user can
 * shift rows up or down and save the new order. initDataModel loads the rows into sd, or records
 * the failure in error for getComponent to report. Each move rewrites every row's ordinal as its
 * 1-based position and enables saving. Saving sets isSaving and hands this view to
 * NVThreadService; renderView then sends an OID-to-ordinal map to the service, refreshes the
 * parent through the listener and closes the popup. isSaving disables both buttons and blocks
 * closing until renderView finishes.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.beanobject.IBOEditActionListener;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.model.ServiceData;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * 
 * Service Member Ordering Control 
 *
 */
public class ServiceMembershipOrder implements IAsyncComponent<UIComponent>, IPopupContext, 
	IAsyncView<Boolean>, IPopupCloseHook
{
	/**
	 * Attribute holding a member's position; updateIndexes writes it and renderView reads it.
	 */
	static final String ORDINAL = "SCMemberService_Ordinal";
	
	static final String CID = "SCMemOrdCntrlId";
	
	static final String MSG_CAT = "service.members";

	ServiceTreeNode memberNode;
	
	IBOEditActionListener listener;
	
	ServiceData sd;
	
	NVServiceException error;
	
	ISCService service;
	
	IMessages msg;
	
	/**
	 * Set through setPopupReference; getComponent, onClose and renderView call close on it, so it
	 * must be set before any of them runs.
	 */
	IPopupPanel<?,?> popup;
	
	/**
	 * False until a move actually happens, so the save button stays disabled until the order has
	 * changed.
	 */
	boolean saveEnabled;
	
	boolean isSaving;
	
	ServiceMembershipOrder(ServiceTreeNode node, IBOEditActionListener listener)
	{
		this.memberNode = node;
		this.listener = listener;
		
		this.service = ServiceFactory.get(ISCService.class);
		this.msg = MessageFactory.load("localization.services_messages");
		
		ComponentRegistry.register(CID, this);
	}
	
	public static AsyncPopup create(ServiceTreeNode node, IBOEditActionListener listener)
	{
		ServiceMembershipOrder smo = new ServiceMembershipOrder(node, listener);
		// The instance is reached afterwards only through the popup and the CID registry binding.
		return new AsyncPopup(smo.msg.get(MSG_CAT, 1), smo.msg.get(MSG_CAT, 2), smo);
	}
	
	/* ---------------------------------------------------------------
	 * IAsyncComponent<UIComponent>
	 * --------------------------------------------------------------- */
	public void initDataModel()
	{
		try {
			// The load is keyed by the parent's id and this member's membership name, so the rows
			// are the parent's members under that membership.
			sd = service.fetchMemberData(memberNode.parent().getId(), memberNode.membership().getName());
		} catch (NVServiceException nse) {
			error = nse;
		}
	}
	
	public List<BeanEntity> getModel()
	{
		if (sd != null)
			return sd.data;
		return null;
	}
	
	public boolean isSaveDisabled()
	{
		return (isSaving || !saveEnabled);
	}
	
	public boolean isSaving()
	{
		return isSaving;
	}
	
	public UIComponent getComponent()
	{
		if (error != null)
		{
			// A failed load is reported here, when the view is first built, and the popup closes
			// with an empty text component in place of the table.
			Notify.getInstance().error(error.getMessage());
			popup.close();
			return Component.text().build();
		}
		
		return Component.
			panel().style().width(750).end().
			add(getEntityTable()).
			add(Component.
				buttonGroup().
				addButton(Component.
					button(ButtonType.CLOSE).
					actionListener(EL.get(CID, "onClose")).
					ve("disabled", EL.get(CID, "saving"), Boolean.class)).
				addButton(Component.
					button(ButtonType.SAVE).
					actionListener(EL.get(CID, "onSave")).
					ve("disabled", EL.get(CID, "saveDisabled"), Boolean.class)).
				addStatusComponent(EL.get(CID, "saving"), msg.get(MSG_CAT, 3))).
			build();
	}
	
	/* ---------------------------------------------------------------
	 * Action Listeners
	 * --------------------------------------------------------------- */
	public void onClose(ActionEvent e) {
		popup.close();
	}
	
	public void onSave(ActionEvent e) {
		// Set before submitting so the buttons disable and closing is refused while the save is
		// pending.
		isSaving = Boolean.TRUE;
		
		NVThreadService.asyncSubmit(this, Boolean.TRUE);
	}
	
	/**
	 * Responsible for creating the entity table on the dialog.
	 */
	private UIComponent getEntityTable()
	{
		if (sd == null)
			return null;
		
		// One column per attribute in sd, plus an extra column of up and down buttons that post
		// back to onTableAction.
		List<ColumnDescriptor> cols = Functions.
				foreach(sd.attributes, new ColumnFunctions.AttributeToColumn(sd.beanInfo), true);
		
		cols.add(ColumnDescriptor.create("oid").
			view(UserColumnFunctions.cellButtons(EL.get(CID, "onTableAction"), UserColumnFunctions.TableCellButton.CellButton.UP, 
				UserColumnFunctions.TableCellButton.CellButton.DOWN)));
		
		EntityTableBuilder table = Component.
			table().
				entity("svrMemOrdBeanTbl", sd.beanInfo).
				columns(cols).
				dataModelEL(EL.get(CID, "model")).
				paginated(8).
				sort(true);
		
		UIComponent tc = table.build();
		
		// Important, since we are loading directly, we will simulate a sort on the first column
		// so the page is rendered properly.
		table.getDefaultSortHandler().resetSortColumnName(sd.attributes.get(0));
		table.getDefaultSortHandler().setDescending(false);
		
		return tc;
	}
	
	/**
	 * Supports the Up & Down avatar button -- i.e., reorder the table by shift up and down. 
	 */
	public void onTableAction(ActionEvent event)
	{
		UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(
			FacesUtils.getRequestParameter("actionId"));
		
		// Both the button name and the row index come from request parameters; an unknown button
		// name makes valueOf throw.
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

		switch (buttonClicked)
		{
		case UP:
			if (rowIndex > 0)
			{
				// Moving is remove then re-insert: with rows [A,B,C], UP at index 2 gives [A,C,B],
				// and updateIndexes sets their ordinals to 1, 2 and 3.
				BeanEntity be = sd.data.remove(rowIndex);
				sd.data.add((rowIndex - 1), be);
				saveEnabled = Boolean.TRUE;
				updateIndexes();
			}
			break;
		case DOWN:
			// The first row cannot move up and the last cannot move down, so those clicks change
			// nothing and leave saving as it was.
			if (rowIndex < (sd.data.size() - 1))
			{
				BeanEntity be = sd.data.remove(rowIndex);
				sd.data.add((rowIndex + 1), be);
				saveEnabled = Boolean.TRUE;
				updateIndexes();
			}
			break;
		default:
			break;
		}
	}
	
	private void updateIndexes()
	{
		// Every row is renumbered from 1, so ordinals always match list order after a move.
		for (int i = 0; i < sd.data.size(); i++)
			sd.data.get(i).getAttribute(ORDINAL).setTypedValue(i+1);
	}

	/* ---------------------------------------------------------------
	 * Async View Interface
	 * --------------------------------------------------------------- */
	@Override
	public String getLoadingText() 
	{
		return msg.get(MSG_CAT, 0);
	}

	@Override
	public void setPopupReference(IPopupPanel<?,?> popup) 
	{
		this.popup = popup;
	}
	
	@Override
	public void onAsyncExecute(Boolean userObject) 
	{ 	
		try {
			// The background step only pauses; the service call is made in renderView.
			Thread.sleep(200);
		} catch (InterruptedException ie) { }
	}

	@Override
	public void renderView(Boolean userObject) 
	{
		Map<String,Integer> ordinalMap = Maps.newHashMap();
		
		for (int i = 0; i < sd.data.size(); i++)
		{
			BeanEntity be = sd.data.get(i);
			String oid = be.getValue("SCMemberService_ServiceOID");
			// Rows without a service OID are left out of the map sent to the service.
			if (oid != null)
				ordinalMap.put(oid, ((Integer)be.getTypedValue(ORDINAL)));
		}
		
		try {
			service.updateMemberOrdinal(memberNode.parent().getId(), ordinalMap);
			listener.refreshChildren(memberNode.parent());
			Notify.getInstance().success(msg.get(MSG_CAT, 4));
			// The popup closes only on success; on failure the error is shown and the dialog stays
			// open.
			popup.close();
		} catch (NVServiceException nse) {
			Notify.getInstance().error(nse.getMessage());
		}
		
		// Cleared whether the update succeeded or failed, so the buttons and closing work again.
		isSaving = Boolean.FALSE;
	}

	@Override
	public boolean isClosePermitted() {
		// The popup may be closed only while no save is pending.
		return !isSaving;
	}
}
