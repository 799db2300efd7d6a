package com.obviro.netview.ui.component.rc.jobviewer;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * The job viewer on a job the server does not know: it shows that there is no such job, tells its
 * listener the job ended without success and asks no more.
 */
public class JobControllerTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void anUnknownJobEndsThePolling() throws Exception {
        // The viewer is called as from within a page request.
        Screen.inRequest();
        final List<String> completed = new ArrayList<String>();
        JobController viewer = JobController.getInstance();
        viewer.addListener(new IJobViewerCompleteListener() {
            public void jobComplete(String jobId, boolean success) {
                completed.add(jobId + "/" + success);
            }
        });

        viewer.setJob("no-such-job");

        // Exactly one entry: a second one would mean the viewer kept asking after the unknown job
        // had ended.
        assertEquals("[no-such-job/false]", completed.toString());
    }
}
