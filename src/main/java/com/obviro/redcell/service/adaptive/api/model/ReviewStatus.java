package com.obviro.redcell.service.adaptive.api.model;

/**
 * Where a service stands in review before it is deployed.
 */
public enum ReviewStatus {
    /**
     * Entries carry no code; renaming one changes name() and valueOf lookups.
     */
    NOT_REQUIRED, SUBMITTIED, PENDING, APPROVED, REJECTED
}
