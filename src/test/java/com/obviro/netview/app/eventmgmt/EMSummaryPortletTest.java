package com.obviro.netview.app.eventmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.core.NVHelpUtil;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.standalone.StandAlonePortal;
import com.sun.faces.application.ViewHandlerImpl;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Alarms portlet on its stand-alone page (portlet.iface?id=EM_Alarm&portlet=1_WAR_netview), opened in
 * Chrome.
 */
public class EMSummaryPortletTest {

    private ComponentTest.TestContext page;

    @Before
    public void openThePage() {
        page = new ComponentTest.TestContext();
        page.getApplication().setViewHandler(new ViewHandlerImpl());
        // These are the id and portlet parameters of the stand-alone page's address.
        page.parameters.put("id", "EM_Alarm");
        page.parameters.put(StandAlonePortal.PORTLET_PARAM, "1_WAR_netview");
        // A Chrome user agent, which the sound markup below is checked for.
        page.headers.put("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
    }

    @After
    public void closeThePage() {
        // The page context is released so it does not carry over into the next test.
        page.release();
    }

    /** The page's toolbar (Help, Settings, Refresh) comes with the Alarms portlet's own help marker, also in its postbacks. */
    @Test
    public void thePageHasTheAlarmsHelp() {
        assertEquals("SynAlarmSmall", NVHelpUtil.getHelpMarkerSummary());
        // With the parameters cleared, as in a postback without them, the help marker must still
        // be the Alarms one.
        page.parameters.clear();
        assertEquals("SynAlarmSmall", NVHelpUtil.getHelpMarkerSummary());
    }

    /** With "Play a sound for new alarms" on (the portlet's sound preferences), a new alarm's sound is audio for Chrome. */
    @Test
    public void theSoundIsAudioForChrome() throws Exception {
        AudibleAlarmPrefs sound = new AudibleAlarmPrefs(Preferences.getInstance()).initialize();
        page.parameters.clear();
        sound.setSoundEnabled(true);
        EMSummaryPortlet alarms = new EMSummaryPortlet();
        // The portlet's private sound model is replaced by reflection, so it uses these
        // preferences with sound switched on.
        Field prefs = EMSummaryPortlet.class.getDeclaredField("audibleModel");
        prefs.setAccessible(true);
        prefs.set(alarms, sound);
        alarms.onSoundSample(null);
        String markup = alarms.getAudioMarkup();
        // The markup is the failure message, so a failing run shows what was rendered.
        assertTrue(markup, markup.contains("type='audio/mpeg'") && markup.contains("/support/audio/bell.mp3"));
    }
}
