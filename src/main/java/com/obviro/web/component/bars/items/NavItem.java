/*
 * Serializable pair of an identifier and a display title for one entry in a navigation bar's item
 * stack.
 */
package com.obviro.web.component.bars.items;

import java.io.Serializable;

public class NavItem implements Serializable {

	private static final long serialVersionUID = 2986731176668311216L;
	
	private Comparable<?> id;
	private String title;
	
	public NavItem(Comparable<?> id, String title) {
		this.id = id;
		this.title = title;
	}
	
	/**
	 * Unchecked cast: the caller chooses T, so a mismatched type fails only where the result is
	 * used.
	 */
	public <T extends Comparable<?>> T getId() {
		return (T) this.id;
	}
	
	public String getTitle() {
		return this.title;
	}

	@Override
	public String toString() {
		return "NavItem [id=" + id + ", title=" + title + "]";
	}
	
}
