package com.obviro.changemgmt.interfaces.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The criteria of a compliance policy: its terms, and whether a configuration complies when any
 * term matches or only when all do.
 */
public class PolicyCriteriaDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean any;
    /**
     * Starts empty, but setTerms can replace it with null or with any list the caller passes.
     */
    private List<PolicyCriteriaTermDTO> terms = new ArrayList<PolicyCriteriaTermDTO>();

    public boolean isAny() {
        return any;
    }

    public void setAny(boolean any) {
        this.any = any;
    }

    public List<PolicyCriteriaTermDTO> getTerms() {
        return terms;
    }

    public void setTerms(List<PolicyCriteriaTermDTO> terms) {
        this.terms = terms;
    }

    /**
     * Appends the term.
     */
    public void addTerm(PolicyCriteriaTermDTO term) {
        // Covers a prior setTerms(null). A list given to setTerms is appended to in place, so the
        // caller's list changes too.
        if (terms == null) {
            terms = new ArrayList<PolicyCriteriaTermDTO>();
        }
        terms.add(term);
    }
}
