/*
 * Renders a Faces command button as a <button> element holding an icon span and a label span,
 * styled with fixed CSS class strings. encodeBegin creates or reuses the root element and hands
 * the layout to renderButtonImage, which subclasses call with extra arguments for an image
 * resource, a borderless look and drop-down styling. When toggleStateOnSubmit is set, the button's
 * onclick carries a state counter, and decode raises that counter when the captured event names
 * this button.
 */
package com.obviro.web.component.input.renderkit;

import com.obviro.web.component.ifw.html.HtmlCommandButton;
import com.obviro.web.component.ifw.html.renderkit.HtmlCommandButtonRenderer;
import com.obviro.web.component.input.ButtonImage;
import com.icesoft.faces.component.AttributeConstants;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.HTML;
import com.icesoft.faces.renderkit.dom_html_basic.PassThruAttributeRenderer;

import java.io.IOException;
import java.util.Map;

import javax.faces.application.ViewHandler;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * <p/>
 * ButtonImageRenderer renders a &lt;button&gt; element with an icon span and
 * a label span.
 */

public class ButtonImageRenderer extends HtmlCommandButtonRenderer {

	/**
	 * Root class strings; the variant depends on whether a label or icon image exists and whether
	 * the border is hidden.
	 */
	protected static final String ICON_ONLY = "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only";
	protected static final String ICON_LABEL = "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-label";
	protected static final String ICON_NOBORDER = "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-buttonitem-icon-label ui-buttonitem-noborder";
	protected static final String TITLE_HIDE = " aui-helper-hidden";
    public static final String SPAN_ICON = "aui-buttonitem-icon aui-icon ";
    public static final String SPAN_LABEL = "ui-buttonitem-label synergy-bold";
    public static final String SPAN_LABEL_NORM = "aui-buttonitem-label synergy-bold";

    /**
     * Names of pass-through attributes copied from the component onto the rendered element after
     * layout.
     */
    protected static final String[] passThruAttributes =
            AttributeConstants.getAttributes(0);


