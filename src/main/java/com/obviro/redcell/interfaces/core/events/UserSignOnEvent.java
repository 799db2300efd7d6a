package com.obviro.redcell.interfaces.core.events;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's attempt to sign on: who (portal user id and screen name), from which address, when, and
 * whether it succeeded.
 */
public class UserSignOnEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive: 0 until set.
     */
    private long userId;
    private String screenName;
    private String ipAddress;
    /**
     * The Date is stored and returned as given, not copied, so the caller and this event share one
     * mutable instance.
     */
    private Date signOnDate;
    /**
     * False until set, so an event reads as a failed sign-on unless it is marked successful.
     */
    private boolean successful;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Date getSignOnDate() {
        return signOnDate;
    }

    public void setSignOnDate(Date signOnDate) {
        this.signOnDate = signOnDate;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
