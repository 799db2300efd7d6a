package com.obviro.nvcore.license;

import java.io.Serializable;

/**
 * Why a licence was not accepted.
 */
public class LicenseErrorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum LicenseErrorType {
        /** The licence has run out. */
        EXPIRED,
        /** The licence could not be verified. */
        INVALID,
        /** No licence could be read. */
        UNKNOWN
    }

    private final LicenseErrorType errorType;
    /**
     * Product and edition may be null. `LicenseManager` gives the file name as product for an
     * unverified file, and null for both when nothing was loaded.
     */
    private final String product;
    private final String edition;
    private final String message;

    public LicenseErrorInfo(LicenseErrorType errorType, String product, String edition, String message) {
        this.errorType = errorType;
        this.product = product;
        this.edition = edition;
        this.message = message;
    }

    public LicenseErrorType getErrorType() {
        return errorType;
    }

    public String getProduct() {
        return product;
    }

    public String getEdition() {
        return edition;
    }

    public String getMessage() {
        return message;
    }
}
