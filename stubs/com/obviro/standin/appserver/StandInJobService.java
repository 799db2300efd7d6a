// Stand-in for the application server's job service (IJobService): the jobs of StandInJobs, every one already finished.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.job.IJobService;
import com.obviro.nvsi.inventory.job.model.JobNode;
import com.obviro.nvsi.inventory.job.model.JobParams;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.List;

/**
 * Answers the job viewer from {@link StandInJobs}; an unknown id is an error of type BOM (no such
 * object).
 */
public class StandInJobService implements IJobService
{
    private final StandInJobs jobs;

    StandInJobService(StandInJobs jobs)
    {
        this.jobs = jobs;
    }

    public JobParams getJobFilterbyType(String jobId, List<Integer> messageTypes)
    {
        JobNode job = jobs.get(jobId, messageTypes);
        JobParams params = new JobParams(job);
        if (job == null)
            params.setError(NVSError.create(NVSErrorType.BOM, "There is no job " + jobId));
        return params;
    }

    /**
     * Every job is finished when it is made: there is nothing left to cancel.
     */
    public void cancelJob(String jobId)
    {
    }
}
