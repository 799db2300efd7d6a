package com.obviro.web.component.ifw.ext.renderkit;

import com.obviro.web.component.common.GridKey;
import com.obviro.web.component.ifw.ext.GridOption;
import com.obviro.web.component.ifw.ext.GridSettings;
import com.obviro.web.component.ifw.ext.HtmlPanelGrid;
import com.icesoft.faces.context.DOMContext;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * Lays out the children of an HtmlPanelGrid in rows of "columns" cells, like the ICEfaces grid, and applies
 * the grid's GridSettings: the row options (ROW_*) go on the row, the cell options on the cell, taken
 * from the cell's own entry or else from its column's entry. A cell spanning several columns or rows
 * (COLSPAN, ROWSPAN) takes the place of the cells it covers. A child's "td_style" attribute is added to
 * the style of its cell.
 */
public class GridRenderer extends com.icesoft.faces.component.ext.renderkit.GridRenderer {

	@Override
	public void encodeChildren(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		validateParameters(facesContext, uiComponent, null);
		HtmlPanelGrid grid = (HtmlPanelGrid) uiComponent;
		GridSettings settings = grid.getSettings() != null ? grid.getSettings() : new GridSettings();
		DOMContext domContext = DOMContext.getDOMContext(facesContext, uiComponent);
		Element table = (Element) domContext.getRootNode();
		// Clears the sections of an earlier render, so encoding again does not duplicate them.
		DOMContext.removeChildrenByTagName(table, "thead");
		DOMContext.removeChildrenByTagName(table, "tbody");
		DOMContext.removeChildrenByTagName(table, "tfoot");

		// At least one column, so the modulo on the column classes and the row wrapping keep
		// working when columns is 0.
		int columns = Math.max(1, grid.getColumns());
		String clientId = uiComponent.getClientId(facesContext);

		UIComponent header = grid.getFacet("header");
		if (header != null && header.isRendered()) {
			Element thead = domContext.createElement("thead");
			table.appendChild(thead);
			encodeFacet(facesContext, domContext, thead, "th", grid.getHeaderClass(), columns, header);
		}

		Element tbody = domContext.createElement("tbody");
		table.appendChild(tbody);
		String[] columnClasses = split(grid.getColumnClasses());
		String[] rowClasses = split(grid.getRowClasses());
		// Cells already taken by an earlier cell's COLSPAN or ROWSPAN; later children skip them.
		Set<GridKey> covered = new HashSet<GridKey>();
		Element tr = null;
		int row = -1;
		// Starting at columns makes the first child open row 0.
		int col = columns;
		for (UIComponent child : grid.getChildren()) {
			if (!child.isRendered())
				continue;
			// Moves past covered cells, opening new rows as needed. With 3 columns and ROWSPAN 2
			// on the first child, the child that opens row 1 lands in column 1.
			while (true) {
				if (col >= columns) {
					row++;
					col = 0;
					tr = createRow(domContext, tbody, settings, row, rowClasses);
				}
				if (!covered.contains(GridKey.get(row, col)))
					break;
				col++;
			}
			Element td = domContext.createElement("td");
			tr.appendChild(td);
			td.setAttribute("id", clientId + "-" + row + "-" + col);
			if (columnClasses.length > 0)
				td.setAttribute("class", columnClasses[col % columnClasses.length]);
			// A cell's own options replace its column's options entirely; the two sets are not
			// merged.
			GridKey key = settings.hasOptions(GridKey.get(row, col)) ? GridKey.get(row, col) : GridKey.forCol(col);
			int colspan = 1;
			int rowspan = 1;
			for (GridOption option : settings.getOptions(key)) {
				// Row options are applied on the tr by createRow.
				if (option.rowType)
					continue;
				Object value = settings.get(key, option);
				td.setAttribute(option.tag, String.valueOf(value));
				if (option == GridOption.COLSPAN)
					colspan = Math.max(1, Integer.parseInt(String.valueOf(value)));
				else if (option == GridOption.ROWSPAN)
					rowspan = Math.max(1, Integer.parseInt(String.valueOf(value)));
			}
			Object tdStyle = child.getAttributes().get(HtmlPanelGrid.TD_STYLE_FROM_CHILD_ATTR);
			if (tdStyle != null) {
				// getAttribute returns "" when no style is set, so the text is never null.
				String style = td.getAttribute("style");
				td.setAttribute("style", style.length() > 0 ? style + " " + tdStyle : String.valueOf(tdStyle));
			}
			// Also marks the cell itself; cells beyond the last column are marked too but are
			// never visited.
			for (int r = row; r < row + rowspan; r++)
				for (int c = col; c < col + colspan; c++)
					covered.add(GridKey.get(r, c));
			domContext.setCursorParent(td);
			encodeParentAndChildren(facesContext, child);
			// This can pass columns, and then the next child opens a new row.
			col += colspan;
		}

		UIComponent footer = grid.getFacet("footer");
		if (footer != null && footer.isRendered()) {
			Element tfoot = domContext.createElement("tfoot");
			table.appendChild(tfoot);
			encodeFacet(facesContext, domContext, tfoot, "td", grid.getFooterClass(), columns, footer);
		}
		// Leaves the cursor after the table for the renderers that come next.
		domContext.stepOver();
	}

	private static Element createRow(DOMContext domContext, Element tbody, GridSettings settings, int row, String[] rowClasses) {
		Element tr = domContext.createElement("tr");
		tbody.appendChild(tr);
		// Row classes repeat: with two classes, rows alternate between them.
		if (rowClasses.length > 0)
			tr.setAttribute("class", rowClasses[row % rowClasses.length]);
		GridKey rowKey = GridKey.forRow(row);
		for (GridOption option : settings.getOptions(rowKey)) {
			if (option.rowType)
				tr.setAttribute(option.tag, String.valueOf(settings.get(rowKey, option)));
		}
		return tr;
	}

	private static void encodeFacet(FacesContext facesContext, DOMContext domContext, Element section, String cellTag,
			String styleClass, int columns, UIComponent facet) throws IOException {
		Element tr = domContext.createElement("tr");
		section.appendChild(tr);
		Element cell = domContext.createElement(cellTag);
		tr.appendChild(cell);
		// A single cell spanning every column.
		cell.setAttribute("colspan", String.valueOf(columns));
		if (styleClass != null)
			cell.setAttribute("class", styleClass);
		domContext.setCursorParent(cell);
		encodeParentAndChildren(facesContext, facet);
	}

	/**
	 * An empty or blank list gives no classes, and the caller then sets no class attribute.
	 */
	private static String[] split(String list) {
		if (list == null || list.trim().length() == 0)
			return new String[0];
		String[] parts = list.split(",");
		for (int i = 0; i < parts.length; i++)
			parts[i] = parts[i].trim();
		return parts;
	}
}
