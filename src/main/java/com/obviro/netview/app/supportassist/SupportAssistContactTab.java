/*
 * Builds the contact tab of the support-assist settings view: a two-column form whose fields bind
 * through EL to a shared SupportAssistConfigData model. The constructor registers the instance and
 * then fills the country, language, contact-method and time-of-day dropdown lists once. The form's
 * change handlers and the two contact-hour bindings resolve to this instance through the suffixed
 * accessor. Each handler copies the new selection into the model. Contact hours are held here as
 * strings but stored in the model as Integer minutes after midnight.
 */
package com.obviro.netview.app.supportassist;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.PortalService;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.supportassist.ISupportAssistDefs;
import com.obviro.nvsi.supportassist.model.SupportAssistConfigData;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.RegExpTypes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class SupportAssistContactTab implements ICustomComponent<UIComponent> {

    /**
     * Key under which the constructor registers this instance in ComponentRegistry.
     */
    private static final String CONTROLLER = "SupportAssistViewContactTab"; //$NON-NLS-1$

    /**
     * Message-catalog prefix; the form localizes its field labels from VIEW_MSG_CAT + ".contact".
     */
    private static final String VIEW_MSG_CAT = "edit.supportassist"; //$NON-NLS-1$

    /**
     * 24 * 60 = 1440 minutes; at a 30-minute step the time dropdown gets 1440 / 30 = 48 entries.
     */
    private static final int MINS_IN_DAY = 24 * 60;
    private static final int MINS_SELECT_INTERVAL = 30;

    private IMessages msg;

    /**
     * EL path of this tab: the caller's accessor plus "ContactTab". Change handlers and the
     * startTime/endTime bindings are resolved through it.
     */
    private String accessor;

    /**
     * EL path to the model, built from the caller's accessor without the "ContactTab" suffix.
     */
    private String modelEL;

    private SupportAssistConfigData model;

    private List<SelectItem> countryItems;
    private List<SelectItem> contactMethodItems;
    private List<SelectItem> timeSelectItems;

    /**
     * Language choices with the 2-char code as value and a localized name as label, sorted by
     * label.
     */
    private List<SelectItem> languageItems;

    // key is 2-char language code
    private Map<String, String> languages;

    // key is 3-char country code
    private Map<String, String> countryCodesNames;

    private PortalService portalService;

    /**
     * Selected contact hours as strings of minutes after midnight, such as "540", or "" when none
     * is chosen; the two time dropdowns read them.
     */
    private String startTime;
    private String endTime;

    public SupportAssistContactTab(String accessor,
            SupportAssistConfigData model,
            SupportAssistSettings saSettings,
            IMessages msg) {

        // Registration happens before any field is set, so the registry holds the instance from
        // construction onwards.
        ComponentRegistry.register(CONTROLLER, this);

        this.msg = msg;
        this.model = model;
        this.accessor = accessor + "ContactTab"; //$NON-NLS-1$
        // Uses the constructor parameter, which shadows the field, so the model path lacks the
        // suffix that this.accessor gets on the line above.
        this.modelEL = EL.chain(accessor, "model"); //$NON-NLS-1$

        portalService = AdapterFactory.getPortal();

        // Set before initInternal, which overwrites them only when the model already has contact
        // hours.
        startTime = ""; //$NON-NLS-1$
        endTime = ""; //$NON-NLS-1$

        initInternal();
    }

    private void initInternal() {
        IPortletUser user = AdapterFactory.getUser();

        // A portal language id such as "en_US" becomes "en-US", because Locale.forLanguageTag
        // expects hyphens. The result gives the default email language and the locale in which
        // language names are shown.
        Locale userLocale = Locale.forLanguageTag(portalService.getLanguageId(user.getUserId()).replace("_", "-")); //$NON-NLS-1$ $NON-NLS-2$

        // Only an empty or null preference is replaced; a saved choice is kept.
        if (StringUtils.isEmpty(model.getPreferredEmailLanguage())) {
            model.setPreferredEmailLanguage(userLocale.getLanguage());
        }

        // lookup by code returns name
        List<Locale> locales = portalService.getAvailableLocales();
        // Several available locales can share a language code, such as en_US and en_GB; they
        // collapse into one "en" entry and the last one wins.
        languages = new HashMap<String, String>();
        for (Locale l : locales) {
            languages.put(l.getLanguage(), l.getDisplayLanguage(userLocale));
        }

        languageItems = new ArrayList<SelectItem>();

        // lookup by name returns code
        Map<String, String> languagesNameToCode = MapUtils.invertMap(languages);

        // sort by names

        List<String> languageNames = new ArrayList<String>(languagesNameToCode.keySet());
        // Natural String order: case-sensitive and not locale-aware. If two codes had the same
        // display name, invertMap kept only one of them.
        Collections.sort(languageNames);

        for (String name : languageNames) {
            languageItems.add(new SelectItem(languagesNameToCode.get(name), name));
        }

        // lookup by code returns name
        countryCodesNames = portalService.getCountries("a3"); //$NON-NLS-1$

        // lookup by name returns code
        Map<String, String> countryNamesCodes = MapUtils.invertMap(countryCodesNames);

        // Built like languageItems, except that a blank first entry means no country is
        // preselected.
        countryItems = new ArrayList<SelectItem>();
        // add an empty item for first selection
        countryItems.add(new SelectItem("", "")); //$NON-NLS-1$ //$NON-NLS-2$

        // sort by names
        List<String> countryNames = new ArrayList<String>(countryNamesCodes.keySet());
        // Same natural String ordering as the language names.
        Collections.sort(countryNames);

        for (String name : countryNames) {
            countryItems.add(new SelectItem(countryNamesCodes.get(name), name));
        }

        // Value and label are both the enum's name, so the model stores that name string.
        contactMethodItems = new ArrayList<SelectItem>();
        contactMethodItems.add(new SelectItem("", "")); //$NON-NLS-1$ //$NON-NLS-2$

        for (ISupportAssistDefs.ContactMethodType type : ISupportAssistDefs.ContactMethodType.values()) {
            contactMethodItems.add(new SelectItem(type.getName(), type.getName()));
        }

        timeSelectItems = new ArrayList<SelectItem>();
        timeSelectItems.add(new SelectItem("", "")); //$NON-NLS-1$ //$NON-NLS-2$

        // Resets the calendar to today's midnight. HOUR is the 12-hour field, so AM_PM must also
        // be forced to AM; otherwise an afternoon instance would start at noon.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.AM_PM, Calendar.AM);

        // one item per interval from midnight, valued in minutes of the day
        Date time = cal.getTime();
        // Trace: minutes 0 gives "00:00", 90 gives "01:30", and the last, 1410, gives "23:30".
        // That is 48 Integer-valued entries after the blank one.
        for (int minutes = 0; minutes < MINS_IN_DAY; minutes += MINS_SELECT_INTERVAL) {
            timeSelectItems.add(new SelectItem(minutes, sdf.format(time)));

            cal.add(Calendar.MINUTE, MINS_SELECT_INTERVAL);
            time = cal.getTime();
        }

        // Integer minutes from the model become their decimal string, such as 540 becoming "540",
        // the same form the handlers parse back.
        if (model.getPreferredContactHoursStartTime() != null) {
            startTime = model.getPreferredContactHoursStartTime().toString();
        }

        if (model.getPreferredContactHoursEndTime() != null) {
            endTime = model.getPreferredContactHoursEndTime().toString();
        }
    }

    @Override
    public UIComponent getComponent() {

        // Two 50% columns inside a localized, highlighted section. The two contact-hour dropdowns
        // are bound to this tab's startTime/endTime through accessor, not to the model, because
        // the model holds Integer minutes.
        FormLayoutBuilder.FormColumnBuilder fc = Component.formLayout()
                .highlight()
                .localization(msg, VIEW_MSG_CAT + ".contact")
                .section(msg.get(VIEW_MSG_CAT + ".contact"))
                .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                .column()
                .widthPercent(50)
                .addField(Component.inputText("companyName")
                        .required(true)
                        .maxLength(255)
                        .ve("value", EL.field(modelEL, "companyName"), String.class))
                .addField(Component.inputText("firstName")
                        .required(true)
                        .maxLength(50)
                        .ve("value", EL.field(modelEL, "firstName"), String.class))
                .addField(Component.inputText("lastName")
                        .required(true)
                        .maxLength(50)
                        .ve("value", EL.field(modelEL, "lastName"), String.class))
                .addField(Component.inputText("addressLine1")
                        .required(true)
                        .maxLength(99)
                        .ve("value", EL.field(modelEL, "addressLine1"), String.class))
                .addField(Component.inputText("addressLine2")
                        .required(false)
                        .maxLength(99)
                        .ve("value", EL.field(modelEL, "addressLine2"), String.class))
                .addField(Component.inputText("addressLine3")
                        .required(false)
                        .maxLength(99)
                        .ve("value", EL.field(modelEL, "addressLine3"), String.class))
                .addField(Component.inputText("addressCityTown") //$NON-NLS-1$
                        .required(true)
                        .maxLength(99)
                        .ve("value", EL.field(modelEL, "addressCityTown"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.inputText("addressStateProvinceRegion") //$NON-NLS-1$
                        .required(false)
                        .maxLength(99)
                        .ve("value", EL.field(modelEL, "addressStateProvinceRegion"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.inputText("addressZipPostalCode") //$NON-NLS-1$
                        .required(true)
                        .maxLength(10)
                        .ve("value", EL.field(modelEL, "addressZipPostalCode"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.comboSelection("addressCountryTerritory") //$NON-NLS-1$
                        .required(true)
                        .onChange(EL.get(accessor, "addressCountryTerritoryChanged"), true) //$NON-NLS-1$
                        .addItems(countryItems)
                        .ve("value", EL.field(modelEL, "addressCountryTerritory"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .end()
                .column()
                .widthPercent(50)
                .addField(Component.comboSelection("companyCountryTerritory") //$NON-NLS-1$
                        .required(true)
                        .onChange(EL.get(accessor, "companyCountryTerritoryChanged"), true) //$NON-NLS-1$
                        .addItems(countryItems)
                        .ve("value", EL.field(modelEL, "companyCountryTerritory"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.inputText("phoneNumber") //$NON-NLS-1$
                        .required(true)
                        .maxLength(50)
                        .ve("value", EL.field(modelEL, "phoneNumber"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.inputText("alternatePhoneNumber") //$NON-NLS-1$
                        .required(false)
                        .maxLength(99)
                        .ve("value", EL.field(modelEL, "alternatePhoneNumber"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.inputText("emailAddress") //$NON-NLS-1$
                        .required(true)
                        .maxLength(50)
                        .validate()
                        .pattern(RegExpTypes.EMAIL)
                        .ve("value", EL.field(modelEL, "emailAddress"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.inputText("alternateEmailAddress") //$NON-NLS-1$
                        .required(false)
                        .maxLength(50)
                        .validate()
                        .pattern(RegExpTypes.EMAIL)
                        .ve("value", EL.field(modelEL, "alternateEmailAddress"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.comboSelection("preferredEmailLanguage") //$NON-NLS-1$
                        .required(true)
                        .onChange(EL.get(accessor, "preferredEmailLanguageChanged"), true) //$NON-NLS-1$
                        .addItems(languageItems)
                        .ve("value", EL.field(modelEL, "preferredEmailLanguage"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.checkbox("emailNotifications") //$NON-NLS-1$
                        .ve("value", EL.field(modelEL, "emailNotifications"), Boolean.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.comboSelection("preferredContactMethod") //$NON-NLS-1$
                        .required(true)
                        .onChange(EL.get(accessor, "contactMethodChanged"), true) //$NON-NLS-1$
                        .addItems(contactMethodItems)
                        .ve("value", EL.field(modelEL, "preferredContactMethod"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.comboSelection("preferredContactHoursStartTime") //$NON-NLS-1$
                        .required(false)
                        .onChange(EL.get(accessor, "startTimeChanged"), true) //$NON-NLS-1$
                        .addItems(timeSelectItems)
                        .ve("value", EL.get(accessor, "startTime"), String.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.comboSelection("preferredContactHoursEndTime") //$NON-NLS-1$
                        .required(false)
                        .onChange(EL.get(accessor, "endTimeChanged"), true) //$NON-NLS-1$
                        .addItems(timeSelectItems)
                        .ve("value", EL.get(accessor, "endTime"), String.class)); //$NON-NLS-1$ //$NON-NLS-2$

        // Wraps the form in a fixed 750-pixel-wide panel.
        return Component.panel().style().width(750).end()
                .add(fc.end())
                .build();
    }

    /**
     * The four selection handlers below cast the event's new value to String and copy it into the
     * matching model field, including a blank selection.
     */
    public void companyCountryTerritoryChanged(ValueChangeEvent e) {
        String selection = (String) e.getNewValue();
        model.setCompanyCountryTerritory(selection);
    }

    public void addressCountryTerritoryChanged(ValueChangeEvent e) {
        String selection = (String) e.getNewValue();
        model.setAddressCountryTerritory(selection);
    }

    public void contactMethodChanged(ValueChangeEvent e) {
        String selection = (String) e.getNewValue();
        model.setPreferredContactMethod(selection);
    }

    public void preferredEmailLanguageChanged(ValueChangeEvent e) {
        String selection = (String) e.getNewValue();
        model.setPreferredEmailLanguage(selection);
    }

    /**
     * The string always replaces startTime, but the model is updated only for a non-empty value.
     * Choosing the blank entry therefore leaves the earlier minutes in the model. A non-numeric
     * value would make parseInt throw NumberFormatException.
     */
    public void startTimeChanged(ValueChangeEvent e) {
        String selection = (String) e.getNewValue();
        startTime = selection;

        if (StringUtils.isNotEmpty(selection)) {
            Integer minutes = Integer.parseInt(selection);
            model.setPreferredContactHoursStartTime(minutes);
        }
    }

    /**
     * Mirrors startTimeChanged: for example, "1050" stores 1050 minutes, which the dropdown shows
     * as "17:30".
     */
    public void endTimeChanged(ValueChangeEvent e) {
        String selection = (String) e.getNewValue();
        endTime = selection;

        if (StringUtils.isNotEmpty(selection)) {
            Integer minutes = Integer.parseInt(selection);
            model.setPreferredContactHoursEndTime(minutes);
        }
    }

    public SupportAssistConfigData getModel() {
        return model;
    }

    public List<SelectItem> getCountryItems() {
        return countryItems;
    }

    /**
     * Replaces the list that getComponent reads when it builds the form.
     */
    public void setCountryItems(List<SelectItem> countryItems) {
        this.countryItems = countryItems;
    }

    public List<SelectItem> getContactMethodItems() {
        return contactMethodItems;
    }

    public void setContactMethodItems(List<SelectItem> contactMethodItems) {
        this.contactMethodItems = contactMethodItems;
    }

    public List<SelectItem> getLanguageItems() {
        return languageItems;
    }

    public void setLanguageItems(List<SelectItem> languageItems) {
        this.languageItems = languageItems;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Intentionally empty: the bound property needs a setter for writes, but startTime changes
     * only through startTimeChanged.
     */
    public void setStartTime(String t) {
        // do nothing
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Empty for the same reason as setStartTime; endTime changes only in endTimeChanged.
     */
    public void setEndTime(String t) {
        // do nothing
    }
}