	@Override
	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent)
			throws IOException
	{
        validateParameters(facesContext, uiComponent, UICommand.class);
        ButtonImage bi = (ButtonImage) uiComponent;
        DOMContext domContext =
                DOMContext.attachDOMContext(facesContext, uiComponent);
        Element root;


        String clientId = uiComponent.getClientId(facesContext);
        // The button element and its name are created only when this DOM context is new; otherwise
        // the stored root is reused.
        if (!domContext.isInitialized()) {
            root = domContext.createElement(HTML.BUTTON_ELEM);
            domContext.setRootNode(root);
            root.setAttribute(HTML.NAME_ATTR,clientId);
        }
        root = (Element) domContext.getRootNode();
        setRootElementId(facesContext, root, uiComponent);

        // Without an image type nothing inside the button is rendered, not even the label.
        if ( bi.getImageType() != null)
        {
        	this.renderButtonImage(domContext, facesContext, root, bi, bi.getImageType().getIconClass());
        }
		renderOnClick(uiComponent, root);

        domContext.stepOver();
	}

	/**
	 *
	 * @param domContext
	 * @param facesContext
	 * @param root
	 * @param button
	 * @param imageClass
	 */
	protected void renderButtonImage(DOMContext domContext, FacesContext facesContext, Element root, HtmlCommandButton button, String imageClass)
	{
		// Short form: no image resource, border shown, no drop-down label styling.
		renderButtonImage(domContext,facesContext,root,button,imageClass, null, false, false);
	}

    /**
     * Render the button widget
     * @param domContext
     * @param facesContext
     * @param root
     * @param button
     * @param imageClass
     * @param icon - image resource shown in place of the label when there is no label
     */
    protected void renderButtonImage(DOMContext domContext, FacesContext facesContext, Element root, HtmlCommandButton button, String imageClass, String icon, boolean hideIconBorder, boolean isDrop)
    {
    	// The component's type attribute is set to button, while a non-toggling button gets type
    	// submit directly on the root element.
    	button.getAttributes().put(HTML.TYPE_ATTR, "button");

        if (button.isToggleStateOnSubmit()) {
            // The current state counter is embedded in the client script on each render and pairs
            // with decode, which increments it.
            button.setOnclick("Dorado.toggleButtonState(this,'"+button.getStateCounter()+"');");
        }
        else {
            root.setAttribute(HTML.TYPE_ATTR, "submit");
        }

		// render the button value, if any
		String label=null;
		Object componentValue = ((UICommand) button).getValue();
		// A null or empty value means no label: e.g. value "" leaves label null and sets no value
		// attribute.
		if (componentValue != null && !componentValue.toString().isEmpty()) {
			label = componentValue.toString();
		    root.setAttribute(HTML.VALUE_ATTR, label);
		}

		//build styles
		String rootClass = "";
		// No label and no icon gives the icon-only class; otherwise hideIconBorder picks the
		// no-border variant over the icon-and-label one.
		if (label == null && icon == null)
		{
			rootClass = ICON_ONLY;
		}
		else
		{
			if (hideIconBorder)
			{
				rootClass = ICON_NOBORDER;
			}
			else
			{
				rootClass = ICON_LABEL;
			}
		}

		// disable button
		if ( button.isDisabled())
		{
			rootClass += " btnImg-dis";
		}
		root.setAttribute(HTML.CLASS_ATTR, rootClass);


		//add the span
		Element span = domContext.createElement(HTML.SPAN_ELEM);
		// The first span always carries the icon class, e.g. the drop-down icon class when called
		// for a DropButton.
		span.setAttribute(HTML.CLASS_ATTR,SPAN_ICON+imageClass);
		root.appendChild(span);


		Element span2 = domContext.createElement(HTML.SPAN_ELEM);
		// Without a label the second span is either hidden or, with an icon resource, holds an img
		// whose URL the view handler resolves; root padding is cleared so the image fills the
		// button.
		if (label == null)
		{
			if (icon == null)
			{
				span2.setAttribute(HTML.CLASS_ATTR,SPAN_LABEL_NORM+TITLE_HIDE);
			}
			else
			{
				root.setAttribute("style", "padding: 0px;");
				span2.setAttribute("class", "ui-buttonitem-icondrop");
				span.setAttribute("style", "vertical-align: baseline;");
				Element element = domContext.createElement("img");
				FacesContext context = FacesContext.getCurrentInstance();
				ViewHandler handler = context.getApplication().getViewHandler();
		        String url = handler.getResourceURL(facesContext, icon);
		        element.setAttribute("src", url);
		        span2.appendChild(element);
			}

		}
		else
		{
			// Drop-down buttons use SPAN_LABEL and others SPAN_LABEL_NORM; a drop-down with a text
			// label and no image also gets fixed padding.
			span2.setAttribute(HTML.CLASS_ATTR,isDrop?SPAN_LABEL:SPAN_LABEL_NORM);
			span2.appendChild(domContext.createTextNode(label));

			if (icon == null && isDrop)
			{
				root.setAttribute("style", "padding:3px 5px 2px 4px;");
			}
		}
		root.appendChild(span2);


		// Effects and pass-through attributes are applied after both spans exist.
		JavascriptContext.fireEffect(button, facesContext);
        PassThruAttributeRenderer.renderHtmlAttributes(facesContext,
                button,
                passThruAttributes);
        PassThruAttributeRenderer.renderBooleanAttributes(facesContext,
                button,
                root,
                PassThruAttributeRenderer.EMPTY_STRING_ARRAY);
    }

	@Override
	public void decode(FacesContext facesContext, UIComponent uiComponent) {
	    super.decode(facesContext, uiComponent);

	    HtmlCommandButton button = (HtmlCommandButton)uiComponent;

	    // Only a toggling button tracks state; the counter rises only when the request's
	    // captured-event parameter equals this button's client id.
	    if (button.isToggleStateOnSubmit()) {
	    	Map<String, String> reqMap = facesContext.getExternalContext().getRequestParameterMap();
	        String target = reqMap.get("ice.event.captured");
	        if (target != null && target.equals(uiComponent.getClientId(facesContext))) {
	            button.incrementStateCounter();
	        }
	    }
	}

	 @Override
	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException
	{
		super.encodeEnd(facesContext, uiComponent);
	}
}
