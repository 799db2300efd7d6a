/*
 * Builds an HtmlRadio that points at another component through forId and carries a position index.
 * Both values sit in fields until build, where they are copied onto a fresh radio before the
 * shared attributes are applied.
 */
package com.obviro.web.component.builders.core.bb;

import com.obviro.web.component.builders.base.BasicComponentTypes;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.ifw.html.HtmlRadio;

import javax.faces.component.UIComponent;

public class RadioBasicBuilder extends BasicBuilder {

	String forId;
	/**
	 * This defaults to 0 when index is never called; forId stays null in the same case.
	 */
	int index;

	public RadioBasicBuilder(BasicComponentTypes componentType) {
		super(componentType);
	}

	public RadioBasicBuilder index(int index) {
		this.index = index;
		return this;
	}

	public RadioBasicBuilder forId(String forId) {
		this.forId = forId;
		return this;
	}

	@Override
	public <T extends UIComponent> T build() {
		HtmlRadio radio = new HtmlRadio();
		radio.setFor(forId);
		radio.setIndex(index);

		this.buildCommon(radio);
		return (T) radio;
	}

}
