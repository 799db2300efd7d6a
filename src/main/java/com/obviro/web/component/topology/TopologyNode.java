/*
 * Holds one graph node as a 'data' object of id, name, parent and group, plus an optional classes
 * string. The overloaded constructors fill more fields each, leaving parent and group null when
 * they are not given. Every id, name, parent and group accessor goes through the shared Node
 * instance, so setData changes what they all read, and a null data makes them throw
 * NullPointerException.
 */
package com.obviro.web.component.topology;

import java.io.Serializable;

public class TopologyNode implements Serializable {

	private static final long serialVersionUID = 1L;
	Node data;
	String classes;

	public TopologyNode(String id,String name){
		data = new Node(id,name);
	}
	
	public TopologyNode(String id,String name, String parent){
		data = new Node(id, name , parent);
	}

	public TopologyNode(String id,String name, String parent,String group){
		data = new Node(id, name , parent,group);
	}

	public String getName(){
		return this.data.name;
	}

	public void setName(String name){
		this.data.name = name;
	}

	public String getGroup(){
		return this.data.group;
	}

	public void setGroup(String name){
		this.data.group = name;
	}

	public String getParent(){
		return this.data.parent;
	}

	public void setParent(String name){
		this.data.parent = name;
	}

	public String getId(){
		return this.data.id;
	}

	public void setId(String id){
		this.data.id = id;
	}

	public Node getData() {
		return data;
	}

	public void setData(Node data) {
		this.data = data;
	}
	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	/**
	 * As a non-static inner class, each Node keeps a reference to the TopologyNode whose
	 * constructor created it.
	 */
	class Node implements Serializable{
		String id;
		String name;
		String group;
		String parent;
		
		 public Node(String id ,String name)
		 {
			 this.id =id;
			 this.name = name;
		 }
		 
		 public Node(String id ,String name,String parent)
		 {
			 this.id =id;
			 this.name = name;
			 this.parent = parent;
		 }
		
		 public Node(String id ,String name,String parent,String group)
		 {
			 this.id=id;
			 this.name=name;
			 this.parent = parent;
			 this.group = group;
		 }
	}

}
