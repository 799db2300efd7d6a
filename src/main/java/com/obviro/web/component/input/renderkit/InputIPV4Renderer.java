/*
 * Renders an IPv4 address input as four separate octet text cells, plus a fifth prefix-length cell
 * when the component is in CIDR mode, and joins the submitted cells back into one string on
 * decode. On render, the stored value is split on "." (after "/" is turned into "."), and each
 * part fills one transient text input that is briefly added as a child, encoded into its own
 * wrapper div, and then removed. A client-side listener is registered on every render with the
 * component's flags. Cell ids come from one helper, so the names written on render match the
 * request parameters read on decode.
 */
package com.obviro.web.component.input.renderkit;

import com.obviro.web.component.ifw.html.HtmlInputText;
import com.obviro.web.component.input.InputIPV4;
import com.obviro.web.component.util.ComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicInputRenderer;

import java.io.IOException;
import java.util.Formatter;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class InputIPV4Renderer extends DomBasicInputRenderer {
	private static final String CELL_PREFIX_ID = "IP";
	final static String CLS_IPDIV = "ipdiv ";

	/**
	 * The octet cells are written by createFields during encodeEnd, so the component's own
	 * children are never rendered through the normal child pass.
	 */
	@Override
	public boolean getRendersChildren() {
		return false;
	}

	@Override
	public void encodeChildren(FacesContext facesContext,
			UIComponent uiComponent) {
		// DO NOTHING
	}

	@Override
	public void decode(FacesContext facesContext, UIComponent component) {
		Map<?, ?> reqMap = facesContext.getExternalContext()
				.getRequestParameterMap();
		InputIPV4 ipv4 = (InputIPV4) component;
		// a request that doesn't carry the cells (the input was not on the page it was sent from)
		// submits nothing, as for any input whose parameter is absent
		if (!reqMap.containsKey(getIdForCell(facesContext, ipv4, 1, true))) {
			return;
		}
		int emptyCount = 0;
		Formatter f  = new Formatter();
		// four octet cells, plus one prefix-length cell in CIDR mode; the bound is one past the last cell number
		int maxFields = ipv4.isCidr() ? 6 : 5;
		for (int i = 1; i < maxFields; i++) {
			String tmpId = getIdForCell(facesContext, ipv4, i, true);
			String value = (String) reqMap.get(tmpId);
			if (value != null && value.length() > 0) {
				value = value.replace(".", "");
				f.format("%s%s", value, i == maxFields - 1 ? "" : maxFields == 6 && i==4 ? "/" : ".");
			} else {
				emptyCount++;
				// An empty cell is kept as "-1" so every position stays in place. Cells "192",
				// "168", "", "1" give "192.168.-1.1" with emptyCount 1.
				f.format("-1%s", i == maxFields - 1 ? "" : maxFields == 6 && i==4 ? "/" : ".");
			}
		}
		// The input counts as blank when every cell is empty, or when all four octets are empty
		// and the prefix still equals the default CIDR. The string check repeats the format built
		// above.
		if (emptyCount == maxFields - 1 || (emptyCount == 4 && f.toString().equals("-1.-1.-1.-1/" + ipv4.getDefaultCidr()))) {
			ipv4.setSubmittedValue("");
		} else {
			ipv4.resetValue();
			ipv4.setValue(f.toString());
			ipv4.setSubmittedValue(f.toString());
		}
		f.close();
	}

	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent)
			throws IOException {
		super.encodeEnd(facesContext, uiComponent);
		DOMContext domContext = DOMContext.attachDOMContext(facesContext,
				uiComponent);
		InputIPV4 ipv4 = (InputIPV4)uiComponent;
		if (domContext.isInitialized()) {
            // we're done
        } else {
            Element root = domContext.createRootElement("div");
            root.setAttribute("class", CLS_IPDIV);
            root.setAttribute("tabindex", "-1");
            // The first render builds the DOM tree once. On later renders the tree is already
            // initialized and is reused.
            setRootElementId(facesContext, root, uiComponent);
            domContext.setRootNode( root );
            createFields(facesContext, domContext, ipv4, root, null );
		}
		JavascriptContext.addJavascriptCall(facesContext,"Dorado.IPMask.createListener('" + uiComponent.getClientId(facesContext) + "'," + ipv4.isSubnet() + "," + ipv4.isAllowFirstZero() + "," + ipv4.getPartialSubmit() + "," + ipv4.isCidr() + ");");
	}
	
    private void createFields(
            FacesContext facesContext,
            DOMContext domContext,
            InputIPV4 component,
            Element root, String styleClass) throws IOException {
    	String value = (String)component.getValue();
    	int maxFields = component.isCidr() ? 5 : 4;
    	String[] values = null;
    	// With no value, "-1" placeholders stand in, and the CIDR prefix cell falls back to the
    	// default CIDR.
    	if (StringUtils.isEmpty(value)) {
    		if (maxFields == 5) {
    			values = new String[]{"-1", "-1", "-1", "-1", component.getDefaultCidr() != null ? component.getDefaultCidr() : "-1"};
    		} else {
    			values = new String[]{"-1", "-1", "-1", "-1"};
    		}
    		
    	}else {
    		if (maxFields == 5) {
    			value = value.replace("/", ".");
    		}
    		values = value.split("\\.");
    	}
    	if (maxFields == 5) {
    		root.setAttribute("style", "max-width:200px;");
    	}
        for (int i = 0; i < maxFields; i++) {
			Element div = domContext.createElement("div");
			div.setAttribute("style", "display:inline-block;");
			root.appendChild(div);
			// A separator div follows the wrappers of cells 0 to 2, and also of cell 3 in CIDR
			// mode, so the last cell has none.
			if (i < 3) {
				Element spa = domContext.createElement("div");
				spa.setAttribute("style", "display:inline-block; width: 4px; color: black; padding-top: 2px;");
				spa.appendChild(ComponentUtils.createTextNodeUnescaped(domContext, "<b>.</b>"));
				root.appendChild(spa);
			} else if (maxFields == 5 && i == 3) {
				Element spa = domContext.createElement("div");
				spa.setAttribute("style", "display:inline-block; width: 4px; color: black; padding-top: 2px;");
				spa.appendChild(ComponentUtils.createTextNodeUnescaped(domContext, "<b>/</b>"));
				root.appendChild(spa);
			}
			// The cell's encode calls write into the current wrapper div. stepOver then moves the
			// cursor on before the next cell.
			domContext.setCursorParent(div);
			String ipCellValue = "";
			HtmlInputText cell = new HtmlInputText();
			cell.setId(getIdForCell(facesContext, component, i + 1, false));
			cell.setTransient(true);
			cell.setDisabled(component.isDisabled() || component.isReadonly());
			cell.setStyle("border: 0;");
			cell.setStyleClass("ipmask");
			cell.setSize(maxFields == 5 && i == 4 ? 2 : 3);
			if (maxFields == 5 && i == 4) {
				cell.setMaxlength(2);
			} else {
				cell.setMaxlength(i == 0 ? 30 : 3);
			}
			cell.setTitle(component.getTitle());
			cell.setStyle(cell.getStyle() + "; text-align:center");

			// Any part that contains "-", such as the "-1" placeholder, is shown as an empty cell.
			// Missing parts are shown empty too.
			if (i < values.length && values[i].indexOf("-") == -1) {
				ipCellValue = values[i];
			}

			cell.setValue(ipCellValue);
			// The cell is a child only while it is being encoded, and is transient so it is not
			// kept in saved state.
			component.getChildren().add(cell);
			cell.encodeBegin(facesContext);
			cell.encodeChildren(facesContext);
			cell.encodeEnd(facesContext);
			component.getChildren().remove(cell);
			domContext.stepOver();			
		}
    }
    /**
     * clientId true gives the name used to look up the request parameter. false gives the
     * component's local id followed by "IP" and the cell number, which is used as the cell's own
     * id.
     */
    private String getIdForCell(FacesContext facesContext, InputIPV4 component,
			int cellNumber, boolean clientId) {
		if (clientId) {
			return String.format("%s%s%d", component.getClientId(facesContext),
					CELL_PREFIX_ID, cellNumber);
		} else {
			return String.format("%s%s%d", component.getId(), CELL_PREFIX_ID,
					cellNumber);
		}
	}

}
