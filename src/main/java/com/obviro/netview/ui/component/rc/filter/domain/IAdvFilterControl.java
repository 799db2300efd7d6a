/*
 * Holds only string constants shared by the sub-controllers, with no methods to implement: a
 * controller-name prefix and style class strings, some of which, such as SC_ROOT, carry two
 * space-separated class names.
 */
package com.obviro.netview.ui.component.rc.filter.domain;

/**
 * AdvFilterController内部管理的子Controller的统一用户接口
 */
public interface IAdvFilterControl  {

	public static final String CONTROLLER_PREFIX = "advfv";
	
	/**
	 * 首页过滤器根节点样式类
	 */
	public static final String SC_CONTAINER = "afContainer";

	/**
	 * 根节点样式类
	 */
	public static final String SC_ROOT = "afRoot clearfix";

	/**
	 * 首页过滤器题头样式类
	 */
	public static final String SC_BRACKET = "bracket bracketBorders";

	/**
	 * 题头样式类
	 */
	public static final String SC_BRACKET_RIGHT = "bracket bracketBordersRight";

	/**
	 * 首页过滤器内容样式类
	 */
	public static final String SC_FILTERS = "afFilterChildren";

}
