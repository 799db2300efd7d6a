package com.obviro.web.component.layout.forms.renderkit;

import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.ifw.seteventphase.SetEventPhase;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputGroup;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.ComponentUtils;
import com.icesoft.faces.component.util.CustomComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * Renders one input as a span with a content span that holds a label, the input, a required icon
 * and an optional hint.
 */
public class InputGroupRenderer extends DomBasicRenderer implements FormDefs {
	
	public InputGroupRenderer() {
	}

	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException {
		DOMContext domContext = DOMContext.attachDOMContext(context, component);
		if (!domContext.isInitialized()) {
			Element e = domContext.createRootElement("span");
			domContext.setRootNode(e);
			setRootElementId(context, e, component);
		}
		Element root = (Element)domContext.getRootNode();
		root.setAttribute("class", CLASS_FIELD);
	}

	@Override
	public void encodeChildren(FacesContext context, UIComponent component)
			throws IOException {
		InputGroup inputGroup = (InputGroup)component;
		DOMContext domContext = DOMContext.getDOMContext(context, component);
		Element root = (Element)domContext.getRootNode();
		if (inputGroup.getChildCount() < 1) {
			domContext.stepOver();
			return;
		}
		UIInput input = null;
		SetEventPhase seph = null;
		// The first child is either the input itself or a SetEventPhase whose first child is the
		// input; any other type fails on the cast.
		if (inputGroup.getChildren().get(0) instanceof UIInput) {
			input = (UIInput) inputGroup.getChildren().get(0);
		} else {
			seph = (SetEventPhase) inputGroup.getChildren().get(0);
			input = (UIInput) seph.getChildren().get(0);
		}
		// If the group or its input is hidden, nothing is rendered beyond the empty root span.
		if (!inputGroup.isRendered() || !input.isRendered()) {
			domContext.stepOver();
			return;
		}
		
		String mfs = inputGroup.getMessageForToolTip();
		// When the column hides hints and no tooltip text is set, the hint text is shown as the
		// tooltip instead.
		if (mfs == null && inputGroup.getParentColumn().isHideHints()) {
			mfs = inputGroup.getMessageForHint();
		}
		
		// Text that is only whitespace does not get a tooltip; the style class is set in both
		// branches.
		if (mfs != null && mfs.trim().length() > 0) {
			BuilderUtil.wrapToolTip(input, mfs);
			input.getAttributes().put("styleClass", inputGroup.getInputType().getStyleClass());
		}else{
			input.getAttributes().put("styleClass", inputGroup.getInputType().getStyleClass());
		}

		Element spanContent = domContext.createElement("span");
		spanContent.setAttribute("id", ComponentUtils.getClientId(context, inputGroup, "content"));
		root.appendChild(spanContent);
		
		// create label
		this.createLabel(context, domContext, spanContent, inputGroup, input);
		
		// set dom cursor and render input
		domContext.setCursorParent(spanContent);
		// When there is a wrapper, the whole SetEventPhase subtree is encoded so the wrapper's
		// markup stays around the input.
		if (seph != null) {
			this.encodeParentAndChildren(context, seph);
		} else {
			CustomComponentUtils.renderChild(context, input);
		}
		
		// create required icon if required
		this.createRequired(context, domContext, spanContent, input, inputGroup);
		// create field hint unless the column hides hints
		if (!inputGroup.getParentColumn().isHideHints()) {
			String contentClass = CLASS_FIELD_CONTENT;
			if (inputGroup.isMultiRow()) {
				if (inputGroup.getInputType() == InputType.LIST) {
					// Multi-row groups use the "-2" suffix, e.g. "aui-field-content
					// aui-field-content-2 clearfix"; list inputs also get aui-field-list.
					contentClass += "-2" + " " + "aui-field-list clearfix";
				} else {
					contentClass += "-2" + " " + "clearfix";
				}
			} else {
				contentClass += "-1";
			}
			spanContent.setAttribute("class", contentClass);
			this.createFieldHint(context, domContext, spanContent, inputGroup, input);
		} else {
			String contentClass = CLASS_FIELD_CONTENT;
			if (inputGroup.isMultiRow()) {
				if (inputGroup.getInputType() == InputType.LIST) {
					contentClass += "-2" + " " + "aui-field-list clearfix";
				} else {
					contentClass += "-2" + " " + "slim-2 clearfix";
				}
			} else {
				// With hints hidden, the slim variants are added and no hint element is created.
				contentClass += "-1 slim-1";
			}
			spanContent.setAttribute("class", contentClass);
		}
		if (inputGroup.getChildCount() > 1) {
			// A second child, if there is one, is rendered after the content span and outside it.
			CustomComponentUtils.renderChild(context, inputGroup.getChildren().get(1));
		}
		domContext.stepOver();
	}

