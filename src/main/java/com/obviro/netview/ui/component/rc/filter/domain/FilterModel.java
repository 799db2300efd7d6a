package com.obviro.netview.ui.component.rc.filter.domain;

import com.obviro.netview.controllers.NVManager;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.transport.filter.FilterOperator;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 过滤器内部模型
 */
public class FilterModel {

    List<AttributeInfo> attributes = new ArrayList<AttributeInfo>();

    AttributeInfo currentAttribute;

    List<FilterOperator> attrOpers; // the filter operators for currently selected attribute

    FilterOperator currentOper;

    int operType;

    Object value;

    boolean hidden;

    boolean mandatory;

    boolean readOnlyAttribute; // make this filter attribute selection box read-only

    boolean readOnlyOperand; // make this filter operand selection box read-only

    boolean readOnlyValue; // make this filter value input box read-only

    boolean caseSensitive; // for regex typed string filter, make it case sensitive

    boolean multiLine;

    boolean excludeLowValue; // exclude the low value from the filter

    boolean excludeHighValue; // exclude the high value from the filter

    /**
     * Keeps every filterable attribute that is not a domain attribute. A domain attribute is kept
     * only when NVManager.getDomainId() returns 0, and NOT_FILTERABLE domain attributes are kept
     * too in that case.
     */
    public FilterModel( BeanInfo beanInfo ) {
        long domainId = NVManager.getDomainId();
        for (AttributeInfo attrInfo : beanInfo.getAttributes().values()) {
            if (!attrInfo.isPropertySet( AttributeProperty.NOT_FILTERABLE ) && attrInfo.getDataType() != DataType.DOMAIN) {
                attributes.add( attrInfo );
            }
            else {
                // 域属性仅在域ID为0时才可过滤
                if (domainId == 0 && attrInfo.getDataType() == DataType.DOMAIN) {
                    // Any failure while building the domain map is printed and swallowed, so the
                    // domain attribute is still added, just without valid values.
                    try {
                        Map<Long, String> domains = NVManager.getDomainIdToSiteNameMap();
                        // 为了过滤工具中能识别域属性，这里为域属性添加校验属性
                        Map<String, String> vv = Maps.newHashMap();
                        // Valid-value keys are the domain ids as decimal strings, so id 12 is
                        // stored as "12" mapped to its site name.
                        for (long d : domains.keySet()) {
                            vv.put( d + "", domains.get( d ) );
                        }
                        // This changes the shared AttributeInfo from beanInfo, not a copy held by
                        // this model.
                        attrInfo.setValidValues( vv );
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    attributes.add( attrInfo );

                }
            }
        }
    }

    /**
     * @param currentAttribute the currentAttribute to set
     */
    public void setCurrentAttribute( AttributeInfo currentAttribute ) {
        // A null attribute clears the selection but leaves attrOpers and currentOper as they were.
        this.currentAttribute = currentAttribute;
        if (currentAttribute == null) {
            return;
        }
        // The operator list is rebuilt on every call, so earlier lists returned by getAttrOpers
        // are not updated.
        attrOpers = new ArrayList<FilterOperator>();
        // now, set the filter operators.
        if (currentAttribute.getConstraints() != null) {
            Collections.addAll( attrOpers, currentAttribute.getConstraints().getFilterOpers() );
        }
        // With no constraints or no operators, currentOper keeps its previous value instead of
        // being reset.
        if (attrOpers.size() > 0)
            currentOper = attrOpers.get( 0 );
    }

    /**
     * @param currentOper the currentOper to set
     */
    public void setCurrentOper( FilterOperator currentOper ) {
        this.currentOper = currentOper;
    }

    /**
     * @param operType the operType to set
     */
    public void setOperType( int operType ) {
        this.operType = operType;
    }

    /**
     * @param value the value to set
     */
    public <T> void setValue( T value ) {
        this.value = value;
    }

    /**
     * @param attributes the attributes to set
     */
    public void setAttributes( List<AttributeInfo> attributes ) {
        // Stores the caller's list itself, so later changes to that list show up in this model.
        this.attributes = attributes;
    }

    /**
     * @return the currentAttribute
     */
    public AttributeInfo getCurrentAttribute() {
        return currentAttribute;
    }

    public String getCurrentAttributeName() {
        if (currentAttribute != null) {
            return currentAttribute.getAttrName();
        }
        return null;
    }

    /**
     * Selects the first attribute whose name matches. With no match, or a null list, the current
     * selection is unchanged. A null attrName never matches but throws if any attribute name is
     * null.
     */
    public void setCurrentAttributeName( String attrName ) {
        if (attributes != null) {
            for (AttributeInfo attr : attributes) {
                if (attr.getAttrName().equals( attrName )) {
                    setCurrentAttribute( attr );
                    break;
                }
            }
        }
    }

    /**
     * @return the currentOper
     */
    public FilterOperator getCurrentOper() {
        return currentOper;
    }

    /**
     * Throws NullPointerException when no operator has been chosen.
     */
    public String getCurrentOperName() {
        return currentOper.name();
    }

    /**
     * A null or empty name selects EQUAL. An unknown name is printed and ignored, so the previous
     * operator stays.
     */
    public void setCurrentOperName( String name ) {
        try {
            if (name != null && name.length() > 0)
                this.currentOper = FilterOperator.valueOf( name );
            else
                this.currentOper = FilterOperator.EQUAL;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * @return the operType
     */
    public int getOperType() {
        return operType;
    }

    /**
     * @return the value
     */
    public <T> T getValue() {
        return (T) value;
    }

    /**
     * @return the attributes
     */
    public List<AttributeInfo> getAttributes() {
        return attributes;
    }

    /**
     * @return the attrOpers
     */
    public List<FilterOperator> getAttrOpers() {
        return attrOpers;
    }

    /**
     * @return the hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * @param hidden the hidden to set
     */
    public void setHidden( boolean hidden ) {
        this.hidden = hidden;
    }

    /**
     * @return the mandatory
     */
    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * @param mandatory the mandatory to set
     */
    public void setMandatory( boolean mandatory ) {
        this.mandatory = mandatory;
    }

    /**
     * @return the readOnlyAttribute
     */
    public boolean isReadOnlyAttribute() {
        return readOnlyAttribute;
    }

    /**
     * @param readOnlyAttribute the readOnlyAttribute to set
     */
    public void setReadOnlyAttribute( boolean readOnlyAttribute ) {
        this.readOnlyAttribute = readOnlyAttribute;
    }

    /**
     * @return the readOnlyOperand
     */
    public boolean isReadOnlyOperand() {
        return readOnlyOperand;
    }

    /**
     * @param readOnlyOperand the readOnlyOperand to set
     */
    public void setReadOnlyOperand( boolean readOnlyOperand ) {
        this.readOnlyOperand = readOnlyOperand;
    }

    /**
     * @return the readOnlyValue
     */
    public boolean isReadOnlyValue() {
        return readOnlyValue;
    }

    /**
     * @param readOnlyValue the readOnlyValue to set
     */
    public void setReadOnlyValue( boolean readOnlyValue ) {
        this.readOnlyValue = readOnlyValue;
    }

    /**
     * @return the caseSensitive
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * @param caseSensitive the caseSensitive to set
     */
    public void setCaseSensitive( boolean caseSensitive ) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * @return the excludeLowValue
     */
    public boolean isExcludeLowValue() {
        return excludeLowValue;
    }

    /**
     * @param excludeLowValue the excludeLowValue to set
     */
    public void setExcludeLowValue( boolean excludeLowValue ) {
        this.excludeLowValue = excludeLowValue;
    }

    /**
     * @return the excludeHighValue
     */
    public boolean isExcludeHighValue() {
        return excludeHighValue;
    }

    /**
     * @param excludeHighValue the excludeHighValue to set
     */
    public void setExcludeHighValue( boolean excludeHighValue ) {
        this.excludeHighValue = excludeHighValue;
    }

    /**
     * @return the multiLine
     */
    public boolean isMultiLine() {
        return multiLine;
    }

    /**
     * @param regexMultiLine the multiLine to set
     */
    public void setMultiLine( boolean regexMultiLine ) {
        this.multiLine = regexMultiLine;
    }

}
