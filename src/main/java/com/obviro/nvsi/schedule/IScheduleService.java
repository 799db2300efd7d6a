package com.obviro.nvsi.schedule;

import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.schedule.model.ScheduleParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The scheduler: stored schedules, the parameters they run with, and their execution.
 */
public interface IScheduleService
{
    /**
     * The schedule types, by category, with their descriptions.
     */
    Map<String, String> getScheduleTypes();

    /**
     * The schedule types of configuration management, by category, with their descriptions.
     */
    Map<String, String> getConfigurationManagementScheduleTypes();

    /**
     * The schedule, with the parameters model of its type and that model's id.
     */
    ScheduleParams<Serializable> getScheduleData(String scheduleOid);

    /**
     * The schedule of a task, with the task and its loaded parameters.
     */
    ScheduleParams<Serializable> getScheduleWithTaskData(String scheduleOid);

    /**
     * Stores a schedule with the parameters model it runs with; id identifies the parameters
     * (null for a new schedule).
     */
    ModificationParams saveScheduleData(String id, ScheduleData schedule, Serializable model);

    /**
     * Deletes the schedules.
     */
    ReturnParams deleteSchedule(List<String> scheduleOids);

    /**
     * Enables or disables every given schedule.
     */
    ReturnParams enableSchedules(List<String> scheduleOids, boolean enable);

    /**
     * Runs the schedules now; the result's token is the job id.
     */
    ReturnParams executeSchedules(List<String> scheduleOids);

    /**
     * Single-schedule forms of the enable methods.
     */
    boolean isScheduleEnabled(String scheduleOid);

    void enableSchedule(String scheduleOid, boolean enable);
}
