package com.obviro.nvcore.el;

import java.io.Serializable;

/**
 * A value expression kept by a builder until the component is built: the attribute it is set on,
 * the expression and its type, and for a method call the parameter types and values. Holders are
 * equal when they are for the same attribute.
 */
public class ValueExpressionHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String attribute;
    /**
     * The only mutable part. The attribute, which equality rests on, stays fixed.
     */
    private String expression;
    private final Class<?> valueType;
    private final Class<?>[] paramClassTypes;
    private final Object[] paramValues;

    public ValueExpressionHolder(String attribute, String expression, Class<?> valueType) {
        this(attribute, expression, valueType, null, null);
    }

    public ValueExpressionHolder(String attribute, String expression, Class<?> valueType, Class<?>[] paramClassTypes,
            Object[] paramValues) {
        this.attribute = attribute;
        this.expression = expression;
        this.valueType = valueType;
        // Both arrays are kept as given, not copied. Both are null for a plain value expression.
        this.paramClassTypes = paramClassTypes;
        this.paramValues = paramValues;
    }

    /**
     * @return a holder that only stands for the attribute, for looking one up in a list
     */
    public static ValueExpressionHolder get(String attribute) {
        // Such a probe equals any holder of the same attribute, so it can serve `List.indexOf`,
        // `contains` or `remove`.
        return new ValueExpressionHolder(attribute, null, null);
    }

    public String getAttribute() {
        return attribute;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    /**
     * @return the parameter types of a method expression, or null for a plain value expression
     */
    public Class<?>[] getParamClassTypes() {
        return paramClassTypes;
    }

    public Object[] getParamValues() {
        return paramValues;
    }

    @Override
    public boolean equals(Object obj) {
        // A holder with a null attribute equals nothing, not even itself, so it cannot be found in
        // a list.
        return obj instanceof ValueExpressionHolder && attribute != null
                && attribute.equals(((ValueExpressionHolder) obj).attribute);
    }

    @Override
    public int hashCode() {
        // Matches `equals`, which compares only the attribute.
        return attribute == null ? 0 : attribute.hashCode();
    }
}
