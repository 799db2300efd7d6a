// Stand-in for the application server's job log: the jobs its other stand-in services run, each finished when it is made.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.inventory.job.model.JobNode;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Jobs by id. The stand-in commands no device, so a job does at once what it can with the store
 * (and reports what it found there) and is finished when it is made: its messages tell the outcome.
 */
public class StandInJobs
{
    /** Message types, as the web tier's job viewer reads them. */
    static final int INFO = 2;
    static final int WARNING = 3;
    static final int ERROR = 4;

    /** Job states and statuses. */
    static final int FINISHED = JobNode.STATE_FINISHED;
    static final int SUCCESS = JobNode.STATUS_SUCCESS;
    static final int FAILURE = 2;
    static final int WARNED = 3;

    private final Map<String, JobNode> jobs = new LinkedHashMap<String, JobNode>();
    private final StandInAuditService audit;
    private long next = 1;

    StandInJobs(StandInAuditService audit)
    {
        this.audit = audit;
    }

    /**
     * The audit service, which records the audited actions of the services that run jobs.
     */
    StandInAuditService audit()
    {
        return audit;
    }

    /**
     * A finished job: its status follows the worst message (an error fails it, a warning warns).
     * Each message is {type, text}.
     * 
     * @return the job id
     */
    public synchronized String finish(String description, List<Object[]> messages)
    {
        Date now = new Date();
        JobNode job = new JobNode();
        job.setId("Job::" + next++);
        job.setDescription(description);
        job.setTime(now);
        job.setCompletedTime(now);
        job.setUserID(audit.userName());
        job.setState(FINISHED);
        int status = SUCCESS;
        for (Object[] m : messages)
        {
            JobMessage msg = new JobMessage();
            msg.setId(job.getId() + "." + job.getChildCount());
            msg.setType((Integer) m[0]);
            msg.setMsgText((String) m[1]);
            msg.setTime(now);
            msg.setUserID(job.getUserID());
            job.add(msg);
            if ((Integer) m[0] >= ERROR)
                status = FAILURE;
            else if ((Integer) m[0] == WARNING && status == SUCCESS)
                status = WARNED;
        }
        job.setStatus(status);
        jobs.put(job.getId(), job);
        return job.getId();
    }

    /**
     * A finished job (see {@link #finish}) of an action the web tier follows by its token: the
     * completion of the action is sent to it.
     */
    public String action(String description, List<Object[]> messages)
    {
        String id = finish(description, messages);
        StandInMessages.actionComplete(id, description, error(messages));
        return id;
    }

    /**
     * A finished job (see {@link #finish}) the web tier follows by its job id: the completion of
     * the job is sent to it.
     */
    public String job(String description, List<Object[]> messages)
    {
        String id = finish(description, messages);
        StandInMessages.jobComplete(id, description, error(messages));
        return id;
    }

    /**
     * The first error of the messages, or null.
     */
    private static NVSError error(List<Object[]> messages)
    {
        for (Object[] m : messages)
        {
            if ((Integer) m[0] >= ERROR)
                return NVSError.create(NVSErrorType.TASK, (String) m[1]);
        }
        return null;
    }

    /**
     * A copy of the job, with only the messages of the types (all when null); null when there is
     * no such job.
     */
    public synchronized JobNode get(String jobId, List<Integer> messageTypes)
    {
        JobNode job = jobId != null ? jobs.get(jobId) : null;
        if (job == null)
            return null;
        JobNode copy = new JobNode();
        copy.setId(job.getId());
        copy.setDescription(job.getDescription());
        copy.setTime(job.getTime());
        copy.setCompletedTime(job.getCompletedTime());
        copy.setUserID(job.getUserID());
        copy.setState(job.getState());
        copy.setStatus(job.getStatus());
        for (int i = 0; i < job.getChildCount(); i++)
        {
            JobMessage m = (JobMessage) job.getChildAt(i);
            if (messageTypes != null && !messageTypes.contains(m.getType()))
                continue;
            JobMessage c = new JobMessage();
            c.setId(m.getId());
            c.setType(m.getType());
            c.setMsgText(m.getMsgText());
            c.setDetails(m.getDetails());
            c.setTime(m.getTime());
            c.setUserID(m.getUserID());
            copy.add(c);
        }
        return copy;
    }

    public synchronized boolean has(String jobId)
    {
        return jobId != null && jobs.containsKey(jobId);
    }
}
