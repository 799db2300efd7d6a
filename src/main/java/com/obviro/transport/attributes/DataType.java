package com.obviro.transport.attributes;

import com.obviro.common.pattern.IValueEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * The type of an attribute's value. The numeric value is the code the application server knows
 * the type by (attribute infos carry that code).
 */
public enum DataType implements IValueEnum<Integer> {
    /**
     * The codes are what attribute infos carry; fromValue gives null for any code not listed here.
     */
    STRING(1, String.class),
    INT(2, Integer.class),
    DATE(3, Date.class),
    GRAPHIC(4, String.class),
    SET(5, Collection.class),
    OWOID(6, String.class),
    BOOL(7, Boolean.class),
    LONG(8, Long.class),
    FLOAT(9, Float.class),
    DOUBLE(10, Double.class),
    IP(11, String.class),
    EXT_STRING(12, String.class),
    CODED_VALUE(13, String.class),
    SCRIPT(14, String.class),
    DATETIME(15, Date.class),
    MEMBERSHIP(16, String.class),
    DECIMAL(18, BigDecimal.class),
    DOMAIN(20, Long.class);

    private final int value;
    private final Class<?> valueClass;

    DataType(int value, Class<?> valueClass) {
        this.value = value;
        this.valueClass = valueClass;
    }

    @Override
    public Integer value() {
        return value;
    }

    /**
     * The Java class of a value of this type.
     */
    public Class<?> getValueClass() {
        return valueClass;
    }

    public boolean isNumber() {
        // True for INT, LONG, FLOAT, DOUBLE, DECIMAL and DOMAIN.
        return Number.class.isAssignableFrom(valueClass);
    }

    /**
     * The type with the given code, or null when no type has it.
     */
    public static DataType fromValue(int value) {
        return IValueEnum.Resolver.resolve(DataType.class, value);
    }

    /**
     * Converts a value to this type: a value of the right class is kept, text is parsed (numbers,
     * booleans, dates as milliseconds), a number is widened or narrowed; blank text gives null.
     *
     * @throws IllegalArgumentException when the value can't be read as this type
     */
    public Serializable convert(Object o) {
        if (o == null || valueClass.isInstance(o)) {
            return (Serializable) o;
        }
        // Blank text gives null for every type, STRING included: "  " becomes null.
        if (o instanceof String && ((String) o).trim().length() == 0) {
            return null;
        }
        try {
            if (isNumber()) {
                // Read through BigDecimal so that the exact conversions can check range and
                // fraction: "12.0" gives INT 12, while "2.5" and "3000000000" fail for INT.
                BigDecimal n = o instanceof Number ? new BigDecimal(o.toString()) : new BigDecimal(o.toString().trim());
                switch (this) {
                case INT:
                    return n.intValueExact();
                case LONG:
                case DOMAIN:
                    return n.longValueExact();
                case FLOAT:
                    // FLOAT and DOUBLE round without failing; a value out of their range becomes
                    // infinity.
                    return n.floatValue();
                case DOUBLE:
                    return n.doubleValue();
                default:
                    // DECIMAL keeps the BigDecimal.
                    return n;
                }
            }
            if (valueClass == Boolean.class) {
                String s = o.toString().trim();
                // Only true or false are accepted, in any case; "yes" and "1" fail.
                if (!"true".equalsIgnoreCase(s) && !"false".equalsIgnoreCase(s)) {
                    throw new IllegalArgumentException("Not a " + name() + " value: " + o);
                }
                return Boolean.valueOf(s);
            }
            if (valueClass == Date.class) {
                // Milliseconds since the epoch, from a number or its text; a formatted date fails.
                return o instanceof Number ? new Date(((Number) o).longValue()) : new Date(Long.parseLong(o.toString().trim()));
            }
            if (valueClass == String.class) {
                // Any other object becomes its text, e.g. Integer 5 gives "5".
                return o.toString();
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Not a " + name() + " value: " + o, e);
        }
        // Reached only for SET when the value is not a collection.
        throw new IllegalArgumentException("Not a " + name() + " value: " + o);
    }
}
