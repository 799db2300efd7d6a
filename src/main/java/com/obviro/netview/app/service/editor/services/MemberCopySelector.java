/*
 * Replaces MemberSelector's Add step with a service picker, used either to copy a template into a
 * membership or to add existing services to one. getComponent shows MemberSelector's membership
 * table, or it goes straight to the picker when there is exactly one membership. buildSelector
 * swaps the root panel's children for an EntitySelectionView whose filter comes from buildFilter.
 * In copy mode, a closing selection fires the configured action listener with a
 * "memberOID,entityOID" context. In add mode, selections build up in toAdd. On close, an async
 * round shows a loading panel, and renderView then calls addServicesToMember. The fields addId,
 * addRole and service are set in buildFilter and read later in renderView.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.app.service.editor.services.vo.MemberModel;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.MethodExpressionActionListener;

import org.apache.commons.collections.CollectionUtils;

public class MemberCopySelector extends MemberSelector implements IEntitySelectorListener, IAsyncView<AsyncWrapper<ReturnParams>> {
	
	/**
	 * Panel that getComponent returns; buildSelector and selectionApplied replace its children to
	 * move from the member table to the picker and then to the loading panel.
	 */
	protected HtmlPanelGroup root;
	/**
	 * Gathers the selections from every selectionApplied event while in add mode, until a closing
	 * action submits them.
	 */
	List<BeanEntity> toAdd;
	ISCService service;
	/**
	 * Only the constructor that takes a controller sets this field; createAddPopup uses that
	 * constructor, and renderView calls onAddComplete on it after a successful add.
	 */
	IServiceTreeEditController listener;  //for the purpose of refreshing the view on success
	String addRole, addId;

	protected MemberCopySelector(List<ServiceMembershipNode> members, String actionListener,
			ServiceTreeNode selected) {
		super(members, actionListener, selected);
	}
	
	protected MemberCopySelector(List<ServiceMembershipNode> members, String actionListener,
			ServiceTreeNode selected, boolean isAdd) {
		super(members, actionListener, selected, isAdd);
	}
	
	protected MemberCopySelector(List<ServiceMembershipNode> members, IServiceTreeEditController listener,
			ServiceTreeNode selected, boolean isAdd) {
		super(members, null, selected, isAdd);
		this.listener = listener;
	}

	@Override
	public UIComponent getComponent() {
		
		// In add mode the title from createAddPopup is left as it is.
		if (popup != null && !isAdd)
			popup.setTitle(msg.get(MSG_CAT, 4));
		
		// With no list given, the memberships of the selected node are used.
		if (members == null)
			members = Lists.newArrayList(selected.membership());
		
		// A single membership skips the table: current is set directly so that selectionApplied
		// can read current.getData(), and the picker is built at once.
		if (members.size() == 1) {
			root = (HtmlPanelGroup) Component.panel().build();
			current = new MemberModel(members.get(0), 0);
			buildSelector(members.get(0));
			return root;
		}
		
		PanelBuilder pb = Component.panel();
		// super.getComponent builds the membership table; its Add button resolves through the
		// shared CID to the onCreate override below.
		pb.add(super.getComponent());	
		root = (HtmlPanelGroup) pb.build();
		return root;
	}
	
	public void buildSelector(ServiceMembershipNode selection) {
		boolean isMulti = Boolean.FALSE;
		// Add mode allows multi-select while there is room. For example, with max 3 and two
		// existing children, 2 < 3 gives multi-select, and three existing children give
		// single-select, unless the membership is unlimited.
		if (isAdd) {
			int count = 0;
			// For a service node, the existing count comes from its direct child whose id matches
			// the membership OID; no such child leaves the count at 0.
			if (selected.isServiceNode()) {
				ServiceTreeNode found = selected.findDirectChild(selection.getOID());
				if (found != null)
					count = found.getChildCount();
			}
			else
				count = selected.getChildCount();
			isMulti = selection.isUnlimited() || count < selection.getMax();
		}
		
		EntitySelectionView.EntitySelectionViewBuilder es = Component.entitySelectionPanel(NVManager.getInstance().getBeanInfo("SC_Service"))
			.usedInPopup(true)
			.multiSelect(isMulti)
			.listener(this);
		
		es.filter(buildFilter(selection));
		
		root.setStyleClass("autoPanelWidth");
		root.getChildren().clear();
		root.getChildren().add(es.build());
	
		// The model is loaded only after the filter is set and the view is attached to root.
		es.loadModel();
		
		// The content size changes here, so the popup is centred again.
		popup.resetToCenterPosition();
	}
	
	@Override
	public void onCreate(ActionEvent e) {
		buildSelector(current.getData());
	}
	
	private Filter buildFilter(ServiceMembershipNode selection) {
		if (isAdd) {
			// Additions target the selected service, or the parent of the selected node when that
			// node is not a service.
			addId = selected.isServiceNode() ? selected.getId() : selected.parent().getId(); //selected a service or parent service
			try {
				service = ServiceFactory.get(ISCService.class);
				addRole = selection.getName();
				Filter f = service.fetchFilterForAdd(addId, selection.getName());
				// Adds a hidden type criterion equal to definitionId. It joins an existing group
				// under that group's own operator; a single criterion is wrapped with it in a new
				// AND group.
				if (this.definitionId != null) {
					FilterCriteriaBase fb = f.getFilterCriteria();
					FilterValueCriteria<String> type = new FilterValueCriteria<String>(
							"com.obviro.redcell.service.Service_TechnologyType", FilterOperator.EQUAL,
							definitionId);
					type.setProperty(FilterCriteriaProperty.HIDDEN);
					if (fb instanceof FilterCriteriaGroup) {
						((FilterCriteriaGroup)fb).addFilter(type);
					} else{
						FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
						group.addFilter(type);
						group.addFilter(fb);
						f.setFilterCriteria(group);
					}
				}
				return f;
			} catch (NVServiceException se) {
				popup.close();
				Notify.getInstance().error(se.getMessage());
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return null;
		}
		
		// Only the first available definition is used for the type criterion; an empty list falls
		// back to a fixed literal.
		String defId = selection.getAvailableDefinitions().size() > 0 ? selection.getAvailableDefinitions().get(0) : "BOGUS";
		
		// Copy-mode filter: AND of hidden type and hidden state "Template" criteria, plus a name
		// criterion that, unlike those two, is not marked HIDDEN.
		Filter f = new Filter("SC_Service");
		FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
		
		FilterValueCriteria<String> type = new FilterValueCriteria<String>(
				"com.obviro.redcell.service.Service_TechnologyType", 
				FilterOperator.EQUAL, defId);
		type.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(type);
		
		FilterValueCriteria<String> template = new FilterValueCriteria<String>(
				"com.obviro.redcell.service.Service_State",
				FilterOperator.EQUAL, "Template");
		template.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(template);
		
		group.addFilter(new FilterValueCriteria<String>(
				"com.obviro.redcell.service.Service_Name", FilterOperator.CONTAINS, ""));
		f.setFilterCriteria(group);
		return f;
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		// Selections are added on every event, not only on closing ones, so picks made across
		// several applies are all kept.
		if (isAdd) {
			if (CollectionUtils.isNotEmpty(event.getSelection())) {
				if (toAdd == null)
					toAdd = Lists.newArrayList();
				toAdd.addAll(event.getSelection());
			}
			if (event.getType().isClosingAction()) {
				// When something was collected, the picker is replaced with a narrower loading
				// panel; nothing collected just closes the popup.
				if (CollectionUtils.isNotEmpty(toAdd)) {
					//clear selection view panel and load panel
					root.getChildren().clear();
					root.getChildren().add(
							Component.panel()
							.loadingPanel(msg.get(MSG_CAT, 30))
							.build()
					);
					root.setStyle("width:300px;");
					popup.resetToCenterPosition();
					
					// The wrapper carries no result; the service call happens later in renderView.
					AsyncWrapper<ReturnParams> wrapper = AsyncWrapper.create((ReturnParams)null);
					NVThreadService.asyncSubmit(this, wrapper);
				} else {
					popup.close();
				}
			}
		} else {
			// Copy mode acts only on a closing action with at least one selection, and takes just
			// the first selected entity.
			if (event.getType().isClosingAction() && event.getSelection() != null 
					&& event.getSelection().size() > 0) {
				popup.close();
				
				//send the parent and the member we want to copy
				MethodExpressionActionListener l = ContextUtil.createActionListener(actionListener, ActionEvent.class);
				// The context value is the membership OID and the chosen entity id joined by a
				// comma, for example "m1,e7".
				UIComponent mi = Component.menuItem("tmpRSMId")
						.context("memberContext", current.getData().getOID()+","+event.getSelection().get(0).getEntityID())
						.build();
				
				// In this branch isAdd is false, so the attribute set is copyContext.
				mi.getAttributes().put(isAdd ? "addContext" : "copyContext", Boolean.TRUE);
				l.processAction(new ActionEvent(mi));
			} else {
				popup.close();
			}
		}
	}


	@Override
	public void onAsyncExecute(AsyncWrapper<ReturnParams> userObject) {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			//ignored
		}
	}

	@Override
	public void renderView(AsyncWrapper<ReturnParams> userObject) {
		
		// Sends the OIDs of every collected entity to the service for the target id and role that
		// buildFilter recorded.
		ReturnParams params = service.addServicesToMember(addId, addRole, Functions.foreach(toAdd, EntityFunctions.<BeanEntity,String>toOid()));
		popup.close();
		// On failure the message comes from the response inside the returned params.
		if (params.isSuccess()) {
			listener.onAddComplete();
			Notify.getInstance().success("Success!"); 
		} else {
			Notify.getInstance().error(params.getResponse().getMessage());
		}
	}
}
