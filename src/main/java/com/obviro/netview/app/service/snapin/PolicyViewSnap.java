/*
 * Keeps the ServiceViewSnap behaviour and changes only the title, which comes from the policy view
 * message category.
 */
package com.obviro.netview.app.service.snapin;

/**
 * Snap-in listing policy profiles.
 */
public class PolicyViewSnap
        extends ServiceViewSnap
{

    public static final String SNAP_ID = "pvsnapid";

    protected static final String MSG_CAT = "snapin.policyview";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, "title");
    }
}
