package com.obviro.netview.ui.component.rc.jobviewer.domain;

import static org.junit.Assert.assertEquals;

import com.obviro.nvsi.inventory.job.model.BaseJobNode;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.inventory.job.model.JobNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JobChartDataTest {

    @Test
    public void chartPointsOfAJobTreeAreLabelledByKindAndOrderedByDuration() {
        JobNode job = new JobNode();
        job.setDescription("Backup configuration");
        JobNode step = new JobNode();
        step.setDescription("Collect running config");
        JobMessage message = new JobMessage();
        message.setMsgText("Connected over SSH");
        // The message is added before the step, so the children come out as message, then step.
        // They get durations 900 and 150 and indexes 0 and 1.
        job.add(message);
        job.add(step);

        // one point per child of the job, as the job viewer builds them, with the time each took
        List<JobChartData> points = new ArrayList<JobChartData>();
        long[] durations = { 900L, 150L };
        int index = 0;
        for (BaseJobNode child : job.getChildren()) {
            points.add(new JobChartData(durations[index], index, child));
            index++;
        }
        // The job itself is the last point, with index 2 and 1200.
        points.add(new JobChartData(1200L, index, job));
        // The sort is ascending by duration: step at 150, message at 900, then the job at 1200.
        Collections.sort(points);

        // A job node is labelled by its description and a message by its text.
        assertEquals("Collect running config", points.get(0).getLabel());
        assertEquals("Connected over SSH", points.get(1).getLabel());
        assertEquals("Backup configuration", points.get(2).getLabel());
        // The step keeps index 1 after sorting, so the index records the order of creation, not
        // the rank.
        assertEquals(1, points.get(0).getIndex());
    }
}
