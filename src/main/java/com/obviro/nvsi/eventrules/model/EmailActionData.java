package com.obviro.nvsi.eventrules.model;

import com.obviro.transport.beans.AttributeListValue;

import java.io.Serializable;

/**
 * The e-mail and SMS notification of an e-mail action: recipients, subject, header and footer
 * of the mail, subject and body of the SMS (cut to smsMaxLength), and whether the contact of
 * the event's device is notified too.
 */
public class EmailActionData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both address lists are AttributeListValue and either may be null until set.
     */
    private AttributeListValue addresses;
    private String subject;
    private String header;
    private String footer;
    private AttributeListValue smsAddresses;
    private String smsSubject;
    private String smsBody;
    /**
     * An int that is 0 on a new instance; this class neither checks it nor shortens smsBody, so
     * whoever sends the SMS applies it.
     */
    private int smsMaxLength;
    /**
     * False by default, so only the listed recipients are notified unless this is set.
     */
    private boolean notifyContact;

    public AttributeListValue getAddresses()
    {
        return addresses;
    }

    public void setAddresses(AttributeListValue addresses)
    {
        this.addresses = addresses;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getHeader()
    {
        return header;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }

    public String getFooter()
    {
        return footer;
    }

    public void setFooter(String footer)
    {
        this.footer = footer;
    }

    public AttributeListValue getSmsAddresses()
    {
        return smsAddresses;
    }

    public void setSmsAddresses(AttributeListValue smsAddresses)
    {
        this.smsAddresses = smsAddresses;
    }

    public String getSmsSubject()
    {
        return smsSubject;
    }

    public void setSmsSubject(String smsSubject)
    {
        this.smsSubject = smsSubject;
    }

    public String getSmsBody()
    {
        return smsBody;
    }

    public void setSmsBody(String smsBody)
    {
        this.smsBody = smsBody;
    }

    public int getSmsMaxLength()
    {
        return smsMaxLength;
    }

    public void setSmsMaxLength(int smsMaxLength)
    {
        this.smsMaxLength = smsMaxLength;
    }

    public boolean isNotifyContact()
    {
        return notifyContact;
    }

    public void setNotifyContact(boolean notifyContact)
    {
        this.notifyContact = notifyContact;
    }
}
