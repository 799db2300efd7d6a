package com.obviro.web.component.accordion;

import com.obviro.web.component.style.WebColor;

import java.io.Serializable;

/**
 * One entry of an Accordion: id, title, description, icon and an optional title colour. Two items are
 * equal when their ids are, so resolve(id) finds an item in a list.
 */
public class AccordionItem implements Serializable {

	private static final long serialVersionUID = -2318406359447305917L;

	private String id;
	private String title;
	private String description;
	private String icon;
	private String titleColor;

	public AccordionItem() {
	}

	/**
	 * An item carrying only the id, to look up the item with that id.
	 */
	public static AccordionItem resolve(String id) {
		AccordionItem item = new AccordionItem();
		item.id = id;
		return item;
	}

	public AccordionItem set(String id, String description, String icon, String title) {
		// Arguments come as id, description, icon, title: the title is last.
		this.id = id;
		this.description = description;
		this.icon = icon;
		this.title = title;
		return this;
	}

	public AccordionItem setColor(WebColor color) {
		// A null colour clears the title colour.
		this.titleColor = color != null ? color.toHTML() : null;
		return this;
	}

	public String getId() {
		return id;
	}


	public String getTitle() {
		return title;
	}


	public String getDescription() {
		return description;
	}


	public String getIcon() {
		return icon;
	}


	public String getTitleColor() {
		return titleColor;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AccordionItem))
			return false;
		AccordionItem other = (AccordionItem) obj;
		// Only the id counts, so an item made by resolve(id) equals the full item.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// Uses the id alone, so hashCode agrees with equals.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return "AccordionItem [id=" + id + ", title=" + title + "]";
	}
}
