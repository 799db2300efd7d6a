/*
 * Declares the action handlers a service tree editor provides and builds the context menu for a
 * tree node from that node's memberships. menuActions looks at the node type, the membership
 * limits and the service's binding level, and asks ISCService for member nodes where it needs
 * them. It returns menu items whose action listeners are EL expressions on CID naming onNew,
 * onAdd, onCopy and the other handlers declared below; a context value on an item records which
 * membership or definition was picked. The helper methods read the msg field that apply loads on
 * each call, so they work only inside apply.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceMemberProp;
import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceState;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.menu.MenuItemBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public interface IServiceTreeEditController extends IServiceTree {
	
	/**
	 * Context key whose value is a membership OID, or "membershipOID,definitionOID" when a
	 * definition was picked from a submenu.
	 */
	static final String MEMBER_CONTEXT = "memberContext";
	static final String COPY_CONTEXT = "copyContext";
	static final String ADD_CONTEXT = "addContext";
	/**
	 * Context key whose value is a definition OID; it is used when the menu is opened on a
	 * membership node.
	 */
	static final String DEF_CONTEXT = "DEFOIDContext";
	static final String ICON_CONSUMER = "/images/services/consumer.png"; 
	
	static final int ACTION_DELETE = 0;
	
	/**
	 * One shared function instance: its msg and showingItems fields persist between calls, and
	 * showingItems is reassigned in the branch that reads it.
	 */
	static final IFunction<ServiceTreeNode,List<UIComponent>> menuActions = new IFunction<ServiceTreeNode,List<UIComponent>>() {

		static final String MSG_CAT = "service.tree.menu";
		
		IMessages msg;
		
		boolean showingItems = true;
		
		@Override
		public List<UIComponent> apply(ServiceTreeNode node) {
			
			// Messages are loaded again on every call, and the helper methods below read this
			// field.
			msg = MessageFactory.load("localization.services_messages");
			
			List<UIComponent> items = Lists.newArrayList();

			/*
			 * handle a membership type node
			 */
			if(node.getType() == ServiceTreeNode.Type.MEMBERSHIP) {

				// Both limits are checked against the membership node's own child count.
				boolean isCreate = isMemberAuthorized(node.getChildCount(),node.membership());
				final boolean isAdd = isMemberAuthorizedAdd(node.getChildCount(),node.membership());
				
				// Binding level and state come from the service instance that owns this
				// membership, which is the parent node's data.
				final ServiceNode instance = (ServiceNode)node.parent().getData();

				// Binding level 3 on a non-template instance leaves this node with no menu items.
				final boolean isAbsolsuteBinding = instance.getBindingLevel() == 3 && instance.getState() != ServiceState.TEMPLATE;

				/*
				 * for now dont allow menu of elements within an absolute binding
				 */
				
				if(!isAbsolsuteBinding){
					
					if(isAdd || isCreate) {
						
						// More than one allowed definition gives a submenu per definition through
						// createNew and createAdd; otherwise the items are plain, carry no context
						// and are bound to onNew and onAdd.
						if(node.membership().getAvailableDefinitions() != null && node.membership().getAvailableDefinitions().size() > 1) {
							
							if(isCreate) items.add(createNew(0,true,0,node,node.membership()));
							if(isAdd) items.add(createAdd(5,true,0,node,node.membership()));
							
						} else {
							
							if(isCreate) items.add(Component.menuItem("sctre_new").label(msg.get(MSG_CAT,0,node.getName())).
									actionListener(EL.get(CID,"onNew")).icon(msg.get(MSG_CAT,100)).build());
							if(isAdd) items.add(Component.menuItem("sctre_add").label(msg.get(MSG_CAT,5,node.getName())).
									actionListener(EL.get(CID,"onAdd")).icon(msg.get(MSG_CAT,105)).build());
						}
						
						// Copy is offered only when creating is allowed.
						if(isCreate) items.add(Component.menuItem("sctre_copy").label(msg.get(MSG_CAT,4)).
								actionListener(EL.get(CID,"onCopy")).icon(msg.get(MSG_CAT,104)).build());
					}
					
					// Reorder needs the ALLOW_REORDER property and at least two children.
					if(node.membership().hasProperty(ServiceMemberProp.ALLOW_REORDER) && node.getChildCount() > 1) {
						
						items.add(Component.menuItem("sctre_order").label(msg.get(MSG_CAT,3)).
								actionListener(EL.get(CID,"onMemberOrder")).icon(msg.get(MSG_CAT,103)).build());
					}
				}
			} else {

				/*
				 * no children allowed when the parent membership forbids both create and add
				 */
				if(!node.isRoot() &&
						node.parent().membership().hasProperty(ServiceMemberProp.NO_USER_CREATE) &&
						node.parent().membership().hasProperty(ServiceMemberProp.NO_USER_ADD)) node.setAllowsChildren(false);
				
				if(node.getAllowsChildren()) {
					
					final ServiceNode instance = (ServiceNode)node.getData();
					final boolean isAbsolsuteBinding = instance.getBindingLevel() == 3 && instance.getState() != ServiceState.TEMPLATE;

					/*
					 * for now dont allow menu of elements within an absolute binding
					 */
					
					if(!isAbsolsuteBinding){
						
						List<ServiceMembershipNode> members = null;
						
						// Instances with dynamic memberships are queried by instance OID and
						// definition OID; all others by definition OID alone.
						if(instance.hasDynamicMemberships()) members = ServiceFactory.get(ISCService.class).getMemberNodes(instance.getOID(),instance.getDefinitionOID());
						else members = ServiceFactory.get(ISCService.class).getMemberNodes(instance.getDefinitionOID());					

						if(members != null && members.size() > 0) {
							
							node.availableMembers = members;
							
							/*
							 * single membership create, create and add-to
							 */
							if(members.size() == 1) {
								
								final boolean isAdd = isMemberAuthorizedAdd(node.getChildCount(),members.get(0));
								
								if(isMemberAuthorized(node.getChildCount(),members.get(0))) {
									
									items.add(createNew(0,true,0,node,members.get(0)));
									if(isAdd) items.add(createAdd(5,true,0,node,members.get(0)));
									
									items.add(Component.menuItem("sctre_copy").label(msg.get(MSG_CAT,4)).
											actionListener(EL.get(CID,"onCopy")).icon(msg.get(MSG_CAT,104)).build());
									
								} else if(isAdd) items.add(createAdd(5,true,0,node,members.get(0)));

							} else if(members.size() < 6) {
								
								final MenuItemBuilder cont = Component.menuItem("sctre_newCnt").label(msg.get(MSG_CAT,22)).icon(msg.get(MSG_CAT,202));	
								final MenuItemBuilder addCont = Component.menuItem("sctre_addCnt").label(msg.get(MSG_CAT,25)).icon(msg.get(MSG_CAT,205));	
								
								ServiceTreeNode found;
								int count;
								
								for(int idx=0; idx<members.size(); idx++) {
									
									found = node.findDirectChild(members.get(idx).getOID());
									count = found != null ? found.getChildCount() : 0;
									
									// These entries use message 1 with no icon, and idx keeps
									// their ids apart.
									if(isMemberAuthorized(count,members.get(idx))) cont.add(createNew(1,false,idx,node,members.get(idx)));
									if(isMemberAuthorizedAdd(count,members.get(idx))) addCont.add(createAdd(1,false,idx,node,members.get(idx)));
								}
								
								if(cont.childCount() > 0)		items.add(cont.build());
								if(addCont.hasChildren())		items.add(addCont.build());
								// Copy follows the create container and appears only when at least
								// one membership can be created.
								if(cont.childCount() > 0)		items.add(Component.menuItem("sctre_copy").label(msg.get(MSG_CAT,4)).
																						actionListener(EL.get(CID,"onCopy")).icon(msg.get(MSG_CAT,104)).build());
								
							} else {
							/*
							 * hide the create and copy entries for nodes in the Interface Class of Service category
							 */
							if (node.parent() != null) {
								// With six or more memberships, the new and copy items are hidden
								// when the parent's name contains the Interface Class of Service
								// category (or, with no parent, the node data's text does). Each
								// branch sets showingItems either way, so the shared field never
								// keeps a value from an earlier call.
								if((node.parent().getName().indexOf("Interface Class of Service") > -1)){
									showingItems = false;
								} else if((node.parent().getName().indexOf("Interface Class of Service") < 0)){
									showingItems = true;
								}
							} else {
								if((node.getData().toString().indexOf("Interface Class of Service") > -1)){
									showingItems = false;
								} else if((node.getData().toString().indexOf("Interface Class of Service") < 0)){
									showingItems = true;
								}
							}
							
							/*
							 * multiple memberships displayed in tree, create always shows as a menu selector
							 */
							if(showingItems){
								// Create here always opens a selector through onNewSelector
								// instead of listing the memberships.
								items.add(Component.menuItem("sctre_new").label(msg.get(MSG_CAT,2)).
										actionListener(EL.get(CID,"onNewSelector")).icon(msg.get(MSG_CAT,100)).build());
							}
								
								List<ServiceMembershipNode> toAdd = null;
								
								ServiceTreeNode found;
								int count;
								
								for(int idx=0; idx<members.size(); idx++) {
									
									found = node.findDirectChild(members.get(idx).getOID());
									count = found != null ? found.getChildCount() : 0;
									
									/*
									 * collect the memberships that can be added to
									 */
									if(isMemberAuthorizedAdd(count,members.get(idx))) {
										
										if(toAdd == null) toAdd = Lists.newArrayList();
										
										toAdd.add(members.get(idx));										
									}	
								}
								
								// One addable membership gets a direct add item (a submenu if it
								// has several definitions); several get a single generic add item
								// with no context.
								if(toAdd != null && toAdd.size() > 0) {
									
									if(toAdd.size() == 1) {

										items.add(createAdd(5,true,0,node,toAdd.get(0)));
										
									} else {
										
										items.add(Component.menuItem("sctre_add").label(msg.get(MSG_CAT,25)).
												actionListener(EL.get(CID,"onAdd")).icon(msg.get(MSG_CAT,105)).build());
									}
								}
								
								if(showingItems){
									items.add(Component.menuItem("sctre_copy").label(msg.get(MSG_CAT,4)).
											actionListener(EL.get(CID,"onCopy")).icon(msg.get(MSG_CAT,104)).build());
								}
							}
						}
						/*
						 * if no child types, flag this node as a leaf
						 */
						else node.setAllowsChildren(false);
					}					
				}
				
				// Consumer, pin and delete items are added for any non-membership node, even one
				// with an absolute binding.
				if(node.service().isConsumerEligible())
					items.add(Component.menuItem("sctre_consumer").label(msg.get(MSG_CAT,23)).
							actionListener(EL.get(CID,"onViewConsumers")).icon(ICON_CONSUMER).build());
				
				if(!node.isRoot()) {

					// Pinning needs children, and neither pin nor delete is offered on the root.
					if(node.getChildCount() > 0) items.add(Component.menuItem("sctre_pin").label(msg.get(MSG_CAT,24)).
							actionListener(EL.get(CID,"onPinNode")).icon(msg.get(MSG_CAT,204)).build());

					if(node.service().isDeletable()) items.add(Component.menuItem("sctre_del").label(msg.get(MSG_CAT,21)).
							actionListener(EL.get(CID,"onDelete")).icon(msg.get(MSG_CAT,201)).build());
				}
			}

			return items;
		}
		
		// Create is refused under NO_USER_CREATE; otherwise it is allowed when the membership is
		// unlimited or the count is below max, so max 3 allows counts 0 to 2.
		boolean isMemberAuthorized(int count, final ServiceMembershipNode member) {
			
			if(!member.hasProperty(ServiceMemberProp.NO_USER_CREATE))
				return member.isUnlimited() || (count < member.getMax());
			else return Boolean.FALSE;
		}
		
		// Same rule as isMemberAuthorized, keyed on NO_USER_ADD.
		boolean isMemberAuthorizedAdd(int count, final ServiceMembershipNode member) {
			
			if(!member.hasProperty(ServiceMemberProp.NO_USER_ADD))
				return member.isUnlimited() || (count < member.getMax());
			else return Boolean.FALSE;
		}
		
		// With several allowed definitions, builds a submenu with one entry per definition found
		// in NVManager's summary map, labelled and given an icon from that summary; definitions
		// with no summary are skipped. A single definition, or none, falls back to the plain item.
		private UIComponent createNew(int msgNum, boolean withIcon, int idx, final ServiceTreeNode node, final ServiceMembershipNode member) {
	
			final boolean isMember = node.getType() == ServiceTreeNode.Type.MEMBERSHIP;
			
			if(member.getAvailableDefinitions() != null && member.getAvailableDefinitions().size() > 1) {
				
				final MenuItemBuilder cont = Component.menuItem("sctre_newCnt"+idx).label(msg.get(MSG_CAT,msgNum,member.getName()));
				int i = 100;
				BeanSummary summary;
				
				for(String defOID: member.getAvailableDefinitions()) {
					
					if((summary = NVManager.getInstance().getSummary().get(defOID)) != null) {
					
						// Ids run from sctre_new100 upward over kept definitions only. The context
						// is DEF_CONTEXT with the definition OID on a membership node, otherwise
						// MEMBER_CONTEXT with the membership and definition OIDs joined by a
						// comma.
						cont.add(Component.menuItem("sctre_new"+(i)).label(msg.get(MSG_CAT,msgNum,summary.getName())).
								actionListener(EL.get(CID,"onNew")).icon(summary.getIcon()).
								context(isMember ? DEF_CONTEXT : MEMBER_CONTEXT,isMember ? defOID : member.getOID()+","+defOID));

						i ++;
					}
				}

				return cont.build();
				
			} else return createNew(msgNum, withIcon, idx, member);
		}
				
		private UIComponent createNew(int msgNum, boolean withIcon, int idx, final ServiceMembershipNode member) {
	
			// The icon key is the label number plus 100, so message 0 uses 100 and message 5 uses
			// 105, the same keys the direct items use.
			final String icon = withIcon ? msg.get(MSG_CAT,msgNum+100) : null;
			
			return Component.menuItem("sctre_new"+idx).label(msg.get(MSG_CAT,msgNum,member.getName())).
					actionListener(EL.get(CID,"onNew")).icon(icon).context(MEMBER_CONTEXT,member.getOID()).build();
		}
		
		// Same shape as createNew, but bound to onAdd and using the ids sctre_addCnt and
		// sctre_add.
		private UIComponent createAdd(int msgNum, boolean withIcon, int idx, final ServiceTreeNode node, final ServiceMembershipNode member) {
			
			final boolean isMember = node.getType() == ServiceTreeNode.Type.MEMBERSHIP;

			if(member.getAvailableDefinitions() != null && member.getAvailableDefinitions().size() > 1) {
				
				final MenuItemBuilder cont = Component.menuItem("sctre_addCnt"+idx).label(msg.get(MSG_CAT,msgNum,member.getName()));
				int i = 100;
				BeanSummary summary;
				
				for(String defOID: member.getAvailableDefinitions()) {
					
					if((summary = NVManager.getInstance().getSummary().get(defOID)) != null) {
					
						cont.add(Component.menuItem("sctre_add"+(i)).label(msg.get(MSG_CAT,msgNum,summary.getName())).
								actionListener(EL.get(CID,"onAdd")).icon(summary.getIcon()).
								context(isMember ? DEF_CONTEXT : MEMBER_CONTEXT,isMember ? defOID : member.getOID()+","+defOID));
						i ++;
					}
				}
				
				return cont.build();
				
			} else return createAdd(msgNum, withIcon, idx, member);
		}
				
		private UIComponent createAdd(int msgNum, boolean withIcon, int idx, final ServiceMembershipNode member) {
	
			final String icon = withIcon ? msg.get(MSG_CAT,msgNum+100) : null;
			
			return Component.menuItem("sctre_add"+idx).label(msg.get(MSG_CAT,msgNum,member.getName())).
					actionListener(EL.get(CID,"onAdd")).icon(icon).context(MEMBER_CONTEXT,member.getOID()).build();
		}
	};

	/**
	 * Handlers named in the menu items' EL expressions; items for a chosen membership or
	 * definition carry it as their context.
	 */
	void onNew(ActionEvent event);
	void onCopy(ActionEvent event);
	void onAdd(ActionEvent event);
	void onDelete(ActionEvent event);
	void onNewSelector(ActionEvent e);
	void onPinNode(ActionEvent e);
	void onViewConsumers(ActionEvent event);
	
	/**
	 * Called by DataVersionView when a version is made active, with that version's OID and version
	 * number.
	 */
	void applyDataVersion(String versionOID, int version);
	void applyAttributeLocks();
	void onMemberOrder(ActionEvent event);
	
	void refreshTree();
	void onAddComplete();
}
