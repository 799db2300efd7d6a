/*
 * Carries a request over a container tree: a root node, a payload of any type, an expand flag and
 * an optional map of nodes by key.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.redcell.container.dto.ContainerNode;

import java.util.Map;

public class ContainerRequest {
	public Object data;
	public ContainerNode root;
	public Map<String, ContainerNode> transactionNodes;
	public boolean isExpand;
	
	public ContainerRequest(){}
	public ContainerRequest(ContainerNode root, Object data, boolean isExpand){
		this(root, data);
		this.isExpand = isExpand;
	}
	
	public ContainerRequest(ContainerNode root, Object data){
		this.root = root;
		this.data = data;
	}
	@SuppressWarnings("unchecked")
	public <T>T data(){
		return (T)this.data;
	}
}