	/**
	 * @param context
	 * 		the {@code FacesContext} instance
	 * @param domContext
	 * 		the {@code DOMContext} instance
	 * @param parent
	 * 		the parent Element under which the Element is appended to
	 * @param inputGroup
	 * 		the {@code InputGroup} instance
	 * @param input
	 * 		the {@code UIInput} instance to be wrapped in the {@code InputGroup}
	 */
	private void createLabel(FacesContext context, DOMContext domContext,
			Element parent, InputGroup inputGroup, UIInput input) {
		if (inputGroup.getMessageForLabel() != null) {
			Element label = domContext.createElement("label");
			label.setAttribute("class", CLASS_FIELD_LABEL);
			label.setAttribute("id", ComponentUtils.getClientId(context, inputGroup, "lbl"));
			// The for attribute points at the input's own client id so clicking the label focuses
			// the input.
			label.setAttribute("for", input.getClientId(context));
			label.appendChild(domContext.createTextNode(inputGroup.getMessageForLabel()));
			parent.appendChild(label);
		}
	}
	
	/**
	 * @param context
	 * 		the {@code FacesContext} instance
	 * @param domContext
	 * 		the {@code DOMContext} instance
	 * @param parent
	 * 		the parent Element under which the Element is appended to
	 * @param input
	 * 		the {@code UIInput} instance to be wrapped in the {@code InputGroup}
	 * @param inputGroup
	 * 		the {@code InputGroup} instance
	 */
	private void createRequired(FacesContext context, DOMContext domContext,
			Element parent, UIInput input, InputGroup inputGroup) {
		// Any exception while building the icon is printed and otherwise ignored, so the field
		// still renders without it.
		try {
			if (input.isRequired()) {
				Element req = domContext.createElement("span");
				req.setAttribute("style", "float:none;");
				req.setAttribute("id", ComponentUtils.getClientId(context, input, "req"));
				Element span = domContext.createElement("img");
				span.setAttribute("title", inputGroup.getMessageForRequired());
				span.setAttribute("src", "/netview/images/formbuilder/required.png");
				req.appendChild(span);
				parent.appendChild(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param context  the {@code FacesContext} instance
	 * @param domContext  the {@code DOMContext} instance
	 * @param parent  the parent Element under which the Element is appended to
	 * @param inputGroup  the {@code InputGroup} instance
	 * @param input  the {@code UIInput} instance to be wrapped in the {@code InputGroup}
	 */
	private void createFieldHint(FacesContext context, DOMContext domContext,
			Element parent, InputGroup inputGroup, UIInput input) {
		if (inputGroup.getMessageForHint() != null) {
			Element span = domContext.createElement("span");
			span.setAttribute("id", ComponentUtils.getClientId(context, inputGroup, "fh"));
			span.setAttribute("class", CLASS_FIELD_HINT);
			String styleStr = null;
			if (inputGroup.getParentColumn().getColumnStyle() == ColumnStyle.TOP_ALIGNED_LABELS) {
				// In top-aligned layouts the hint shifts left by 2px after a required icon and
				// otherwise indents by 5px.
				int marginLeft = input.isRequired() ? -2 : 5;
				styleStr = String.format("float:none; margin-left:%dpx;", marginLeft);
				span.setAttribute("style", styleStr);
			} else if (inputGroup.getParentColumn().getColumnStyle() == ColumnStyle.TOP_ALIGNED_HINT_BOTTOM) {
				span.setAttribute("style", "float:left;");
			}
			parent.appendChild(span);
			Element hint = domContext.createElement("span");
			hint.appendChild(domContext.createTextNode(inputGroup.getMessageForHint()));
			span.appendChild(hint);
		}
	}

	@Override
	public boolean getRendersChildren() {
		return true;
	}

}
