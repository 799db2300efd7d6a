/*
 * Builds a paging bar for a data table, with a count label above a centred paginator. The
 * constructor points the paginator at the table's id and sets its first, last, previous and next
 * images. addPaginator assembles the panel, whose labels bind by EL to isLimitReached, getResults
 * and getLimitResults under accessor. Those getters read the table's row count live, so they track
 * whatever rows the table currently holds.
 */
package com.obviro.netview.ui.component.pagination;

import com.obviro.netview.ui.builder.Component;
import com.obviro.web.component.ifw.datapaginator.DataPaginator;
import com.obviro.web.component.ifw.ext.HtmlDataTable;
import com.obviro.web.component.ifw.html.HtmlGraphicImage;
import com.obviro.web.component.ifw.html.HtmlOutputText;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

/**
 * Used to create a commonly used pagination interface with display of current and limited results
 */
public class DefaultPaginator {

	public static final String MSG_CAT = "paginator";

	private DataPaginator paginator;
	private HtmlDataTable outputTable;

	private String tableName;
	private boolean panelVisible;
	private String accessor;

	/**
	 * Also the paginator's maximum page links; setDefaultPages keeps both in step.
	 */
	int defaultPages = 5;
	boolean isMaximized = ContextUtil.isPortletMaximized();

	private int maxItems;

	public UIComponent addPaginator() {
		HtmlPanelGroup root = new HtmlPanelGroup();
		root.setStyleClass("defPaginator");
		HtmlPanelGroup group = new HtmlPanelGroup();
		
		group.setStyle("padding-top: 5px; position:relative; height:30px;");
		// Exactly one label renders: the plain count when limitReached is false, or the red limit
		// message when it is true.
		group.getChildren().add(
			Component.panel()
				.add(Component.panel()
						.styleCSS("position:absolute; margin-left:5px;")
						.add(Component.label()
								.noLineHeight()
								.ve("rendered", EL.not(accessor, "limitReached"), Boolean.class)
								.ve("value", EL.get(accessor, "results"), String.class)
								.styleCSS("vertical-align:middle;"))
						.add(Component.label()
								.noLineHeight()
								.style()
								.color(WebColor.RED)
								.end()
								.ve("rendered", EL.get(accessor, "limitReached"), Boolean.class)
								.ve("value", EL.get(accessor, "limitResults"), String.class)
								.styleCSS("vertical-align:middle;")))
				.build());
		// Unescaped text emits raw center tags around the paginator, with nospan so no wrapping
		// element is added.
		HtmlOutputText tag = new HtmlOutputText();
		tag.setEscape(false);
		tag.setNospan(true);
		tag.setValue("<center>");
		group.getChildren().add(tag);
		group.getChildren().add(paginator);
		tag = new HtmlOutputText();
		tag.setEscape(false);
		tag.setNospan(true);
		tag.setValue("</center>");
		group.getChildren().add(tag);
		root.getChildren().add(group);

		return root;
	}

	public DefaultPaginator(HtmlDataTable outputTable) {
		this(outputTable, null);
	}

	public DefaultPaginator(HtmlDataTable outputTable, String accessor) {
		
		// The table must already have its id, because the paginator's for target and its own id
		// (for example ordersPaginator for table orders) derive from it.
		tableName = outputTable.getId();
		this.accessor = accessor;
		this.outputTable = outputTable;
		paginator = new DataPaginator();
		paginator.setFor(tableName);
		paginator.setId(tableName+"Paginator");
		paginator.setPaginatorMaxPages(defaultPages);
		paginator.setPaginator(true);
		paginator.setRenderFacetsIfSinglePage(false);
		setupDefaults();
	}

	public boolean isRendered() {
		// Renders only when rows exceed one page, for example 12 rows at 10 per page gives true
		// while 10 rows gives false.
		return outputTable.getRowCount() > outputTable.getRows();
	}

	public boolean isLimitReached() {
		// A maxItems of zero or less disables the check; with maxItems 100, exactly 100 rows is
		// true and 99 is false.
		return maxItems > 0 && outputTable.getRowCount() == maxItems;
	}

	public String getResults() {
		return String.format("%d item(s) returned", outputTable.getRowCount());
	}

	public String getLimitResults() {
		// Prints the row count, which equals maxItems whenever this label is rendered.
		return String.format("Limited to %d items", outputTable.getRowCount());
	}

	/**
	 * Return the paginator for extended customization
	 */
	public DataPaginator getPaginator() {
		return paginator;
	}

	/**
	 * Set some common defaults
	 */
	private void setupDefaults() {
		paginator.setImmediate(true);
		paginator.setFirst(getGraphic(ActionType.FIRST));
		paginator.setLast(getGraphic(ActionType.LAST));
		paginator.setPrevious(getGraphic(ActionType.PREVIOUS));
		paginator.setNext(getGraphic(ActionType.NEXT));
	}

	public HtmlGraphicImage getGraphic(ActionType gType) {
		HtmlGraphicImage image = new HtmlGraphicImage();
		image.setStyle(getDefaultImageStyle());

		// Every ActionType has a case, so each image gets a url; all share the border-less style.
		switch (gType) {
			case FIRST:
				image.setUrl("/css/css-images/paging/all-left.png");
				break;
			case LAST:
				image.setUrl("/css/css-images/paging/all-right.png");
				break;
			case PREVIOUS:
				image.setUrl("/css/css-images/paging/left.png");
				break;
			case NEXT:
				image.setUrl("/css/css-images/paging/right.png");
				break;
		}
		return image;
	}

	public String getDefaultImageStyle() {
		return "border:none";
	}

	public static enum ActionType {
		FIRST, LAST, PREVIOUS, NEXT;
	}

	public int getDefaultPages() {
		return defaultPages;
	}

	public void setDefaultPages(int defaultPages) {
		this.defaultPages = defaultPages;
		paginator.setPaginatorMaxPages(defaultPages);
	}

	public boolean isPanelVisible() {
		return panelVisible;
	}

	public void setPanelVisible(boolean panelVisible) {
		this.panelVisible = panelVisible;
	}

	public HtmlDataTable getOutputTable() {
		return outputTable;
	}

	public void setOutputTable(HtmlDataTable outputTable) {
		// The paginator keeps the for target taken from the constructor's table id, so a
		// replacement table must share that id.
		this.outputTable = outputTable;
	}

	/**
	 * @return the tableRows
	 */
	public int getTableRows() {
		return outputTable.getRows();
	}

	/**
	 * @param tableRows the tableRows to set
	 */
	public void setTableRows(int tableRows) {
		//Set the output table rows
		outputTable.setRows(tableRows);
	}

	public int getMaxItems() {
		return maxItems;
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

}
