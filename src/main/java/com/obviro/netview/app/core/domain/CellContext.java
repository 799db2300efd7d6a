/*
 * Encodes a table cell's row, column and attribute name as the text "R:<row>,C:<col>,A:<attr>",
 * with the row filled in by the EL index, and parses that text back into a CellContext.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.web.component.util.ContextUtil;

import javax.el.ValueExpression;

public class CellContext {
	private final int row;
 	private final int col;
 	private final String attrName;
 	
 	private CellContext(int row, int col, String attrName) {
 		this.row=row;
 		this.col=col;
 		this.attrName=attrName;
 	}
 	
 	/**
 	 * A null argument becomes the text "null", which has no comma, so the result is null.
 	 */
 	public static CellContext parseContext(Object cellContextValue) {
 		return parseContext(String.valueOf(cellContextValue));
 	}
 	
 	/**
 	 * Needs exactly three comma-separated parts and takes the text after the first colon in each.
 	 * "R:4,C:2,A:name" gives row 4, col 2, attribute "name". A non-numeric row or column throws
 	 * NumberFormatException.
 	 */
 	public static CellContext parseContext(String cellContextValue) {
 		if(cellContextValue != null && cellContextValue.indexOf(",") > -1){
 			String vals[] = cellContextValue.split(",");
 			if( vals.length == 3 ){
 				int row = Integer.parseInt(vals[0].split(":")[1]);
 				int col = Integer.parseInt(vals[1].split(":")[1]);
 				String attr = vals[2].split(":")[1];
 				return new CellContext(row,col,attr);
 			}
 		}
 		return null;
 	}
 	
 	public static String createContextValueString(int col, String attrName) {
 		// The row stays the EL expression #{idx.index}, so each rendered row supplies its own
 		// index.
 		return("R:#{idx.index},C:"+col+",A:"+attrName);
 	}
 	
 	public static ValueExpression createContextValue(int col, String attrName){
 		return ContextUtil.createValueExpression(CellContext.createContextValueString(col,attrName), String.class);
 	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public String getAttrName() {
		return attrName;
	}

}
