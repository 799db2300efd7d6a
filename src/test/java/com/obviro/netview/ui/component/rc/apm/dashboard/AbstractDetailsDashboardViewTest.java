/*
 * Subclasses the dashboard page with an empty init and a getDashboardView that records each panel
 * it builds. It calls getView twice within a test faces request and checks that exactly one panel
 * was built and that it is the root's first child. The request is released in a finally block.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.ComponentTest;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

import org.junit.Test;

/**
 * A dashboard page asked for its view again keeps the dashboard it built the first time in its
 * root.
 */
public class AbstractDetailsDashboardViewTest {

    @Test
    public void theDashboardIsBuiltOnceForTwoViews() {
        ComponentTest.TestContext request = new ComponentTest.TestContext();
        try {
            final List<UIComponent> built = new ArrayList<UIComponent>();
            AbstractDetailsDashboardView page = new AbstractDetailsDashboardView() {
                @Override
                protected void init() {
                }

                @Override
                protected UIComponent getDashboardView() {
                    // Each call appends, so a second build would make the list's size two and fail
                    // the first assertion.
                    built.add(Component.panel().build());
                    return built.get(built.size() - 1);
                }
            };
            page.getView();
            page.getView();
            assertEquals(1, built.size());
            assertEquals(built.get(0), page.root.getChildren().get(0));
        } finally {
            request.release();
        }
    }
}
