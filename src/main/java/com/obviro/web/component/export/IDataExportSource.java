package com.obviro.web.component.export;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;

import java.util.List;

/**
 * 提供数据导出的列
 */
public interface IDataExportSource<T> {

	/**
	 * Return the list elements to be exported
	 * 
	 * @return the list
	 */
	public List<T> getExportModel();

	/**
	 * Return the list of {@link ColumnDescriptor} to export
	 * 
	 * @return the list
	 */
	public List<ColumnDescriptor> getExportColumns();

	/**
	 * Returns the header text written for the given column in the export.
	 */
	public String getExportHeaderName(ColumnDescriptor column);

	/**
	 * Returns the value of the named column for one bean; it is Comparable so values can be
	 * compared and sorted.
	 */
	public Comparable<?> getExportValue(String columnName, T bean);

	/**
	 * The document title.
	 * 
	 * @return title of the document
	 */
	public String getExportDocumentTitle();

}
