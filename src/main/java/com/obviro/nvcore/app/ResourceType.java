package com.obviro.nvcore.app;

/**
 * How a registered text resource is sent (see {@code NVResourceProvider}).
 */
public enum ResourceType {
    /** Data read by a script. */
    TEXT("text/plain"),
    /** Text that changes while the page is open, shown as it is. */
    TEXT_DYNAMIC("text/plain"),
    /** Like TEXT_DYNAMIC, shown preformatted in an HTML page. */
    TEXT_DYNAMIC_PRE("text/html"),
    /** An HTML page. */
    HTML("text/html");

    /**
     * Carries no charset; the sender adds one if needed.
     */
    private final String contentType;

    ResourceType(String contentType) {
        // TEXT and TEXT_DYNAMIC share a content type, so only the provider's handling tells them
        // apart.
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
