package release;

/**
 * Release of this web application.
 */
public final class ReleaseInfo {

    /** the build, shown as the portal version */
    public static final String BUILD = "1.0-SNAPSHOT";

    /**
     * BUILD is a compile-time constant, so its value is copied into the classes that read it.
     * Those classes must be recompiled when it changes.
     */
    private ReleaseInfo() {
    }
}
