package com.obviro.web.component.toolkit;

import com.obviro.web.component.util.ContextUtil;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.model.SelectItem;

/** This class is a renderer for IconChooser, presents a user interface widget 
 * for choosing an icon.
 * <p>
 * The widget consists of a button showing the current icon which opens a table
 * of icons on click. If an icon is selected from the table, it is shown on the
 * button and its value is set as the value of the input component.
 * <p>
 * If no icon matches the component's value, a blank image is shown.
 **/
public class IconChooserRenderer extends DomBasicRenderer {	
	
	final static String COMP_ID ="icid";
	
	public void encodeBegin(FacesContext context, UIComponent component)
        throws IOException {
		String clientId = component.getClientId(context);
		DOMContext domContext = DOMContext.attachDOMContext(context, component);
		// All markup is written only when the DOM context is not yet initialized.
		if (!domContext.isInitialized()) {
		
		IconChooser chooser = (IconChooser)component;
		ResponseWriter writer = context.getResponseWriter();
		
		writer.startElement("div",component);
		writer.writeAttribute("id", clientId+"_wrapper", null);
		if (chooser.getStyleClass() != null)
			writer.writeAttribute("class", chooser.getStyleClass(), null);
		if (chooser.getStyle() != null)
			writer.writeAttribute("style", chooser.getStyle(), null);
		
		String tarBoxId = clientId + "_tarBox"; 
		
		writer.startElement("div",component);

		writer.writeAttribute("class", "aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only", null);
		writer.writeAttribute("style", "width:32px;", null);
		
		final String value = (String)chooser.getValue();
		writer.writeAttribute("id", tarBoxId, null);
		if (!chooser.isDisabled()) {
		writer.writeAttribute("onclick", "Dorado.showColorBox('" + clientId + "');", null);
		}
		
		writer.startElement("img", component);
		writer.writeAttribute("src", fixURL(chooser.getURLForValue(value)), null);
		writer.writeAttribute("style", 
				"width:16px; height:16px; display:inline-block;", null);
		writer.endElement("img");
		
		if (!chooser.isDisabled()) {
			writer.startElement("span", component);
			writer.writeAttribute("class", "aui-buttonitem-icon aui-icon aui-icon-carat-1-b", null);
			writer.endElement("span");
		}
		writer.endElement("div");
			
		// When disabled, neither the icon table nor the hidden input is written, so decode finds
		// no parameter and leaves the value untouched.
		if (!chooser.isDisabled()) {
			writer.startElement("div",component);
			writer.writeAttribute("class", "colorswatch-root", null);

			writer.writeAttribute("style", "width:100px;", null);
			
			writer.writeAttribute("id", clientId, null);
			
			//hidden field and value holder
			String compId = clientId+COMP_ID;
			// Assumes getIcons is non-null here; an icon with an empty label is rendered as a
			// "none" box.
			List<SelectItem> icons = chooser.getIcons();
			for(int i=0;i<icons.size();i++){
				SelectItem icon = icons.get(i);
				writer.startElement("div",component);
				writer.writeAttribute("id", clientId+"_icon_"+i, null);
			
				if (icon.getLabel() != null && icon.getLabel().length() > 0) { 
					writer.writeAttribute("class", "iconchooser-box", null);
					writer.writeAttribute("alt", icon.getValue()+"", null);
					writer.writeAttribute("style", String.format("background: transparent url('%s') no-repeat 0 0;", fixURL(icon.getLabel())), null);
				} else {
					writer.writeAttribute("alt", "-None-", null);
					writer.writeAttribute("class", "iconchooser-empty", null);
				}
			
				// Clicking an icon passes its value to the script, which fills the hidden input;
				// that input's change event then submits the form partially.
				writer.writeAttribute("onclick", "Dorado.getColorValue('"+icon.getValue()+"','"+compId+"','"+clientId+"','"+tarBoxId+"');",null);
	  		    writer.endElement("div");
			}
		
			writer.endElement("div");
			
			writer.startElement("input",component);
			writer.writeAttribute("id", compId, null);
			writer.writeAttribute("name", compId, null);
			writer.writeAttribute("value", chooser.getValue(), null);
			writer.writeAttribute("style", "display:none;", null);
			writer.writeAttribute("onchange", "iceSubmitPartial(form, this, event);", null);
			writer.endElement("input");
		}
		
		writer.endElement("div");
		}
	}

	@Override
	public void decode(FacesContext context, UIComponent component) {
		IconChooser chooser = (IconChooser) component;
		String compId = chooser.getClientId(context)+COMP_ID;
		Map<?, ?> reqMap = context.getExternalContext().getRequestParameterMap();
		// Only a present parameter sets the submitted value, so an absent field keeps the current
		// value.
		if(reqMap.containsKey(compId)) {
			chooser.setSubmittedValue(reqMap.get(compId));
		}
	}

	private String fixURL(String url) {
		// URLs containing "http" are used as they are, others are resolved
		// against the portlet resource path.
		if (url.indexOf("http") > -1) {
			return url;
		}
		return ContextUtil.getPortletResourcePath(url);
	}

}
