package com.obviro.nvsi.inventory.job.model;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * A job tree as the server reports it.
 */
public class JobParams extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  private JobNode job;

  /**
   * The job is null until it is set.
   */
  public JobParams()
  {
  }

  public JobParams(JobNode job)
  {
    this.job = job;
  }

  public JobNode getJob()
  {
    return job;
  }

  public void setJob(JobNode job)
  {
    this.job = job;
  }
}
