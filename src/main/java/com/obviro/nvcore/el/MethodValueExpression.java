package com.obviro.nvcore.el;

import java.util.Arrays;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.PropertyNotWritableException;
import javax.el.ValueExpression;

/**
 * A read-only value expression whose value is a method expression invoked with fixed parameters,
 * e.g. {@code #{permissionManager.isAuthorized}} called with a permission bundle.
 */
public class MethodValueExpression extends ValueExpression {
    private static final long serialVersionUID = 1L;

    private final MethodExpression method;
    /**
     * Kept as given, not copied, and passed to every `invoke`.
     */
    private final Object[] params;
    private final Class<?> type;

    public MethodValueExpression(MethodExpression method, Object[] params, Class<?> type) {
        this.method = method;
        this.params = params;
        this.type = type;
    }

    @Override
    public Object getValue(ELContext context) {
        // Each read invokes the method again, and no result is cached. The result is not coerced
        // to the declared type.
        return method.invoke(context, params);
    }

    @Override
    public void setValue(ELContext context, Object value) {
        throw new PropertyNotWritableException(getExpressionString());
    }

    @Override
    public boolean isReadOnly(ELContext context) {
        return true;
    }

    @Override
    public Class<?> getType(ELContext context) {
        return type;
    }

    @Override
    public Class<?> getExpectedType() {
        return type;
    }

    @Override
    public String getExpressionString() {
        return method.getExpressionString();
    }

    @Override
    public boolean isLiteralText() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MethodValueExpression)) {
            return false;
        }
        MethodValueExpression other = (MethodValueExpression) obj;
        // The type is left out of equality, so two expressions differing only in declared type are
        // equal. `hashCode` follows the same rule.
        return method.equals(other.method) && Arrays.equals(params, other.params);
    }

    @Override
    public int hashCode() {
        // Example: 31 times the method's hash, plus `Arrays.hashCode(params)`. A null params array
        // adds 0.
        return 31 * method.hashCode() + Arrays.hashCode(params);
    }
}
