/*
 * Builds the general editor for one user. One form holds the identity, contact and password
 * fields, and a second holds the effective date and the login and password expiry settings. Field
 * values bind through expression paths to the RCUser in userData. The two expiry checkboxes bind
 * instead to boolean flags on this controller, which is exposed as userEditGeneralView. Those same
 * flags make each date picker required or disabled. The checkbox change listeners clear the
 * matching expiry date or fill it in, and the form calls the two validators back by method name.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import static com.obviro.netview.ui.builder.Component.checkbox;
import static com.obviro.netview.ui.builder.Component.dateSelect;
import static com.obviro.netview.ui.builder.Component.formLayout;
import static com.obviro.netview.ui.builder.Component.inputText;
import static com.obviro.netview.ui.builder.Component.label;
import static com.obviro.netview.ui.builder.Component.panel;
import static com.obviro.web.component.util.EL.get;
import static com.obviro.web.component.util.EL.not;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.common.Dates;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectDateBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.validator.ValidationResponse;

import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;

public class UserGeneralPanel
        implements ICustomComponent<UIComponent>, IController
{
    static final String CONTROLLER = "userEditGeneralView";
    static final String VIEW_MSG_CAT = "view.user.general.edit";
    private PanelBuilder rootPanel;
    private FormLayoutBuilder detailsPanel;
    private FormLayoutBuilder limitsPanel;
    private IMessages msg;
    private IUserService service;
    private RCUser userData;
    /**
     * isNew is true only when the user has no oid yet. The two checked flags mirror the expiry
     * checkboxes.
     */
    private boolean isNew, loginExpiresChecked, passwordExpiresChecked;
    /**
     * These builders are kept so the change listeners can reset a picker when its expiry is
     * switched off.
     */
    private SelectDateBuilder loginExpiresDateBuilder, passwdExpiresDateBuilder;
    private int loginExpiryDays, passwordExpiryDays;

    IAuthentication domainAuth;

    public static UserGeneralPanel create(IAuthentication domainAuth, RCUser rcUser)
    {
        UserGeneralPanel view = ComponentRegistry.register(CONTROLLER, new UserGeneralPanel());
        view.initialize(domainAuth, rcUser);
        return view;
    }

    private void initialize(IAuthentication domainAuth, RCUser rcUser)
    {
        try
        {
            this.domainAuth = domainAuth;
            userData = rcUser;
            // A user without an oid counts as new, and a password change is forced on by default.
            // An existing user's expiry flags start ticked exactly when the matching date is
            // already set. For a new user, both flags stay false.
            if (userData.getOid() == null)
            {
                isNew = true;
                userData.setForcePasswordChange(true);
            }
            else
            {
                loginExpiresChecked = userData.getExpirationDate() != null;
                passwordExpiresChecked = userData.getPasswordExpirationDate() != null;
            }

            msg = MessageFactory.loadByType("RC_USER");
            try
            {
                // Integer.valueOf throws NumberFormatException for null or for text that is not a
                // whole number, such as "30 days". Either case falls back to 30.
                this.loginExpiryDays = Integer.valueOf(msg.get("policy.user.loginExpiryDays"));
            }
            catch (NumberFormatException e)
            {
                this.loginExpiryDays = 30;
            }
            try
            {
                this.passwordExpiryDays = Integer.valueOf(
                        msg.get("policy.user.passwordExpiryDays"));
            }
            catch (NumberFormatException e)
            {
                // Same parsing rule as the login expiry, with 15 days as the fallback.
                this.passwordExpiryDays = 15;
            }
        }
        catch (Exception e)
        {
            // Any other failure here, such as a null rcUser, is only printed. Fields that come
            // later keep their defaults, so msg can stay null, and getComponent then falls back to
            // its error panel.
            e.printStackTrace();
        }
    }

    public RCUser getUserData()
    {
        return userData;
    }

    @Override
    public UIComponent getComponent()
    {
        // The tree is built once and cached. If building fails, an error panel with the exception
        // message is cached instead.
        if (rootPanel == null)
        {
            try
            {
                // Null passwords show as empty strings in the masked fields.
                String pw = userData.getPassword() == null ? "" : userData.getPassword();
                String cpw = userData.getConfirmPassword() == null ? "" : userData
                        .getConfirmPassword();
                // Every value path starts at userData, read through getUserData. The id field is
                // read-only for existing users. Both validators are named here by method-name
                // strings, so renaming either method means changing its string too.
                detailsPanel = formLayout().id("rcUserGeneralDetailsPanel").localization(msg, VIEW_MSG_CAT)
                        .title(msg.get(VIEW_MSG_CAT, "title1")).highlight()
                        .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .column()
                        .widthPercent(56)
                        .addField(
                                inputText("id").required(true).readonly(!isNew).partialSubmit(true)
                                        .ve("value", this, "userData.userId", String.class)
                                        .validate().callback(this, "userIdValidator"))
                        .addField(
                                inputText("firstName").required(true).partialSubmit(true)
                                        .ve("value", this, "userData.firstName", String.class))
                        .addField(
                                inputText("middleName").partialSubmit(true)
                                        .ve("value", this, "userData.middleName", String.class))
                        .addField(
                                inputText("lastName").required(true).partialSubmit(true)
                                        .ve("value", this, "userData.lastName", String.class))
                        .addField(
                                inputText("email").ve("value", this, "userData.email", String.class))
                        .end()
                        .column()
                        .widthPercent(40)
                        .addField(
                                inputText("phone").ve("value", this, "userData.phoneNumber", String.class))
                        .addField(
                                inputText("fax").ve("value", this, "userData.faxNumber", String.class))
                        .addField(
                                inputText("password").password().partialSubmit(true)
                                        .passDisplay(pw)
                                        .ve("value", this, "userData.password", String.class))
                        .addField(
                                inputText("confirmPassword").password().partialSubmit(true)
                                        .passDisplay(cpw)
                                        .ve("value", this, "userData.confirmPassword", String.class)
                                        .validate().callback(this, "confirmPasswordValidator"))
                        .end();

                // Required and disabled are bound to loginExpiresChecked through the controller
                // name. The date is therefore required only while the box is ticked and disabled
                // otherwise.
                loginExpiresDateBuilder = dateSelect("loginExpirationDate")
                        .showPopup()
                        .withTime()
                        .partialSubmit(true)
                        .ve("required", get(CONTROLLER, "loginExpiresChecked"), Boolean.class)
                        .ve("value", this, "userData.expirationDate", Date.class)
                        .ve("disabled", not(CONTROLLER, "loginExpiresChecked"), Boolean.class)
                        .retain();

                passwdExpiresDateBuilder = dateSelect("passwordExpirationDate")
                        .showPopup()
                        .withTime()
                        .partialSubmit(true)
                        .ve("required", get(CONTROLLER, "passwordExpiresChecked"), Boolean.class)
                        .ve("value", this, "userData.passwordExpirationDate", Date.class)
                        .ve("disabled", not(CONTROLLER, "passwordExpiresChecked"),
                                Boolean.class)
                        .retain();

                // The expiry checkboxes submit on change and call loginExpiresChanged or
                // passwordExpiresChanged. Their own values bind to the controller's flags, not to
                // userData.
                limitsPanel = formLayout().id("rcUserGeneralLimitsPanel").localization(msg, VIEW_MSG_CAT)
                        .title(msg.get(VIEW_MSG_CAT, "title2")).highlight()
                        .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .column()
                        .widthPercent(38)
                        .addField(
                                dateSelect("effectiveDate").showPopup().withTime()
                                        .ve("value", this, "userData.effectiveDate", Date.class))
                        .addField(
                                checkbox("loginExpires").partialSubmit(true)
                                        .onChange(get(CONTROLLER, "loginExpiresChanged"), true)
                                        .ve("value", get(CONTROLLER, "loginExpiresChecked"),
                                                Boolean.class))
                        .addField(loginExpiresDateBuilder)
                        .end()
                        .column()
                        .widthPercent(48)
                        .addField(
                                checkbox("forcePasswordChange").ve("value", this,
                                        "userData.forcePasswordChange", Boolean.class))
                        .addField(
                                checkbox("passwordExpires").partialSubmit(true)
                                        .onChange(get(CONTROLLER, "passwordExpiresChanged"), true)
                                        .ve("value", get(CONTROLLER, "passwordExpiresChecked"),
                                                Boolean.class))
                        .addField(passwdExpiresDateBuilder)
                        .end();

                rootPanel = panel().add(detailsPanel).add(limitsPanel);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                rootPanel = panel().add(label().error().value(e.getMessage()));
            }
        }

        return rootPanel.build();
    }

    @Override
    public String getELName()
    {
        return CONTROLLER;
    }

    private IUserService getService()
    {
        // The service is created from ServiceFactory with the stored authentication on first use,
        // then reused.
        if (service == null)
            service = ServiceFactory.get(IUserService.class, domainAuth);
        return service;
    }

    public ValidationResponse userIdValidator(UIComponent component, Object value)
    {
        if (value == null)
            return ValidationResponse.success();

        String userId = String.valueOf(value);

        // Only a new user with a non-empty id is checked, since existing ids are read-only. If the
        // ReturnParams has an error, it becomes a failure carrying the response message.
        if (isNew && userId.length() > 0)
        {
            ReturnParams retParams = getService().validateUserId(userId);
            if (retParams.hasError())
                return ValidationResponse.failed(retParams.getResponse().getMessage());
        }

        return ValidationResponse.success();
    }

    public ValidationResponse confirmPasswordValidator(UIComponent component, Object value)
    {
        if (value == null)
            return ValidationResponse.success();

        String confirmPwd = String.valueOf(value);

        // An empty confirmation passes. Otherwise it must equal the bound password. For example,
        // password "abc" with confirmation "abd" fails, and any non-empty confirmation fails while
        // the password is null.
        if (confirmPwd.length() > 0 && !confirmPwd.equals(userData.getPassword()))
            return ValidationResponse.failed("Confirm Password entry does not match Password entry");
        return ValidationResponse.success();
    }

    public void setLoginExpiresChecked(boolean checked)
    {
        loginExpiresChecked = checked;
    }

    public boolean isLoginExpiresChecked()
    {
        return loginExpiresChecked;
    }

    public void loginExpiresChanged(ValueChangeEvent e)
    {
        // The new value is parsed as text, so a null value becomes "null" and reads as false. Only
        // a case-insensitive "true" counts as ticked. The flag itself is set by the checkbox
        // binding, not here.
        boolean checked = Boolean.valueOf(String.valueOf(e.getNewValue()));
        if (!checked)
        {
            // Unticking clears both the picker and the user's date. Ticking sets the date to
            // Dates.compute with DAY and loginExpiryDays, which is 30 when the policy value is not
            // a whole number.
            loginExpiresDateBuilder.resetValue();
            userData.setExpirationDate(null);
        }
        else
            userData.setExpirationDate(Dates.compute(Dates.Unit.DAY, loginExpiryDays));
    }

    public void setPasswordExpiresChecked(boolean checked)
    {
        passwordExpiresChecked = checked;
    }

    public boolean isPasswordExpiresChecked()
    {
        return passwordExpiresChecked;
    }

    public void passwordExpiresChanged(ValueChangeEvent e)
    {
        // Parsed the same way as in loginExpiresChanged. Ticking fills the date from
        // passwordExpiryDays, which is 15 when the policy value is not a whole number.
        boolean checked = Boolean.valueOf(String.valueOf(e.getNewValue()));
        if (!checked)
        {
            passwdExpiresDateBuilder.resetValue();
            userData.setPasswordExpirationDate(null);
        }
        else
            userData.setPasswordExpirationDate(Dates.compute(Dates.Unit.DAY, passwordExpiryDays));
    }
}
