/*
 * Base class for table exporters. Subclasses implement export to turn a UIData into bytes. They
 * can use getColumnsToExport to choose rendered columns minus excluded indexes, and
 * getTextForComponent to read display text from a cell's first HtmlOutputText.
 */
package com.obviro.web.component.export;

import com.obviro.web.component.util.ComponentUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.el.MethodExpression;
import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.ValueHolder;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.context.FacesContext;

/**
 * The Exporter base class.
 */
public abstract class Exporter {
	/**
	 * 返回一个表中要导出的column列表。
	 *
	 * @param table
	 *            被导出的table
	 * @param columns
	 *            不导出的column的索引列表（需已排序），为null时导出全部。
	 */
	public List<UIColumn> getColumnsToExport(UIData table, int[] columns) {
		List<UIColumn> allColoumns = new ArrayList<UIColumn>();
		List<UIColumn> exportedColumns = new ArrayList<UIColumn>();
		List<UIComponent> children = table.getChildren();

		// Only direct UIColumn children that are rendered are counted. Excluded indexes refer to
		// positions in this filtered list, not to raw child positions.
		for (UIComponent child : children) {
			if (child instanceof UIColumn) {
				if (child.isRendered()) {
					allColoumns.add((UIColumn) child);
				}
			}
		}

		// A null array exports every rendered column, and an empty array has the same result
		// through the loop below.
		if (columns == null) {
			return allColoumns;
		}

		for (int i = 0; i < allColoumns.size(); i++) {
			// binarySearch needs the array sorted ascending, and a negative result means the index
			// is not excluded. For example, four rendered columns with columns {1,3} export
			// columns 0 and 2.
			if (Arrays.binarySearch(columns, i) < 0) {
				exportedColumns.add(allColoumns.get(i));
			}
		}
		allColoumns = null;
		return exportedColumns;
	}

	/**
	 * 导出。
	 *
	 * @param context
	 *            faces context.
	 * @param table
	 *            被要导出的数据表格。
	 * @param outputFileName
	 *            期望输出的文件名称，不同的export器可能达不到期望值。
	 * @param excludeColumns
	 *            不导出的数据列。
	 * @param preProcessor
	 *            导出前的methodexpression。
	 * @param postProcessor
	 *            导出后的methodexpression。
	 * @return 导出的数据
	 */
	public abstract byte[] export(FacesContext context, UIData table,
			String outputFileName, int[] excludeColumns,
			MethodExpression preProcessor, MethodExpression postProcessor)
			throws IOException;

	/*
	 * 尽力去寻找第一个输出组件的text值
	 */
	protected String getTextForComponent(UIComponent component, int columnind) {
		// The lookup relies on ComponentUtils.findComponentByType to find an HtmlOutputText
		// starting from component.
		UIComponent child = ComponentUtils.findComponentByType(
				component, HtmlOutputText.class);
		// The method returns null when no output component is found and "" when one is found but
		// its value is null.
		if (child != null && child instanceof ValueHolder) {
			Object value = ((ValueHolder) child).getValue();
			if (value != null) {
				String v = value + "";
				// For image markup, the alt text is returned instead of the HTML. For example,
				// <img src="x.png" alt="OK"/> yields "OK".
				if (v.indexOf("img") > -1 && v.indexOf("alt=") > -1) {
					v = v.substring(v.indexOf("alt=\"") + 5);
					return v.substring(0, v.indexOf("\"")); //$NON-NLS-1$
				} else {
					return v;
				}
			} else {
				return "";
			}
		} else {
			return null;
		}

	}

}
