package com.obviro.netview.ui.component.core;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.ui.component.popup.styles.AlertStyle;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.messaging.Message;
import com.obviro.web.component.util.ContextUtil;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.util.Formatter;

import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 
 * Utility class responsible for displaying Growl alerts
 * 
 */
public class Notify
{

    /**
     * Passed as a timeout, it is left unscaled so the alert stays until closed.
     */
    public static final int NO_TIMEOUT = -1;

    private static final int DEFAULT_TIMEOUT = 6;

    private static final int DEFAULT_ERROR_TIMEOUT = 9;

    private static final String ALERT_PATH = "/images/alerts/";

    /**
     * Shared instance without its own context; displayGrowl then resolves the context per call.
     */
    private static final Notify instance = new Notify();

    private FacesContext context;

    private Notify()
    {
        // Singleton instance for convenience.
    }

    private Notify(FacesContext context)
    {
        this.context = context;
    }


    /**
     * Gets an instance of the notification utility.
     * 
     * @return Notification utility instance
     */
    public static Notify getInstance()
    {
        return instance;
    }

    public static Notify getInstance(FacesContext context)
    {

        // Returns a new instance bound to the given context, used for calls from outside the
        // current request.
        return new Notify(context);
    }

    public void clearAll()
    {
        JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(),
                "Growl.clearAll();");
    }


    /**
     * Displays a <code>SUCCESS</code> level Growl alert message.
     * 
     * @param message The message
     */
    public void success(String message)
    {
        show(AlertType.SUCCESS, MessageFactory.get("notify.title.success"),
                message);
    }

    /**
     * Displays a <code>SUCCESS</code> Growl alert message.
     * 
     * @param actionType The type of action performed (Assets, Templates, etc)
     * @param action The action taken (deleted, added, etc.)
     * @param count The number of entities.
     */
    public void success(String actionType, String action, int count)
    {

        Formatter f = new Formatter();

        // For example, count 3 gives "(3) Asset\'s were deleted"; the backslash keeps the quote
        // escaped in the script string.
        if (count > 1)
            f.format("(%d) %s\\'s were %s", count, actionType, action);
        else
            f.format("%s was %s", actionType, action);
        try
        {
            this.show(AlertType.SUCCESS, MessageFactory.get("notify.title.success"), f.toString());
        }
        finally
        {
            // The formatter is closed even if showing the alert throws.
            f.close();
        }
    }

    public void showNVSError(NVSError error)
    {

        AlertType alertType = AlertType.ERROR;
        // Only WARN errors show as warnings; every other type is shown as an error.
        if (error.getType() == NVSErrorType.WARN)
            alertType = AlertType.WARN;
        this.show(alertType, MessageFactory.getErrorStatus(error.getType()),
                error.getMessage());
    }

    /**
     * Displays an <code>ERROR</code> level Growl alert message.
     * 
     * @param message The message
     */
    public void error(String message)
    {
        show(AlertType.ERROR, MessageFactory.get("notify.title.error"), message);
    }

    /**
     * Display an <code>ERROR</code> level Growl alert with custom message and title.
     * 
     * @param title The title
     * @param message The message
     */
    public void error(String title, String message)
    {
        show(AlertType.ERROR, title, message);
    }

    /**
     * Displays a <code>WARNING</code> level Growl alert with a generic warning title.
     * 
     * @param message The message
     */
    public void warn(String message)
    {
        show(AlertType.WARN, MessageFactory.get("notify.title.warn"), message);
    }

    /**
     * Display a <code>WARNING</code> level Growl alert with custom message and title.
     * 
     * @param title The title
     * @param message The message
     */
    public void warn(String title, String message)
    {
        show(AlertType.WARN, title, message);
    }

    /**
     * Displays a custom notification message with visible title
     * 
     * @param title Message title
     * @param message Message text
     */
    public void show(String title, String message)
    {
        displayGrowl(null, title, message, DEFAULT_TIMEOUT);
    }

    /**
     * Display an info, warn or error message
     * 
     * @param type the type of alert (INFO, WARN, ERROR)
     * @param title visible Growl title (optional)
     * @param message message content
     */
    public void show(AlertType type, String title, String message)
    {
        // Errors stay longer (9 s) than other alerts (6 s).
        displayGrowl(ALERT_PATH + AlertStyle.getImage(type, true), title, message,
                type == AlertType.ERROR ? DEFAULT_ERROR_TIMEOUT : DEFAULT_TIMEOUT);
    }

    /**
     * Convenience method for job submission popups
     * 
     * @param executionOrJobName
     */
    public void jobSubmitted(String executionOrJobName)
    {
        show(AlertType.INFO, MessageFactory.get("notify.submitted.title"),
                MessageFactory.fetch("notify.submitted", executionOrJobName == null ? "?" : executionOrJobName));
    }


    /**
     * 
     * Display a growl notify from a custom icon URL with visible Title
     * 
     * @param iconUrl path to custom icon
     * @param title Message title
     * @param message Message text
     */
    public void show(String iconUrl, String title, String message)
    {
        displayGrowl(iconUrl, title, message, DEFAULT_TIMEOUT);
    }

    /**
     * Display a growl notify without icon with visible Title
     * 
     * @param title Message title
     * @param message Message text
     * @param timeout timeout in seconds to display message, -1 infinite timeout
     */
    public void show(String title, String message, int timeout)
    {
        displayGrowl(null, title, message, timeout);
    }

    /**
     * Shows an alert with a default icon for the type
     * 
     * @param type the type of alert (INFO, WARN, ERROR)
     * @param title Message tite
     * @param message Message content
     * @param timeout Message timeout or -1 (NO_TIMEOUT)
     */
    public void show(AlertType type, String title, String message, int timeout)
    {
        displayGrowl(ALERT_PATH + AlertStyle.getImage(type, true), title, message, timeout);
    }


    /**
     * 
     * Display a growl notify from a custom icon URL with visible Title
     * 
     * @param iconUrl path to custom icon
     * @param title Message title
     * @param message Message text
     * @param timeout timeout in seconds to display message
     */
    public void show(String iconUrl, String title, String message, int timeout)
    {
        displayGrowl(iconUrl, title, message, timeout);
    }

    public static AlertType alertFromPriority(Message.Priority priority)
    {
        // Any priority other than DEFAULT and NOTIFICATION maps to ERROR; a null priority throws
        // NullPointerException.
        switch (priority)
        {
            case DEFAULT:
                return AlertType.INFO;
            case NOTIFICATION:
                return AlertType.WARN;
            default:
                return AlertType.ERROR;
        }
    }

    /**
     * 
     * @param image
     * @param title
     * @param message
     * @param seconds
     */
    private void displayGrowl(String image, String title, String message, int seconds)
    {
        /* No timeout means to sticky the alert until closed manually */
        seconds = seconds > -1 ? (seconds * 1000) : seconds;

        if (message != null)
        {
            // Content will be escaped in the javascript cal so we have to
            // manually escape any single quotes. The message text is
            // HTML-escaped before line breaks are converted to <br>.
            message = StringEscapeUtils.escapeHtml(message).replaceAll("'", "&#39;").replaceAll("\n", "<br>");
        }

        FacesContext facesContext;

        if (context != null)
        {
            facesContext = context;
        }
        else
        {
            // Outside a request the push worker's context is used when available.
            facesContext = PushWorker.isInitialized() ?
                PushWorker.getInstance().getState().getFacesContext() :
                FacesContext.getCurrentInstance();
        }

        // FIXME: Verify determination whether or not it is rendering within a
        // portal
        // or faces. Image paths should be valid from either context.
        String path;

        if (image != null)
        {

            path = ContextUtil.getPortletResourcePath(image);

            // Falls back to the webapp path when no portlet resource path is found.
            if (path == null)
                path = "/netview/" + image;

            JavascriptContext.addJavascriptCall(facesContext, "Growl.show({image_path:'"
                    + path + "', title:'" + StringEscapeUtils.escapeJavaScript(title) + "', message:'"
                    + StringEscapeUtils.escapeJava(message)
                    + "', timeout:" + seconds + "});");
        }
        else
        {

            JavascriptContext.addJavascriptCall(facesContext, "Growl.show({title:'"
                    + StringEscapeUtils.escapeJavaScript(title) + "', message:'"
                    + StringEscapeUtils.escapeJava(message)
                    + "', timeout:" + seconds + "});");
        }

    }
}
