package com.obviro.nva.branding.model;

/**
 * The column arrangement of a page.
 */
public enum LayoutType {
	COLUMN_1("1_column", 1),
	/** Two columns, 30/70. */
	COLUMNS_2_i("2_columns_i", 2),
	/** Two columns, 70/30. */
	COLUMNS_2_ii("2_columns_ii", 2),
	/** Two columns, 50/50. */
	COLUMNS_2_iii("2_columns_iii", 2),
	COLUMNS_3("3_columns", 3),
	/** One wide column, two columns below it, one wide column at the bottom. */
	COLUMNS_1_2_1("1_2_1_columns", 4);

	private final String templateId;
	private final int columnCount;

	private LayoutType(String templateId, int columnCount) {
		this.templateId = templateId;
		this.columnCount = columnCount;
	}

	public String getTemplateId() {
		return templateId;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public boolean hasColumn(ColumnPos column) {
		// True for columns 1 up to the count: COLUMNS_3 has THREE but not FOUR, and COLUMNS_1_2_1,
		// counted as 4, has all four.
		return column.getIndex() <= columnCount;
	}
}
