package com.obviro.nvsi.inventory.job;

import java.util.List;

import com.obviro.nvsi.inventory.job.model.JobParams;

/**
 * The jobs that the server runs.
 */
public interface IJobService
{
  /**
   * @return the job tree, with only the messages of the given types
   */
  JobParams getJobFilterbyType(String jobId, List<Integer> messageTypes);

  /**
   * Takes the same job id that getJobFilterbyType uses.
   */
  void cancelJob(String jobId);
}
