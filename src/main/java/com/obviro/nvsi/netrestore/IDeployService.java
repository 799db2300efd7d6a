package com.obviro.nvsi.netrestore;

import com.obviro.ddi.deploy.model.DeployData;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.netrestore.nri.archive.ArchiveDeployData;

/**
 * Deploys of OS images and configlets to devices; each gives the job's id as the token.
 */
public interface IDeployService
{
    ReturnParams executeDeploy(DeployData deploy);

    ReturnParams scheduleDeploy(DeployData deploy, ScheduleData schedule);

    /**
     * Takes archive deploy data rather than DeployData. The result token is still the job's id.
     */
    ReturnParams executeDeployForConfiguration(ArchiveDeployData deploy);

    ReturnParams scheduleDeployForConfiguration(ArchiveDeployData deploy, ScheduleData schedule);
}
