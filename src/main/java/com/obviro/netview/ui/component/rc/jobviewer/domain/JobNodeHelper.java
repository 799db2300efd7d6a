/*
 * Maps job state and status codes and message type codes to icon file names, builds the default
 * visibility map per message type, and looks up localized state messages. Icon names are bare file
 * names; PREFIX_PATH holds the portlet resource path of the job image folder, computed once when
 * the class is initialized. The map's info entry is read from the job viewer settings on every
 * call, so each map reflects the setting at the moment it is built.
 */
package com.obviro.netview.ui.component.rc.jobviewer.domain;

import com.obviro.netview.app.core.cpanel.settings.panels.JobViewerSettings;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Maps;

import java.util.Map;

public class JobNodeHelper {

    public static String PREFIX_PATH = ContextUtil.getPortletResourcePath("/images/job/");

    // Job states
    public static final int CREATED = 0;
    public static final int IN_PROGRESS = 1;
    public static final int COMPLETED = 100;

    // Job not found
    public static final int JOB_NOT_FOUND = -100;

    // Job status
    public static final int NOT_STARTED = -1;
    public static final int RUNNING = 0;
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int WARNING = 3;
    public static final int CANCELLED = 4;

    // Message types
    public static final int TYPE_DEBUG = 1;
    public static final int TYPE_INFO = 2;
    public static final int TYPE_WARNING = 3;
    public static final int TYPE_ERROR = 4;
    public static final int TYPE_CRITICAL_ERROR = 5;
    public static final int TYPE_DEFAULT = 100;

    /**
     * Holds only info, warning and error; debug, critical error and default are not part of it.
     */
    public static final int[] TYPE_ARRAY = {TYPE_INFO, TYPE_WARNING, TYPE_ERROR};

    public static final String ICON_M_DEBUG = "showdebug.png";
    public static final String ICON_M_INFO = "info.png";
    public static final String ICON_M_WARNING = "warning-frame.png";
    public static final String ICON_M_ERROR = "error.png";

    public static final String ICON_M_UNKOWN = "question-frame.png";

    // Job node icon
    public static final String ICON_COMPLETED = "complete-shield.png";
    public static final String ICON_RUNNING = "running.gif";
    public static final String ICON_FAILURE = "failed-shield.png";
    public static final String ICON_CANCELLED = "failed.png";
    public static final String ICON_WARNING = "warning-shield.png";
    public static final String ICON_UNKOWN = "question-shield.png";

    public static final String MSG_STATE_CATEGORY = "jobview.state.%d";

    /**
     * Decides on state first: state COMPLETED (100) chooses by status, state value 4 (the
     * CANCELLED constant) gives the cancelled icon, and every other state, including CREATED and
     * IN_PROGRESS, shows the running icon. Example: state 100 with status 2 returns
     * failed-shield.png; state 1 with any status returns running.gif.
     */
    public static String getJobIcon(int state, int status) {
        switch (state) {
            case COMPLETED:
                switch (status) {
                    case RUNNING:
                        return ICON_RUNNING;
                    case SUCCESS:
                        return ICON_COMPLETED;
                    case FAILURE:
                        return ICON_FAILURE;
                    case WARNING:
                        return ICON_WARNING;
                    case CANCELLED:
                        return ICON_CANCELLED;
                    // Any other status, including NOT_STARTED (-1), gets the question-mark shield.
                    default:
                        return ICON_UNKOWN;
                }
            case CANCELLED:

                return ICON_CANCELLED;
            default:
                return ICON_RUNNING;
        }
    }

    /**
     * Error and critical error share one icon; any type not listed, including TYPE_DEFAULT (100),
     * falls back to the info icon.
     */
    public static String getMessageIcon(int type) {
        switch (type) {
            case TYPE_DEBUG:
                return ICON_M_DEBUG;
            case TYPE_INFO:
                return ICON_M_INFO;
            case TYPE_ERROR:
            case TYPE_CRITICAL_ERROR:
                return ICON_M_ERROR;
            case TYPE_WARNING:
                return ICON_M_WARNING;
            default:
                return ICON_M_INFO;
        }
    }

    /**
     * Builds a new map on each call from message type to whether that type is shown: debug hidden,
     * warning, error, critical error and default shown, info taken from the current settings.
     */
    public static Map<Integer, Boolean> getDefaultStateMap() {
        Map<Integer, Boolean> map = Maps.newHashMap();
        map.put(TYPE_DEBUG, Boolean.FALSE);
        map.put(TYPE_INFO, getInfoOverriden());
        map.put(TYPE_WARNING, Boolean.TRUE);
        map.put(TYPE_ERROR, Boolean.TRUE);
        map.put(TYPE_CRITICAL_ERROR, Boolean.TRUE);
        map.put(TYPE_DEFAULT, Boolean.TRUE);
        return map;
    }

    static Boolean isInfoOverriden;

    /**
     * Reads the settings on every call with no caching, so a changed setting takes effect on the
     * next call.
     */
    public static boolean getInfoOverriden() {
        return JobViewerSettings.getSettings().showInformationMessages();
    }

    /**
     * Get the localized message for a state type.
     * 
     * @param type
     * @return message
     */
    public static String getStateMessage(int type) {
        // Formats the type into the message key, e.g. type 100 gives jobview.state.100, then
        // resolves that key through MessageFactory.
        String msg = MessageFactory.get(String.format(MSG_STATE_CATEGORY, type));
        return msg;
    }
}
