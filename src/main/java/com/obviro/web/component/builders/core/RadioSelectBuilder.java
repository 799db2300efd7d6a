/*
 * Builds an HtmlSelectOneRadio from an id, style, an optional layout and the select items gathered
 * by the base select builder, and reports itself as a RADIO input.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractSelectBuilder;
import com.obviro.web.component.domain.RadioLayout;
import com.obviro.web.component.ifw.html.HtmlSelectOneRadio;
import com.obviro.web.component.layout.forms.InputType;

import javax.faces.component.UIComponent;

public class RadioSelectBuilder extends AbstractSelectBuilder<RadioSelectBuilder>{
	RadioLayout layout;
	
	public RadioSelectBuilder(String id){
		this.id=id;
	}
	
	public RadioSelectBuilder layout(RadioLayout layout){
		this.layout=layout;
		return this;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends UIComponent> T build(){
		HtmlSelectOneRadio radio=create(new HtmlSelectOneRadio());
		
		radio.setId(id);
		radio.setStyle(getStyle());
		// nvSelOneRB is always present and comes after any custom class, so "wide" becomes "wide
		// nvSelOneRB".
		radio.setStyleClass(styleClass!=null? styleClass+ " nvSelOneRB": "nvSelOneRB");
		passthru(radio);
		setValueExpressions(radio);
		if(layout!=null)
			radio.setLayout(layout.value());
		
		// Children are replaced by the built items on every build, without a containsItems check.
		radio.getChildren().clear();
		radio.getChildren().add(buildItems());
		return (T) radio;
	}

	@Override
	public InputType getInputType() {
		return InputType.RADIO;
	}
}
