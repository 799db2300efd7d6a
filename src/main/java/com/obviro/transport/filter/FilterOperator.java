package com.obviro.transport.filter;

/**
 * Comparison of a criteria. The numeric value is the code the application server knows the
 * operator by.
 */
public enum FilterOperator {
    /**
     * The codes run from 100 to 124 with no gaps, and the server knows operators by them, so they
     * must not change. The name is a short symbol; the description reads as words.
     */
    EQUAL(100, "=", "Equals"),
    NOT_EQUAL(101, "!=", "Does not equal"),
    LT(102, "<", "Less than"),
    LTE(103, "<=", "Less than or equal to"),
    GT(104, ">", "Greater than"),
    GTE(105, ">=", "Greater than or equal to"),
    CONTAINS(106, "contains", "Contains"),
    DOES_NOT_CONTAIN(107, "not contains", "Does not contain"),
    BEGINS_WITH(108, "begins", "Begins with"),
    ENDS_WITH(109, "ends", "Ends with"),
    IN(110, "in", "Is one of"),
    BETWEEN(111, "between", "Is between"),
    WITHIN_LAST(112, "within last", "Is within the last"),
    WITHIN_NEXT(113, "within next", "Is within the next"),
    LIKE(114, "like", "Is like"),
    REGEX(115, "regex", "Matches"),
    NOT_IN(116, "not in", "Is not one of"),
    DOES_NOT_BEGIN_WITH(117, "not begins", "Does not begin with"),
    DOES_NOT_END_WITH(118, "not ends", "Does not end with"),
    REGEX_NOT_MATCH(119, "not regex", "Does not match"),
    NOT_SPECIFIED(120, "not specified", "Is not specified"),
    SPECIFIED(121, "specified", "Is specified"),
    NOT_LIKE(122, "not like", "Is not like"),
    NOT_WITHIN_LAST(123, "not within last", "Is not within the last"),
    NOT_BETWEEN(124, "not between", "Is not between");

    private final int value;
    private final String name;
    private final String description;

    FilterOperator(int value, String name, String description) {
        this.value = value;
        this.name = name;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    /**
     * Enum.name() still returns the constant name, e.g. NOT_EQUAL, while this returns the symbol
     * "!=".
     */
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
