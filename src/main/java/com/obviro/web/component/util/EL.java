/*
 * Builds JSF EL expression strings by filling fixed #{...} templates with String.format. No
 * argument is quoted or escaped, so callers must pass names and keys that are valid inside the
 * expression.
 */
package com.obviro.web.component.util;

import org.apache.commons.lang.StringUtils;

public class EL {
	

	
	private static final String SIMPLE = "#{%s.%s}";
	private static final String SIMPLE_FIELD = "#{%s.%s%s}";	
	private static final String SIMPLE_NOT_FIELD = "#{!%s.%s%s}";
	private static final String NOT_EMPTY = "#{!empty %s.%s}";
	private static final String NOT = "#{not %s.%s}";
	private static final String MAP_STR = "#{%s['%s']}";
	private static final String MAP_INT = "#{%s[%d]}";	
	private static final String MAP_VALUE = "#{%s['%s'].%s}";

	private static final String LIST_VALUE = "#{%s[%s].%s}";
	private static final String NOT_LIST_VALUE = "#{!%s[%s].%s}";
	
	private static final String AND = "#{%s and %s}";

	/**
	 * Returns the body without the #{ and }, e.g. #{a.b} gives a.b; any other input, including
	 * null, gives null.
	 */
	public static String strip(String expression){
		if (expression != null && expression.startsWith("#{") && expression.endsWith("}"))
			return expression.substring(2,expression.length()-1);
		return null;
	}
	
	public static String get(String context, String appendedValue){
		return String.format(SIMPLE, context, appendedValue);
	}	
	
	/**
	 * Appends the $F$ suffix to the property, e.g. field("bean","name") gives #{bean.name$F$}.
	 */
	public static String field(String context, String appendedValue){
		return String.format(SIMPLE_FIELD, context, appendedValue, "$F$");
	}

	public static String notField(String context, String appendedValue){
		return String.format(SIMPLE_NOT_FIELD, context, appendedValue, "$F$");
	}
	
	public static String notEmpty(String context, String appendedValue){
		return String.format(NOT_EMPTY, context, appendedValue);
	}	
	
	public static String not(String context, String appendedValue){
		return String.format(NOT, context, appendedValue);
	}	
	
	public static String map(String context, String mapKey){
		return String.format(MAP_STR, context, mapKey);
	}
	
	public static String map(String context, int mapKey){
		return String.format(MAP_INT, context, mapKey);
	}

	
	public static String mapValue(String context, String mapKey, String value){
		return String.format(MAP_VALUE, context, mapKey, value);
	}
	
	/**
	 * Shares the MAP_INT template with map(context, int), e.g. list("rows", 3) gives #{rows[3]}.
	 */
	public static String list(String context, int index){
		return String.format(MAP_INT, context, index);
	}
	
	public static String listValue(String context, int index, String value){
		return String.format(LIST_VALUE, context, index, value);
	}	

	public static String notListValue(String context, int index, String value){
		return String.format(NOT_LIST_VALUE, context, index, value);
	}		
	
	/**
	 * Produces no #{ }, e.g. chain("a","b","c") gives a.b.c; with no args the result ends in a
	 * dot, as in a.
	 */
	public static String chain(String base, String...args){
		return base + "." + StringUtils.join(args, '.');
	}	
	
	
	/**
	 * Expects bare expressions, e.g. and("x","y") gives #{x and y}; full #{...} arguments would be
	 * nested, so strip them first.
	 */
	public static String and(String expr1, String expr2){
		return String.format(AND, expr1,expr2);
	}	
	
}
