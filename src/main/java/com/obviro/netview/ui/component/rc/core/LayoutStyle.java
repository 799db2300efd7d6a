package com.obviro.netview.ui.component.rc.core;

import com.obviro.common.pattern.IValueEnum;

/**
 * The Enum LayoutStyle.
 */
public enum LayoutStyle implements IValueEnum<Integer>
{
  
  /** No layout. */
  NONE(0, 0, 0, 0),

  /**  C1. */
  C1(1, 1, 3, 3),
  
  /**  C25050. */
  C25050(2, 2, 3, 8),

  /**  C23070. */
  C23070(3, 2, 3, 6),

  /**  C27030. */
  C27030(4, 2, 3, 6),
  
  /**  C3. */
  C3(5, 3, 3, 12),

  /**  C121. */
  C121(6, 2, 3, 6),
  
  /** C123070. */
  C123070(7, 2, 4, 6),

  /** C127030. */
  C127030(8, 2, 4, 6),
  
  /** C133. */
  C133(9, 3, 3, 7),
  
  /** CR13. */
  CR13(10, 3, 3, 7),
  
  /** CR12. */
  CR12(11, 2, 3, 6);

  /** The col count. */
  private final int colCount;
  
  /** The row count. */
  private final int rowCount;

  /** The min components. */
  private final int minComps;

  /**
   * Numeric value used by value() and resolve(); each constant has a distinct one from 0 to 11.
   */
  private final int type;
  
  /**
   * Arguments are type, column count, row count and minimum components, e.g. C3 is type 5 with 3
   * columns, 3 rows and at least 12 components.
   */
  private LayoutStyle(int type, int colCount, int rowCount, int minComps) {
	  this.type = type;
	  this.colCount = colCount;
	  this.rowCount = rowCount;
	  this.minComps = minComps;
  }

	/**
     * Gets the col count.
     * 
     * @return the colCount
     */
    public int getColCount() {
    	return colCount;
	}

	/**
     * Gets the row count.
     * 
     * @return the rowCount
     */
    public int getRowCount() {
    	return rowCount;
	}

	/**
	 * Gets the min components.
	 *
	 * @return the min components
	 */
	public int getMinComps()
	{
		return minComps;
	}

	public int type() {
		return type;
	}
	
	/* (non-Javadoc)
	 * @see com.obviro.common.pattern.IValueEnum#value()
	 */
	@Override
	public Integer value()
	{
		return type;
	}
	
	/**
	 * Resolve.
	 *
	 * @param it the it
	 * @return the layout style
	 */
	public static LayoutStyle resolve(int it) 
	{
		// Maps a numeric type back to its constant through the shared IValueEnum resolver.
		return IValueEnum.Resolver.resolve(LayoutStyle.class, it);
	}
}
