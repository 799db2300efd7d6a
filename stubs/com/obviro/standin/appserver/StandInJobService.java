// Stand-in for the application server's job service (IJobService): the jobs the other stand-in services ran, kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.job.IJobService;
import com.obviro.nvsi.inventory.job.model.BaseJobNode;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.inventory.job.model.JobNode;
import com.obviro.nvsi.inventory.job.model.JobParams;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in commands no devices, so its jobs finish as they are made: a service that runs a
 * job ({@link #run}) gives its messages, worked out from the request and the store, and the web
 * tier is told the job is complete.
 */
public class StandInJobService implements IJobService
{
    /** Message types (1 debug to 5 critical error). */
    static final int INFO = 2;
    static final int WARNING = 3;
    static final int ERROR = 4;
    /** Job statuses besides success. */
    static final int STATUS_FAILURE = 2;
    static final int STATUS_WARNING = 3;

    private final Map<String, JobNode> jobs = new HashMap<String, JobNode>();
    private long nextJob = 1;

    /**
     * Records a finished job with the messages (type, text pairs); it failed when one is an error,
     * ended with warnings when one is a warning, and succeeded otherwise.
     * 
     * @return the job's id
     */
    synchronized String run(String description, Object... messages)
    {
        Date now = new Date();
        JobNode job = new JobNode();
        job.setId("Job::" + nextJob++);
        job.setDescription(description);
        job.setTime(now);
        job.setUserID(String.valueOf(StandInCall.userId()));
        boolean failed = false;
        boolean warned = false;
        for (int i = 0; i + 1 < messages.length; i += 2)
        {
            JobMessage m = new JobMessage();
            m.setId(job.getId() + "-" + (i / 2 + 1));
            m.setType((Integer) messages[i]);
            m.setMsgText((String) messages[i + 1]);
            m.setTime(now);
            m.setUserID(job.getUserID());
            job.add(m);
            failed |= m.getType() >= ERROR;
            warned |= m.getType() == WARNING;
        }
        job.setState(JobNode.STATE_FINISHED);
        job.setStatus(failed ? STATUS_FAILURE : warned ? STATUS_WARNING : JobNode.STATUS_SUCCESS);
        job.setCompletedTime(now);
        jobs.put(job.getId(), job);
        StandInMessages.jobComplete(job.getId(), description,
            failed ? NVSError.create(NVSErrorType.TASK, description + " failed") : null);
        return job.getId();
    }

    /**
     * The job with only the messages of the types (all when none are given).
     */
    public synchronized JobParams getJobFilterbyType(String jobId, List<Integer> messageTypes)
    {
        JobNode job = jobId != null ? jobs.get(jobId) : null;
        if (job == null)
        {
            JobParams p = new JobParams();
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no job " + jobId));
            return p;
        }
        JobNode copy = new JobNode();
        copy.setId(job.getId());
        copy.setDescription(job.getDescription());
        copy.setTime(job.getTime());
        copy.setUserID(job.getUserID());
        copy.setState(job.getState());
        copy.setStatus(job.getStatus());
        copy.setCompletedTime(job.getCompletedTime());
        for (BaseJobNode child : job.getChildren())
        {
            JobMessage m = (JobMessage) child;
            if (messageTypes == null || messageTypes.isEmpty() || messageTypes.contains(m.getType()))
            {
                JobMessage c = new JobMessage();
                c.setId(m.getId());
                c.setType(m.getType());
                c.setMsgText(m.getMsgText());
                c.setDetails(m.getDetails());
                c.setTime(m.getTime());
                c.setUserID(m.getUserID());
                copy.add(c);
            }
        }
        return new JobParams(copy);
    }

    /**
     * The stand-in's jobs have finished when they are made: nothing is left to cancel.
     */
    public synchronized void cancelJob(String jobId)
    {
        if (jobId == null || !jobs.containsKey(jobId))
            throw new IllegalArgumentException("There is no job " + jobId);
    }
}
