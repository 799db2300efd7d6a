/*
 * Extends the ICEfaces table renderer for paged data tables. After the base class writes the rows,
 * encodeChildren appends a single filler row to the tbody, so that a short last page or an empty
 * table keeps about the height of a full page; an empty table shows a localized no-data message
 * instead. processUIColumnHeader builds each header or footer cell, adding resize handles, sort
 * and search style markers and widths before it encodes the column's facet into the cell.
 * getStyleClasses derives the suffixed CSS class names that both methods use.
 */
package com.obviro.web.component.ifw.ext.renderkit;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.web.component.ifw.ext.HtmlDataTable;
import com.obviro.web.component.util.ComponentUtils;
import com.icesoft.faces.component.commandsortheader.CommandSortHeader;
import com.icesoft.faces.context.DOMContext;

import java.io.IOException;
import java.util.Formatter;
import java.util.List;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TableRenderer extends com.icesoft.faces.component.ext.renderkit.TableRenderer{
	
	public static final String EMPTY_TABLE_MESSAGE = "component.datatable.nodata.message";
	
	/* (non-Javadoc)
	 * @see com.icesoft.faces.component.ext.renderkit.TableRenderer#encodeChildren(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	public void encodeChildren(FacesContext facesContext,
			UIComponent uiComponent) throws IOException {
		// The base renderer writes the data rows first, so the filler built below always lands
		// after them in the same tbody.
		super.encodeChildren(facesContext, uiComponent);

        HtmlDataTable uiData = (HtmlDataTable) uiComponent;

        // A rows value of 0 means paging is off and every row is already rendered, so a filler is
        // never needed.
        if (uiData.getRows() == 0) {
            // indicates that no paging required, just get the dataTable to
            // render all the rows
            return;
        }
        
        DOMContext domContext = DOMContext.getDOMContext(facesContext,uiComponent);

        uiData.ensureFirstRowInRange();

        int rowIndex = uiData.getFirst();
        int rowCount = uiData.getRowCount();

        // When the rows from first to the end fill the page, there is no gap to pad. Every later
        // exit that adds no filler also calls stepOver.
        if (rowCount - rowIndex >= uiData.getRows()) {
            // number of rows left is more  than available row fillers so, no need to
            // put filler rows
            domContext.stepOver();
            return;
        }

        int diff = 0;
        // A row count of zero or less also covers JSF's -1 for an unknown count, and it gets the
        // empty-table branch.
        if (rowCount <= 0) {
            if (uiData.isShrinkToSize()) {
                diff = 3;
            } else {
                diff =  uiData.getRows();
            }
        } else {
            // This is the number of missing rows on the page. For example, with rows=10,
            // rowCount=23 and first=20, 3 rows are left, so diff is 7.
            diff = uiData.getRows() - (rowCount - rowIndex);
            if (uiData.isShrinkToSize() && diff < uiData.getRows()
                    && rowCount < uiData.getRows()) {
                // Shrinking applies only when the whole data set is smaller than a page. For
                // example, with rows=10 and rowCount=2, diff drops from 8 to a fixed 3, unless
                // shrinkToExact is set, in which case no filler is drawn.
                if (rowCount < 4 && !uiData.isShrinkToExact()) {
                    //when data has fewer than four rows, a fixed filler of three rows is added
                    diff = 3;
                } else {
                    //Don't do any thing i.e. don't put filler rows when we have
                    // enough data in table or when shrinkToExact is true
                    domContext.stepOver();
                    return;
                }
            }
        }

        //create a row that spans all columns of table(including facets)
        Element root = (Element) domContext.getRootNode();
        // The filler is attached only if the base renderer produced a tbody; otherwise nothing
        // more is written.
        List<?> childs = domContext.findChildrenWithNodeName(root, "tbody");

        // The id ends with the index where the filler starts. For example, with rows=10 and
        // diff=7, it ends in ":3".
        String id = uiComponent.getClientId(facesContext) +
                ':' + (uiData.getRows() - diff);


        if (childs != null && childs.size()>0) {
            Node oldCursorParent = domContext.getCursorParent();
            
            Element tBody = (Element)childs.get(0);

            domContext.setCursorParent(oldCursorParent);

            Element tr = domContext.createElement("tr");
            // The count of rows being replaced is recorded on the row as a rowspan value.
            tr.setAttribute("rowspan", diff + "");
            tr.setAttribute("id", id);
            tBody.appendChild(tr);
            
            domContext.setCursorParent(tr);


            int cols = getNumberOfChildColumns(uiData);
            // The colspan is kept at least 1 so that a table with no counted columns still gets a
            // cell.
            cols = cols==0?1:cols;

            Element td = domContext.createElement("td");
            td.setAttribute("colspan", cols + "");
            td.setAttribute("class", getStyleClasses(uiData.getStyleClass(), "Col1"));

            tr.appendChild(td);

                // Each missing row is given 25px of height. For example, with diff=7 the padding
                // div is 175px tall and has the same line height.
                int divSize = 25 * diff;
                Element tdt = domContext.createElement("span");
                tdt.setAttribute("class", getStyleClasses(uiData.getStyleClass(), "EmptyTxt"));
                if (rowCount <= 0) {
                	// The message text is looked up by key and wrapped in a center tag. It is
                	// inserted unescaped, so the markup renders.
                	final String msg = String.format("<center>%s</center>", MessageFactory.get(EMPTY_TABLE_MESSAGE));
                    tdt.appendChild(ComponentUtils.createTextNodeUnescaped(domContext, msg));
                } else {
                    tdt.appendChild(ComponentUtils.createTextNodeUnescaped(domContext, "&nbsp;"));
                    // When rows exist, the cell only pads, so "emptyCol" is added to its classes
                    // next to the non-breaking space.
                    td.setAttribute("class", getStyleClasses(uiData.getStyleClass(), "Col1 emptyCol"));
                }

                Element div = domContext.createElement("div");
                div.setAttribute("class", getStyleClasses(uiData.getStyleClass(), "EmptyPadding"));
                String divId = id+":empty";
                div.setAttribute("id",divId);
                div.setAttribute("style", String.format("height: %dpx;line-height: %dpx;", divSize,divSize));
                div.appendChild(tdt);
                td.appendChild(div);

            domContext.stepOver();
        }
	}

	public void writeColStyles(String[] columnStyles, int columnStylesMaxIndex,
			int columnStyleIndex, Element td, UIComponent uiComponent) {
		// The class is set only when styles exist. The caller must keep columnStyleIndex inside
		// the array, because it is used as given.
		if (columnStyles.length > 0 && columnStylesMaxIndex >= 0) {
            td.setAttribute("class", columnStyles[columnStyleIndex]);
        }
	}

	/**
	 * Builds one th in tr for the column. Its content goes straight into the th, or, for a
	 * resizable table, into an inner div.
	 */
	protected void processUIColumnHeader(
                                  FacesContext facesContext,
                                  UIComponent uiData, UIColumn nextColumn,
                                  Element tr, DOMContext domContext,
                                  String facet, String element,
                                  int columnIndex, int styleIndex,
                                  boolean lastChild, String[] columnsWidth)
            throws IOException {
        //Create a DIV element and append to TH.Actual header content shall be enclosed in this div
        Element cursorParent;
        HtmlDataTable htmlDataTable = (HtmlDataTable) uiData;
        Element th = domContext.createElement(element);
        tr.appendChild(th);
        cursorParent = th;
        if (htmlDataTable.isResizable()) { 
            // Each column except the last gets an extra cell holding a drag handle. A resizable
            // row therefore has two cells per column, except for the last column.
            if (!lastChild) {
           	 // creating a secondary TH only for the resize handle
                Element handlerTd = domContext.createElement(element);
           	 handlerTd.setAttribute("valign", "top"); // to align the handle to the top
                handlerTd.setAttribute("class", "iceDatTblResBor");
              	                handlerTd.setAttribute("onmouseover", "ResizableUtil.adjustHeight(this)");		
                // when the pointer moves away from any of primary column to secondary(resizable) column of same row
                // the heights in the same row then becores inconsistent, onmouseover comes to fix this issue.
                // creating the resize handle
                Element resizeHandler = domContext.createElement("div");
                resizeHandler.setAttribute("style", "cursor: e-resize; display:block; "+            			 	
                 		" height:100%;"); 
                resizeHandler.setAttribute("onmousedown", "new Ice.ResizableGrid(event);");
                resizeHandler.setAttribute("class", "iceDatTblResHdlr");
                resizeHandler.appendChild(
                        domContext.createTextNode("&nbsp;"));
                handlerTd.appendChild(resizeHandler);
                tr.appendChild(handlerTd);
            }
            Element columnHeaderDiv =
                    domContext.createElement("div");
            // The div id comes from the column index, for example hdrDv0, so the header divs can
            // be found one by one.
            columnHeaderDiv.setAttribute("id", "hdrDv" + columnIndex);
            th.appendChild(columnHeaderDiv);
            if (htmlDataTable.isResizable()) {
               // Each call takes the next stored width, so headers must be processed in column
               // order for the widths to match.
               String nextWidth = htmlDataTable.getNextResizableTblColumnWidth();
               if (nextWidth != null) {
            		columnHeaderDiv.setAttribute("style", "width:"+nextWidth+";");
               		}
            }
            cursorParent = columnHeaderDiv;
        }

        if ("header".equalsIgnoreCase(facet)) {
            // For header facets, styleIndex selects from the header style array.
            String styles = getHeaderStyles(uiData)[styleIndex];

            String sortColumn =
            		htmlDataTable.getSortColumn();
            UIComponent headerFacet = nextColumn.getFacet("header");
            if (sortColumn != null &&
                headerFacet instanceof CommandSortHeader) {
                CommandSortHeader cmdSortheader =
                        (CommandSortHeader) headerFacet;
                String columnName = cmdSortheader.getColumnName();
                // This marks the header of the column the table is currently sorted by.
                if (sortColumn.equals(columnName)) {
                    styles += " iceDatTblActvSrtHdr";
                }
            }

            // A column declaring an "axis" attribute gets the search-header style added.
            if(nextColumn.getAttributes().containsKey("axis")) {
                styles += " tblHdrSrch";
            }

            th.setAttribute("class", styles);
            th.setAttribute("scope", "col");

        } else {
            th.setAttribute("class", getFooterClass(htmlDataTable));
        }

        String width = getWidthFromColumnWidthsArray(htmlDataTable,
        		columnsWidth);
        if (width != null) {
            th.setAttribute("style", width);
        }


        // Any id left on the facet's children is reset before the facet is encoded inside the
        // cursor parent chosen above.
        UIComponent nextFacet = getFacetByName(nextColumn,facet);
        if (nextFacet != null) {
           	 resetFacetChildId(nextFacet);
           	domContext.setCursorParent(cursorParent);
           	encodeParentAndChildren(facesContext, nextFacet);
        }
    }
	
	/**
	 * Appends appStyle to each space-separated class. For example, with appStyle "Col1", "a b"
	 * gives "aCol1 bCol1 " with a trailing space, "tbl" gives "tblCol1", and null gives "".
	 */
	public String getStyleClasses(String styleClass,String appStyle) {
		if (styleClass == null) {
			return "";
		}
		if (styleClass.indexOf(" ")>-1 ) {
			
			final String[] sc = styleClass.split(" ");
			
			final Formatter f = new Formatter();
			for(String s : sc) {
				f.format("%s%s ", s,appStyle);
			}
			try {
				return f.toString();
			}finally {
				f.close();
			}
		}
		return styleClass+appStyle;
	}
}
