// Stand-in for the application server's service review service (ISCServiceReview): the review states of the services the stand-in holds.
package com.obviro.standin.appserver;

import com.obviro.netview.common.PermDefs;
import com.obviro.nvsi.sc.ISCServiceReview;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.redcell.service.adaptive.api.model.ReviewStatus;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A service needs no review until it is submitted; a submitted one waits for approval or
 * rejection, and a rejected one can be submitted again. Templates are not reviewed. Each
 * submission remembers who submitted the service, the user to tell of its approval. A user may
 * approve or reject when its permissions let it execute the service review.
 */
public class StandInSCServiceReview implements ISCServiceReview
{
    private final StandInSCService services;
    private final StandInJobs jobs;
    private final StandInUserService users;
    private final Map<String, ReviewStatus> states = new HashMap<String, ReviewStatus>();
    private final Map<String, Long> submitters = new HashMap<String, Long>();

    StandInSCServiceReview(StandInSCService services, StandInJobs jobs, StandInUserService users)
    {
        this.services = services;
        this.jobs = jobs;
        this.users = users;
        services.setReview(this);
    }

    synchronized ReviewStatus status(String serviceOid)
    {
        ReviewStatus s = states.get(serviceOid);
        return s != null ? s : ReviewStatus.NOT_REQUIRED;
    }

    /**
     * A service the store no longer holds (deleted while a list still shows it) is not submitted.
     */
    public synchronized boolean isSubmitEnabled(String serviceOid)
    {
        ServiceNode n;
        try
        {
            n = services.getServiceTree(serviceOid).getData();
        }
        catch (NVServiceException e)
        {
            return false;
        }
        ReviewStatus s = status(serviceOid);
        return n.getState() != ServiceState.TEMPLATE && (s == ReviewStatus.NOT_REQUIRED || s == ReviewStatus.REJECTED);
    }

    public synchronized String submitService(List<String> serviceOids)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : serviceOids)
        {
            ServiceNode n = services.getServiceTree(oid).getData();
            if (!isSubmitEnabled(oid))
                messages.add(new Object[] { StandInJobs.ERROR, "Service " + n.getName() + " cannot be submitted for review" });
            else
            {
                states.put(oid, ReviewStatus.SUBMITTIED);
                submitters.put(oid, StandInCall.userId());
                messages.add(new Object[] { StandInJobs.INFO, "Submitted service " + n.getName() + " for review" });
            }
        }
        return jobs.job("Submit services for review", messages);
    }

    /**
     * The tree as for a preview, its preview text following as a message, marked approvable when
     * the user of the call may approve.
     */
    public ServiceTreeNode getReview(String serviceOid)
    {
        ServiceTreeNode node = services.getPreview(serviceOid);
        FunctionalPerm review = FunctionalPerm.get(PermDefs.SERVICES_APPROVAL_REVIEW);
        List<FunctionalPerm> perms = users.permissionsOf(StandInCall.userId());
        node.service().setAuthorizedForApproval(perms.contains(review)
            && perms.get(perms.indexOf(review)).has(FunctionalPerm.Permission.EXECUTE));
        return node;
    }

    /**
     * @return for each service, the id of the user who submitted it (null when no one did)
     */
    public synchronized SimpleMapModelParams<String, Serializable> updateStatus(List<String> serviceOids, ReviewStatus status, boolean notify)
    {
        Map<String, Serializable> submittedBy = new LinkedHashMap<String, Serializable>();
        for (String oid : serviceOids)
        {
            services.getServiceTree(oid);
            states.put(oid, status);
            submittedBy.put(oid, submitters.get(oid));
        }
        return new SimpleMapModelParams<String, Serializable>(submittedBy);
    }
}
