package release;

import com.obviro.netview.app.Portlets;

/**
 * Development switches of the build, off unless the JVM is started with the system property set to
 * true: "development" (development mode), "development.debug" (extra debug logging),
 * "development.alldeployments" (all firmware suppliers offered).
 */
public final class Development {

    /**
     * Boolean.getBoolean reads the property once, when the class loads, so setting it later has no
     * effect. Only "true", in any letter case, turns a switch on.
     */
    public static final boolean isEnabled = Boolean.getBoolean("development");

    public static final boolean isDebugEnabled = Boolean.getBoolean("development.debug");

    public static final boolean isAllDeployments = Boolean.getBoolean("development.alldeployments");

    /**
     * Portlets for development and testing only: enabled in development mode or when the
     * "development.testsuite" property is true, disabled otherwise.
     */
    public static final Portlets[] disabledPortlets = { Portlets.TEST_SUITE };

    private Development() {
    }
}
