package com.obviro.netview.app.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Portlets;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The Tutorial portlet is defined with the setup task whose tutorial it shows; the tutorial
 * bundle holds that task's text. Without it the portlet shows only its default notice.
 */
public class TutorialPortletDefinitionTest {

    @Test
    public void tutorialPortletShowsASetupTaskTheBundleNames() throws Exception {
        Properties prefs = new Properties();
        // The path is relative to the working directory, so the test must run from the project
        // root.
        prefs.load(new FileInputStream("src/main/webapp/WEB-INF/portlet-preferences.properties"));
        // The task is stored under the portlet's id joined by a dot to the entity type key.
        String task = prefs.getProperty(Portlets.TUTORIAL.getPortletId() + "." + TutorialPortlet.ENTITY_TYPE);

        assertNotNull("tutorial portlet without a setup task", task);
        // The value is trimmed, and the task's first message, key suffix ".1", must exist.
        assertTrue(ResourceBundle.getBundle("localization.tutorial_messages").containsKey("tutorial.message." + task.trim() + ".1"));
    }
}
