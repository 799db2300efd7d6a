package com.obviro.nvsi.eventrules.model;

/**
 * A rule action that sends e-mail (and SMS) notifications.
 */
public class EmailAction extends RuleAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, so a new action has no recipients or texts.
     */
    private EmailActionData emailData;

    public EmailAction()
    {
        super(RuleActionType.EMAIL_ACTION);
    }

    public EmailActionData getEmailData()
    {
        return emailData;
    }

    public void setEmailData(EmailActionData emailData)
    {
        this.emailData = emailData;
    }
}
