package com.obviro.nvsi.sc;

import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.redcell.service.adaptive.api.model.ReviewStatus;

import java.io.Serializable;
import java.util.List;

/**
 * Reviews of services before they are deployed.
 */
public interface ISCServiceReview
{
    /**
     * Whether the service may be submitted for review now; submitService takes a list, so a caller
     * can test each service first.
     */
    boolean isSubmitEnabled(String serviceOid);

    /**
     * Submits the services for review; gives the job's id.
     */
    String submitService(List<String> serviceOids);

    /**
     * The service under review with its members, as a tree.
     */
    ServiceTreeNode getReview(String serviceOid);

    /**
     * Sets the review status of the services, telling their users when asked to; the result holds,
     * by service oid, the id of the user told.
     */
    SimpleMapModelParams<String, Serializable> updateStatus(List<String> serviceOids, ReviewStatus status, boolean notify);
}
