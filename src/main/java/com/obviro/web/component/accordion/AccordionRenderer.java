/*
 * Renders and decodes Accordion components on the ICEfaces DOM renderer. encodeBegin writes one
 * header per item, with an onclick that calls Dorado.accordion.clickIcon with the component's
 * client id and the item id. It also writes a hidden input named by the client id, whose onchange
 * submits the form partially. decode turns that input's value into an AccordionClickEvent, which
 * Accordion.broadcast later hands to the action listener.
 */
package com.obviro.web.component.accordion;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class AccordionRenderer extends DomBasicRenderer{

	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {		
		String clientId = component.getClientId(context);
		DOMContext domContext = DOMContext.attachDOMContext(context, component);
		// Markup is written only while the DOM context is uninitialized, so later renders skip it
		// but still register the script call at the end.
		if (!domContext.isInitialized()){
			Accordion accordion = (Accordion)component;
			ResponseWriter writer = context.getResponseWriter();
			writer.startElement("div", component);
			writer.writeAttribute("id", "accordion",null);					
			for(int i=0; i<accordion.getItems().size(); i++) {
				writer.startElement("h1",component);
				writer.writeAttribute("onclick", "Dorado.accordion.clickIcon('"+clientId+"', '"+accordion.getItems().get(i).getId()+"');", null);
				writer.writeAttribute("class", "accordionHeader", null);
				if(accordion.getTitleColor() != null){
					writer.writeAttribute("style", "background-color: "+accordion.getTitleColor(), null);
				}
				if(accordion.getItems().get(i).getTitleColor()!=null){
					writer.writeAttribute("style", "background-color: " + accordion.getItems().get(i).getTitleColor(), "");
				}
				writer.startElement("a", component);
				writer.writeAttribute("href", "#", null);
				writer.startElement("span", component);
				writer.writeText(accordion.getItems().get(i).getTitle(),null);
				writer.writeAttribute("style", "15px", null);
				writer.endElement("span");
				// Only DEFAULT mode adds the description inside the header link.
				if(accordion.getMode() == Accordion.Mode.DEFAULT){
					writer.startElement("div", component);		//开始描述				
					writer.writeText(accordion.getItems().get(i).getDescription(), null);
					writer.writeAttribute("style", "font-size:11px;font-weight:normal;", null);
					writer.endElement("div");	//描述结束	
				}
				writer.endElement("a");//end a
				writer.endElement("h1");	//h1结束
				// Picks the item body. DEFAULT with an icon gives the clickable image;
				// SIMPLE_DESCRIPTION_AS_CONTENTS gives the clickable description. Every other
				// case, such as DEFAULT with a null icon, falls to the empty div.
				if(accordion.getMode() == Accordion.Mode.DEFAULT && accordion.getItems().get(i).getIcon() != null){
					//如果是默认模式，并且icon不为空，则显示图片
					writer.startElement("div", component);
					writer.writeAttribute("style", "height:125px;", null);
					writer.startElement("p", component);
					writer.startElement("center", component);
					writer.startElement("img", component);
					writer.writeAttribute("src", accordion.getItems().get(i).getIcon(), null);
					writer.writeAttribute("onclick", "Dorado.accordion.clickIcon('"+clientId+"', '"+accordion.getItems().get(i).getId()+"');", null);
					writer.writeAttribute("style", "cursor:pointer;", null);
					writer.endElement("img");
					writer.endElement("center");
					writer.endElement("p");
					writer.endElement("div");
				} else if(accordion.getMode() == Accordion.Mode.SIMPLE_DESCRIPTION_AS_CONTENTS){
					writer.startElement("div", component);
					writer.writeAttribute("style", "cursor:pointer; height:50px;", null);
					writer.writeAttribute("onclick", "Dorado.accordion.clickIcon('"+clientId+"', '"+accordion.getItems().get(i).getId()+"');", null);
					writer.startElement("p", component);
					writer.writeText(accordion.getItems().get(i).getDescription(), null);
					writer.endElement("p");
					writer.endElement("div");
				} else {
					writer.startElement("div", component);
					writer.endElement("div");
				}
			}
			writer.endElement("div");
			// The hidden input's id and name are both the client id, so its submitted value
			// arrives under the key that decode looks for.
			writer.startElement("input", component);
			writer.writeAttribute("id", clientId, null);
			writer.writeAttribute("name", clientId, null);
			writer.writeAttribute("style", "display:none;", null);
			writer.writeAttribute("onchange", "iceSubmitPartial(form, this, event);", null);
			writer.endElement("input");
		}
		// Runs on every encode, including those where the markup was skipped.
		JavascriptContext.addJavascriptCall(context, "Dorado.accordion();");
	}
	
	@Override
	public void decode(FacesContext context,UIComponent component) {
        super.decode( context, component );
        Accordion accordion = (Accordion)component;
        String clientId = accordion.getClientId(context);
        Map<?, ?> reqMap = context.getExternalContext().getRequestParameterMap();
        // Any parameter under the client id queues an event, even an empty one, which yields an
        // event whose id is the empty string.
        if(reqMap.containsKey(clientId)){
        	 component.queueEvent(new AccordionClickEvent(component, reqMap.get(clientId).toString()));
        }
	}

}
