/*
 * Renders a drop-down button: a wrapper div holding a toggle <button> and, while the component is
 * marked displayed, a menu div with one list item per child command link. A click writes two
 * hidden form fields, one with the button id and one with the word toggle, submits the form
 * partially and registers a client close listener. On the next request decode reads the toggle
 * field and flips the displayed flag, so each click opens or closes the menu when it is rendered
 * again. Children are rendered inside encodeBegin rather than by the framework.
 */
package com.obviro.web.component.input.renderkit;

import com.obviro.web.component.ifw.html.HtmlCommandLink;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.input.DropButton;
import com.icesoft.faces.component.ext.renderkit.FormRenderer;
import com.icesoft.faces.component.util.CustomComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.HTML;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.faces.component.NamingContainer;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class DropButtonRenderer
	extends ButtonImageRenderer
{
	/**
	 * Suffixes added to the client id: _dbm for the menu div, _db for the toggle button, :_iddbcl
	 * for the hidden link field.
	 */
	private static final String TOGGLE_MENU = "_dbm";
	private static final String TOGGLE_BUTTON = "_db";
	private static final String COMMAND_LINK = ":_iddbcl";

	private static final String HIDDEN_FIELD_NAME = "dbcl";

	private static final String LI_ACTIVE = "ui-widget ui-widget-menu-item ui-corner-all";
	private static final String LI_DISABLED = "ui-widget ui-widget-menu-item ui-state-disabled ui-corner-all";
	private static final String DIV_INLINE = "ui-button-div";
	private static final String DIV_ITEM_DROP_STYLE = "z-index:1000; position:absolute; display:block; margin:-2px 0px 0px 2px;";
	private static final String DIV_ITEM_DROP_LEFT_STYLE = "z-index:1000; position:absolute; display:block; margin:-2px 0px 0px 2px;right:0px;";
	private static final String DROP_BUTTON_CLASS = "ui-widget ui-widget-content ui-widget-menu ui-corner-all ui-helper-clearfix ui-dropdisplay";

	@Override
	public void decode(FacesContext facesContext, UIComponent uiComponent)
	{
		validateParameters(facesContext, uiComponent, null);

		Map<String, String> reqMap = facesContext.getExternalContext().getRequestParameterMap();
		String name = getHiddenFieldName(facesContext, uiComponent);
		// Only the exact value toggle flips the flag; any other value or a missing field leaves
		// the displayed state unchanged.
		if (reqMap.containsKey(name))
		{
			String value = reqMap.get(name);
			if (value != null && "toggle".equals(value))
			{
				DropButton button = (DropButton) uiComponent;
				button.setDisplayed(!button.isDisplayed());
			}
			}
	}

	/**
	 * All output comes from encodeBegin, so the inherited end-of-render output is suppressed.
	 */
	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException
	{
		//No encoding
	}

	@Override
	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent)
			throws IOException
	{

		validateParameters(facesContext, uiComponent, UICommand.class);
        DropButton button = (DropButton) uiComponent;
        DOMContext domContext = DOMContext.attachDOMContext(facesContext,uiComponent);
        // The enclosing form's client id is written into the onclick script several times, so the
        // button must sit inside a form.
        UIComponent parentForm = findForm(button);
        Element root;
        String clientId = uiComponent.getClientId(facesContext);
        if (!domContext.isInitialized()) {
            root = domContext.createElement(HTML.DIV_ELEM);
            domContext.setRootNode(root);
        }
        root = (Element) domContext.getRootNode();
        setRootElementId(facesContext, root, uiComponent);

        //containing div
        root.setAttribute(HTML.CLASS_ATTR, DIV_INLINE);

        //store hiddens
        FormRenderer.addHiddenField(facesContext,getHiddenFieldName(facesContext, uiComponent));
		// Both hidden fields are registered with the form so the onclick script has fields to fill
		// and decode has a parameter to read.
		FormRenderer.addHiddenField(facesContext,getLinkId(facesContext, uiComponent));

        //add primary button
		Element broot = domContext.createElement(HTML.BUTTON_ELEM);
		broot.setAttribute(HTML.NAME_ATTR,clientId+TOGGLE_BUTTON);
		broot.setAttribute(HTML.ID_ATTR,clientId+TOGGLE_BUTTON);
		if (button.getTitle() != null)
		{
			broot.setAttribute(HTML.TITLE_ATTR, button.getTitle());
		}
		// A width of -1 or less leaves the button unstyled; e.g. width 120 yields width:120px with
		// left-aligned text.
		if ( button.getWidth() > -1)
		{
			broot.setAttribute(HTML.STYLE_ATTR, String.format("width:%dpx; text-align:left;margin-left:0px;",button.getWidth()));
		}
		root.appendChild(broot);
		// Reuses the parent layout with the drop-down icon class, the optional image resource, the
		// border flag and drop styling turned on.
		renderButtonImage(domContext, facesContext, broot, button, ButtonImageType.DROP_DOWN.getIconClass(), button.getImage(), button.isBorderHidden(), true);
		// Any title is removed from the wrapper div, leaving it only on the inner button.
		root.removeAttribute(HTML.TITLE_ATTR);

		// For client id db1 in form f, the script sets f[db1:_iddbcl] to db1_db and
		// f[db1:j_iddbcl] to toggle, submits partially, registers the close listener and returns
		// false to stop the default submit.
		String onClick =
			new StringBuilder()
					//set refresh value
					.append("document.forms['")
					.append(parentForm.getClientId(facesContext))
					.append("']['")
					.append(getLinkId(facesContext, uiComponent))
					.append("'].value='")
					.append(clientId)
					.append(TOGGLE_BUTTON)
					.append("';")
					//set hidden toggle value
					.append("document.forms['")
					.append(parentForm.getClientId(facesContext))
					.append("']['")
					.append(getHiddenFieldName(facesContext, uiComponent))
					.append("'].value='toggle';")
					//submit
					.append("iceSubmitPartial( document.forms['")
					.append(parentForm.getClientId(facesContext))
					.append("'], this,event);")
					//add close listener for body
					.append("Dorado.DropButton.addCloseListener('")
					.append(clientId)
					.append("','")
					.append(parentForm.getClientId(facesContext))
					.append("','")
					.append(getLinkId(facesContext, uiComponent))
					.append("','")
					.append(getHiddenFieldName(facesContext, uiComponent))
					.append("');")
					.append("return false;")
					.toString();

		broot.setAttribute("onclick",onClick);

		//if menu not displayed
		if (!button.isDisplayed())
		{
			domContext.stepOver();
			return;
		}

		//build drop down menu
		Element menuDiv = domContext.createElement(HTML.DIV_ELEM);
		// floatItemsLeft adds right:0px, anchoring the menu to the right edge of the wrapper.
		menuDiv.setAttribute(HTML.STYLE_ATTR,button.isFloatItemsLeft()?DIV_ITEM_DROP_LEFT_STYLE:DIV_ITEM_DROP_STYLE);
		menuDiv.setAttribute(HTML.CLASS_ATTR,DROP_BUTTON_CLASS);
		menuDiv.setAttribute("aria-activedescendant","ui-active-menuitem");
		menuDiv.setAttribute("role","menu");
		menuDiv.setAttribute(HTML.ID_ATTR,clientId+TOGGLE_MENU);
		root.appendChild(menuDiv);

		//create inner
		Element contDiv = domContext.createElement(HTML.DIV_ELEM);
		contDiv.setAttribute(HTML.ID_ATTR,clientId+"_cont");

		menuDiv.appendChild(contDiv);
		Element ul = domContext.createElement(HTML.UL_ELEM);
		ul.setAttribute(HTML.STYLE_ATTR,"display:block;margin:"+0+"px;");
		ul.setAttribute(HTML.CLASS_ATTR,"ui-widget-menu-list ui-helper-reset");
		ul.setAttribute(HTML.ID_ATTR,button.getClientId(facesContext)+":"+"cdpm");

		contDiv.appendChild(ul);

		if (button.getChildCount() > 0)
		{
			//add menuitems
			Iterator<UIComponent> it = button.getChildren().iterator();
			// Item ids count from 1, e.g. db1:mi_1, db1:mi_2.
			int index=1;
			while ( it.hasNext())
			{
				UIComponent c = it.next();
				Element li = domContext.createElement(HTML.LI_ELEM);
				li.setAttribute("role","menuitem");
				li.setAttribute(HTML.ID_ATTR, clientId+":mi_"+index);

				// Each child is cast to HtmlCommandLink; its disabled flag selects the disabled or
				// active item class.
				if (((HtmlCommandLink)c).isDisabled())
				{
					li.setAttribute(HTML.CLASS_ATTR,LI_DISABLED);
				}
				else
				{
					li.setAttribute(HTML.CLASS_ATTR,LI_ACTIVE);
				}

				ul.appendChild(li);
				// Moving the cursor parent into the li makes the child link render inside that
				// list item.
				domContext.setCursorParent(li);

				//render the link item
				CustomComponentUtils.renderChild(facesContext, c);
				index++;
			}
		}

		domContext.stepOver();
	}

	/**
	 * Empty because encodeBegin already rendered the children; getRendersChildren returning true
	 * keeps the framework from rendering them again.
	 */
	@Override
	public void encodeChildren(FacesContext facesContext, UIComponent uiComponent)
	{
		/* dont call encodeChildren here, children are manually encoded in encodeBegin*/
	}

	@Override
	public boolean getRendersChildren()
	{
		return true;
	}

	private String getLinkId(FacesContext facesContext, UIComponent uiComponent) {
        String name;
        String clientId = uiComponent.getClientId(facesContext);
        name = clientId + COMMAND_LINK;
		return name;
	}

    /**
     * Joins the client id, the ':' naming separator and j_iddbcl, e.g. db1:j_iddbcl.
     */
    protected static String getHiddenFieldName(FacesContext facesContext, UIComponent uiComponent) {
        String name;
        String parentClientId = uiComponent.getClientId(facesContext);
        name = parentClientId + NamingContainer.SEPARATOR_CHAR +
                "j_id" + HIDDEN_FIELD_NAME;
        return name;
    }
}
