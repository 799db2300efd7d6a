package com.obviro.netview.controllers;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.LoginHelper;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.transport.error.NVSErrorType;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Backs the sign-in page of the stand-alone portal (login.jspx): signs the user in with the screen
 * name and password of the settings file, or shows the application's authentication failure
 * message.
 */
@Controller(name = "signIn", scope = Scope.REQUEST, startup = false)
public class SignInController implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Log LOG = LogFactory.getLog(SignInController.class);

    /** Page shown after signing in. */
    static final String HOME = "/index.iface";
    /** The sign-in page. */
    static final String SIGN_IN = "/login.iface";

    private String screenName;
    private String password;
    private String message;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the reason the last sign-in was refused, or null
     */
    public String getMessage() {
        return message;
    }

    public boolean isSignedIn() {
        return AdapterFactory.getUser().isSignedIn();
    }

    public String getUserName() {
        IPortletUser user = AdapterFactory.getUser();
        return user.isSignedIn() ? user.getScreenName() : null;
    }

    /**
     * Signs in and opens the portlet list; a wrong name or password leaves the page with the
     * authentication failure message.
     */
    @SuppressWarnings("unchecked")
    public String signIn() {
        ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
        IPortletUser user = LoginHelper.signIn(ec.getSessionMap(), screenName, password,
                remoteAddress(ec));
        // Cleared whether or not the sign-in succeeds, so the bean does not keep the password
        // after the attempt.
        password = null;
        // A null user means the name or password was refused, and the same page is shown again
        // with the message.
        if (user == null) {
            message = MessageFactory.getErrorStatus(NVSErrorType.AUTHENTICATION);
            return null;
        }
        // Cleared so that a message from an earlier failed attempt does not stay on the page.
        message = null;
        redirect(ec, HOME);
        // Null because the redirect has already answered the request, so no faces navigation is
        // wanted.
        return null;
    }

    @SuppressWarnings("unchecked")
    public String signOut() {
        ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
        LoginHelper.signOut(ec.getSessionMap());
        redirect(ec, SIGN_IN);
        return null;
    }

    /**
     * Null when the request is not a servlet request; the sign-in then gets no address.
     */
    private static String remoteAddress(ExternalContext ec) {
        Object request = ec.getRequest();
        return request instanceof HttpServletRequest ? ((HttpServletRequest) request).getRemoteAddr() : null;
    }

    private static void redirect(ExternalContext ec, String page) {
        try {
            // HOME and SIGN_IN are relative to the application, so the context path goes in front,
            // e.g. "/app" + "/index.iface".
            ec.redirect(ec.getRequestContextPath() + page);
        } catch (IOException e) {
            // A failed redirect is only logged: the action still returns null and the current page
            // stays.
            LOG.error("Cannot open " + page, e);
        }
    }
}
