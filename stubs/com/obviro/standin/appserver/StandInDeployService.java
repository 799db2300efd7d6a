// Stand-in for the application server's deploy service (IDeployService): deploys of images and configlets answered with a job computed from the request and the store.
package com.obviro.standin.appserver;

import com.obviro.ddi.deploy.model.DeployData;
import com.obviro.ddi.deploy.model.DeployTarget;
import com.obviro.nvsi.netrestore.IDeployService;
import com.obviro.redcell.netrestore.nri.archive.ArchiveDeployData;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * A deploy names an image or configlet of {@link StandInOSImage} and its targets. The stand-in
 * commands no device, so a deploy is a finished job that tells, target by target, that nothing
 * was sent; a scheduled deploy is kept by {@link StandInScheduleService}.
 */
public class StandInDeployService implements IDeployService
{
    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInScheduleService schedules;

    StandInDeployService(StandInInventory store, StandInJobs jobs, StandInScheduleService schedules)
    {
        this.store = store;
        this.jobs = jobs;
        this.schedules = schedules;
    }

    public ReturnParams executeDeploy(DeployData deploy)
    {
        return run(deploy, false);
    }

    public ReturnParams scheduleDeploy(DeployData deploy, ScheduleData schedule)
    {
        return schedule("NetrestoreDeploy", deploy, schedule, deploy);
    }

    public ReturnParams executeDeployForConfiguration(ArchiveDeployData deploy)
    {
        return run(deploy != null ? deploy.getData() : null, deploy != null && deploy.isPreviewOnly());
    }

    public ReturnParams scheduleDeployForConfiguration(ArchiveDeployData deploy, ScheduleData schedule)
    {
        return schedule("NetrestoreArchive", deploy != null ? deploy.getData() : null, schedule, deploy);
    }

    private ReturnParams schedule(String type, DeployData deploy, ScheduleData schedule, java.io.Serializable model)
    {
        ReturnParams result = new ReturnParams();
        String error = check(deploy);
        if (error == null)
        {
            try
            {
                result.setToken(schedules.save(type, schedule, model));
            }
            catch (IllegalArgumentException x)
            {
                error = x.getMessage();
            }
        }
        if (error != null)
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, error));
        return result;
    }

    /**
     * @return what keeps the deploy from running, or null
     */
    private String check(DeployData deploy)
    {
        if (deploy == null)
            return "No deploy was given";
        if (deploy.getOsImageOID() == null || store.get(StandInOSImage.TYPE, deploy.getOsImageOID()) == null)
            return "There is no image " + deploy.getOsImageOID();
        if (deploy.getTargets() == null || deploy.getTargets().isEmpty())
            return "A deploy needs at least one target";
        return null;
    }

    private ReturnParams run(DeployData deploy, boolean preview)
    {
        ReturnParams result = new ReturnParams();
        String error = check(deploy);
        if (error != null)
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, error));
            return result;
        }
        BeanEntity image = store.get(StandInOSImage.TYPE, deploy.getOsImageOID());
        String name = image.getValue(StandInOSImage.PREFIX + "ArchiveName");
        List<Object[]> messages = new ArrayList<Object[]>();
        for (DeployTarget t : deploy.getTargets())
        {
            BeanEntity target = store.get(t.getEntityID());
            String targetName = target != null ? target.getValue(store.types().nameAttribute(target.getEntityType())) : null;
            if (target == null)
                messages.add(new Object[] { StandInJobs.ERROR, "There is no " + (t.isGroup() ? "group " : "device ") + t.getEntityID() });
            else
                messages.add(new Object[] { StandInJobs.WARNING, (preview ? "Not previewed on " : "Not deployed to ")
                    + (targetName != null ? targetName : t.getEntityID()) + ": this server commands no device" });
        }
        result.setToken(jobs.finish((preview ? "Preview deploy of " : "Deploy ") + name, messages));
        return result;
    }
}
