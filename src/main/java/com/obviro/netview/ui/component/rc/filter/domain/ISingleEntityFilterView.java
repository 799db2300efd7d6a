/*
 * Contract for a view that edits one filter criterion against the attributes of a BeanInfo, set
 * and read back through the view. Implementations are told of attribute and operator selection
 * changes, can show or hide the label, and expose a criteria panel plus a properties panel that
 * can be opened and closed. The ID prefix constants follow the boolean flags also carried by
 * FilterModel.
 */
package com.obviro.netview.ui.component.rc.filter.domain;

import com.obviro.netview.ui.component.rc.filter.support.IFSupportPanel;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.FilterOperator;

public interface ISingleEntityFilterView {

	public static final String CONTROLLER_NAME = "entityFilterController";

	/**
	 * ID prefixes: first the attribute and operator selectors, then one prefix per filter property
	 * flag, each kept distinct.
	 */
	public static final String ATTR_SELECT_ID_PREFIX = "AttrSel";

	public static final String OPER_SELECT_ID_PREFIX = "OperSel";

	public static final String HIDDEN_PROP_ID_PREFIX = "CHideProp";

	public static final String READONLY_ATTR_PROP_ID_PREFIX = "CROAProps";

	public static final String READONLY_OPERAND_PROP_ID_PREFIX = "CROOProps";

	public static final String READONLY_VALUE_PROP_ID_PREFIX = "CROVProps";

	public static final String MANDATORY_PROP_ID_PREFIX = "CMandProp";

	public static final String CASE_SENSITIVE_PROP_ID_PREFIX = "CSensitiveProp";

	public static final String EXCLUDE_LOWVAL_PROP_ID_PREFIX = "CExcLowValProp";

	public static final String EXCLUDE_HIGHVAL_PROP_ID_PREFIX = "CExcHighValProp";

	public static final String REGEX_MULTILINE_PROP_ID_PREFIX = "CRegexMultiLineProp";



	public void setBeanInfo( BeanInfo beanInfo );

	public BeanInfo getBeanInfo();

	public void showLabel(boolean show);

	public void attributeSelectionChange(AttributeInfo attr);

	public void operatorSelectionChange(FilterOperator oper);

	public void setEnabledExpression(String exp);

	public IFSupportPanel getCriteriaPanel();

	public void showPropertiesPanel(boolean open);

	public boolean isPropertiesPanelOpen();

}
