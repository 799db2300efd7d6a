package com.obviro.ddi.view.form.validation;

import java.util.EnumSet;
import java.util.Set;

/**
 * Rules on a text value: a common pattern (matched by name with the client's pattern types) or a
 * regular expression of its own, and a maximum length.
 */
public class VText implements IElementValidator {

    private static final long serialVersionUID = 1L;

    /**
     * Common patterns; each name matches a pattern type of the web client.
     */
    public enum PatternType {
        EMAIL
    }

    private PatternType patternType;
    private String regexPattern;
    /**
     * Integer rather than int so that null can mean no limit.
     */
    private Integer maxLength;

    @Override
    public Set<ValueType> getSupportedTypes() {
        return EnumSet.of(ValueType.STRING);
    }

    /**
     * Checks values against a common pattern, in place of any regular expression set before.
     */
    public void setRegExp(PatternType patternType) {
        this.patternType = patternType;
        // Clears the regular expression so that at most one of the two is set; setRegexPattern
        // does the reverse. Passing null to either setter leaves neither set.
        this.regexPattern = null;
    }

    /**
     * @return whether a common pattern, rather than a regular expression of its own, is set
     */
    public boolean isCommonPatternType() {
        // True only when a common pattern was set last; false also when neither is set.
        return patternType != null;
    }

    public PatternType getPatternType() {
        return patternType;
    }

    public String getRegexPattern() {
        return regexPattern;
    }

    /**
     * Checks values against a regular expression of its own, in place of any common pattern.
     */
    public void setRegexPattern(String regexPattern) {
        this.regexPattern = regexPattern;
        this.patternType = null;
    }

    /**
     * @return the most characters allowed, or null for no limit
     */
    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }
}
