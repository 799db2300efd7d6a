package com.obviro.web.component.bars.items;

import com.obviro.web.component.bars.BarGroup;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * A bar group showing a heading with an optional icon and tooltip. Each locally set value wins over its
 * value expression ("value", "title", "image").
 */
public class TitleGroup extends BarGroup {

	private String value;
	private String title;
	private String image;

	public TitleGroup() {
		super(Type.TITLE);
	}

	public String getValue() {
		// Setting null falls back to the expression again; a non-String result fails the cast.
		return value != null ? value : (String) getVE(VALUE);
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTitle() {
		return title != null ? title : (String) getVE(TITLE);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image != null ? image : (String) getVE(IMAGE);
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Null when no expression is bound under that name.
	 */
	private Object getVE(String name) {
		ValueExpression ve = getValueExpression(name);
		return ve != null ? ve.getValue(getFacesContext().getELContext()) : null;
	}

	@Override
	public Object saveState(FacesContext context) {
		// Slots must match restoreState: 0 superclass, 1 value, 2 title, 3 image.
		Object[] values = new Object[4];
		values[0] = super.saveState(context);
		values[1] = value;
		values[2] = title;
		values[3] = image;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		value = (String) values[1];
		title = (String) values[2];
		image = (String) values[3];
	}
}
