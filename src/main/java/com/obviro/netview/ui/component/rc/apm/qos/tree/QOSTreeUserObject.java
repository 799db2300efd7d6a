/*
 * Derives each tree row's label, icon, leaf state and id from the QOSTreeNode it wraps.
 * setDefaults chooses a label by precedence: the root gets "*", a node with an entity gets the
 * equipment summary name and icon, a node with both policy and object gets "policy : object", and
 * otherwise direction or object-type prefixes are used. getUniqueId returns the id that
 * setDefaults stored, so setDefaults must run on a node first.
 */
package com.obviro.netview.ui.component.rc.apm.qos.tree;

import com.obviro.broadscope.pmi.monitor.qos.QOSObject;
import com.obviro.broadscope.pmi.monitor.qos.QOSServicePolicy;
import com.obviro.broadscope.pmi.monitor.qos.QOSType;
import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;

public class QOSTreeUserObject extends AbstractTreeUserObject {


	private static final long serialVersionUID = -6461473522046240638L;
	public static final String RM_NODE = "$PN$";
	IMessages msg;
	
						
	@Override
	public void setDefaults(DefaultMutableTreeNode wrapper) {
		QOSTreeNode node = (QOSTreeNode) wrapper;
		// Neither QOSTreeNode nor DefaultMutableTreeNode overrides hashCode, so this id follows
		// object identity and is the value getUniqueId hands back.
		node.setId("htn::" + node.hashCode());	
		setExpanded(true);
		// A node is a leaf exactly when it has no children at the time defaults are applied.
		setLeaf(node.getChildCount() > 0? false:true);	
		// Reset on every call; only the unmatched object-type branch below turns it off again.
		node.setSelectable(true);
		
		if(node.isRoot()) {
			this.setText("*");
		} else {
			BeanEntity entity = node.getEntity();
			if (entity != null){
				BeanSummary summary = NVManager.getInstance().getSummary().get(entity.getEntityID());
				String text = summary.getName();
				// strip any parenthesised suffix from the display name
				int k = text.indexOf("(");
				if(k > -1){
					// For example "edge-rtr (core)" becomes "edge-rtr ", which keeps the space
					// before the parenthesis.
					text = text.substring(0, k);
				}
				this.setText(text);
				this.setIcon(summary.getIcon());
			} else {
				// This type-header text stands only if no policy or object label below replaces
				// it.
				if(node.getQOSType() != null){
					this.setText(node.getQOSType().name());
				}
				
				QOSServicePolicy policy = node.getPolicy();
				QOSObject object = node.getObject();
				
				// Monitor-view leaves carry both a policy and an object. The early return keeps
				// them free of the direction prefix, the type prefix and any icon.
				if(policy != null && object != null){
					this.setText(policy.getName() + " : " + object.getName());
					return;
				}
								
				if(policy != null){
					
					// addPolicy sets the input flag only inside its object loop, so a policy with
					// no objects is labelled "Output:" whatever its direction.
					if(node.isInputNode()){
						this.setText("Input: " + policy.getName());
					} else {
						this.setText("Output: " + policy.getName());
					}
					this.setIcon("/images/application/star.png");
				}
				
				if(object != null){
					String name = object.getName();
										
					// Each recognised type value adds a readable prefix. Any other value keeps the
					// raw name and makes the node unselectable.
					if(object.getObjectType() == QOSType.CLASSMAP.getTypeValue()){
						name = "Classmap:"+name;
					} else if(object.getObjectType() == QOSType.MATCHSTATEMENT.getTypeValue()){
						name = "Match:"+name;
					} else if(object.getObjectType() == QOSType.QUEUING.getTypeValue()){
						name = "Queue:"+name;
					} else if(object.getObjectType() == QOSType.POLICE.getTypeValue()){
						name = "Police:"+name;
					} else if(object.getObjectType() == QOSType.ACCOUNT.getTypeValue()){
						name = "Account:"+name;
					} else if(object.getObjectType() == QOSType.COMPRESSION.getTypeValue()){
						name = "Compression:"+name;
					} else if(object.getObjectType() == QOSType.SET.getTypeValue()){
						name = "Set:"+name;
					} else if(object.getObjectType() == QOSType.TRAFFICSHAPING.getTypeValue()){
						name = "Traffic Shaping:"+name;
					} else if(object.getObjectType() == QOSType.RANDOMDETECT.getTypeValue()){
						name = "Random Detect:"+name;
					} else {
						node.setSelectable(false);
					}
					
					// The enum-name fallback only changes unmatched types, because a matched
					// prefix is never empty; a CLASSMAP object with an empty name shows
					// "Classmap:".
					if(StringUtils.isEmpty(name)){
						QOSType type = QOSTreeView.typeFromValue(object.getObjectType());
						if(type != null){
							name = type.name();
						}
					}
						
					this.setText(name);
					
					// Objects with a type value of zero or less get no monitoring status icon.
					if(object.getObjectType() > 0){
						if(!object.isMonitored()){
							this.setIcon("/images/alerts/status-OFFLINE.png");
						} else {
							this.setIcon("/images/alerts/status-ONLINE.png");
						}
					}
					return;
				}
				
			}
		}
	}

	@Override
	public String getUniqueId(DefaultMutableTreeNode wrapper) {
		
		return ((QOSTreeNode) wrapper).getId();
	}

	
	
}
