/*
 * Holds one graph edge as a 'data' object of id, source, target and weight, plus an optional
 * classes string. Every id, source, target and weight accessor reads or writes the shared Edge
 * instance, so replacing it through setData changes what they all return, and a null data makes
 * them throw NullPointerException.
 */
package com.obviro.web.component.topology;

import java.io.Serializable;

public class TopologyLink implements Serializable {

	private static final long serialVersionUID = 1L;
	Edge data;
	String classes;
	
	
	public TopologyLink(String id ,String source, String target)
	{
		 data = new Edge( id , source, target);
		
	}

	/**
	 * Unlike the three-argument form, which keeps the default weight of 1.0, this stores the given
	 * weight as is, including null.
	 */
	public TopologyLink(String id ,String source, String target , Double weight)
	{
		 data = new Edge(id, source, target , weight);
		
	}
	
	public String getId(){
		return this.data.id;
	}

	public void setId(String id){
		this.data.id = id;
	}

	public String getSource() {
		return this.data.source;
	}
	public void setSource(String source) {
		this.data.source = source;
	}
	public String getTarget() {
		return this.data.target;
	}
	public void setTarget(String target) {
		this.data.target = target;
	}
	public Double getWeight() {
		return this.data.weight;
	}
	public void setWeight(Double weight) {
		this.data.weight = weight;
	}

	public Edge getData() {
		return data;
	}

	public void setData(Edge data) {
		this.data = data;
	}

	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	/**
	 * As a non-static inner class, each Edge keeps a reference to the TopologyLink whose
	 * constructor created it.
	 */
	class Edge implements Serializable{
		String id;
		String source;
		String target;
		Double weight = 1.0;
		
		 public Edge(String id ,String source, String target)
		 {
			    this.source = source;
				this.target = target;
				this.id = id;
		 }
		 
		 public Edge(String id ,String source, String target,Double weight)
		 {
			    this.source = source;
				this.target = target;
				this.id = id;
				this.weight = weight;
		 }
	}


}
