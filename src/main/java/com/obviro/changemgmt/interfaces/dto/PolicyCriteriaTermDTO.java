package com.obviro.changemgmt.interfaces.dto;

import java.io.Serializable;
import java.util.List;

/**
 * One criterion of a compliance policy: how the criteria text is applied (the operand), the text,
 * for a count the comparison and value, and the parts of the configuration it is checked against.
 */
public class PolicyCriteriaTermDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0 when never set.
     */
    private int operand;
    private String criteria;
    private String countOperator;
    /**
     * Boxed, so a value that was never set (null) can be told apart from 0.
     */
    private Integer countValue;
    private Boolean criteriaCaseSensitive;
    private Boolean criteriaMultiLine;
    /**
     * Null until set. Unlike the terms of PolicyCriteriaDTO, no empty list is made here.
     */
    private List<InputSourceCriteriaDTO> sourceCriteria;

    public int getOperand() {
        return operand;
    }

    public void setOperand(int operand) {
        this.operand = operand;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    /**
     * @return the comparison of a count criterion: GT, LT, EQ, NE, LTE or GTE
     */
    public String getCountOperator() {
        return countOperator;
    }

    public void setCountOperator(String countOperator) {
        this.countOperator = countOperator;
    }

    public Integer getCountValue() {
        return countValue;
    }

    public void setCountValue(Integer countValue) {
        this.countValue = countValue;
    }

    /**
     * Null when never set, so unboxing the result into a boolean then throws NullPointerException.
     */
    public Boolean isCriteriaCaseSensitive() {
        return criteriaCaseSensitive;
    }

    public void setCriteriaCaseSensitive(Boolean criteriaCaseSensitive) {
        this.criteriaCaseSensitive = criteriaCaseSensitive;
    }

    /**
     * Null when never set, like isCriteriaCaseSensitive.
     */
    public Boolean isCriteriaMultiLine() {
        return criteriaMultiLine;
    }

    public void setCriteriaMultiLine(Boolean criteriaMultiLine) {
        this.criteriaMultiLine = criteriaMultiLine;
    }

    public List<InputSourceCriteriaDTO> getSourceCriteria() {
        return sourceCriteria;
    }

    public void setSourceCriteria(List<InputSourceCriteriaDTO> sourceCriteria) {
        this.sourceCriteria = sourceCriteria;
    }
}
