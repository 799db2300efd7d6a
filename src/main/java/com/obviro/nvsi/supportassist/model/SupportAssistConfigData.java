package com.obviro.nvsi.supportassist.model;

import java.io.Serializable;

/**
 * The settings of the integration with the vendor's support and warranty services: which are
 * used, the customer's contact details (contact hours in minutes after midnight) and the proxy
 * to reach them through.
 */
public class SupportAssistConfigData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Free text; nothing here checks the value.
     */
    private String integrationType;
    /**
     * Every boolean flag starts false.
     */
    private boolean optIn;
    private boolean optInForExisting;
    private boolean autoConfig;
    private boolean warrantyOptIn;
    private boolean emailNotifications;
    private String companyName;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String alternateEmailAddress;
    private String phoneNumber;
    private String alternatePhoneNumber;
    /**
     * A String, not a ContactMethodType, so nothing here limits it to those values.
     */
    private String preferredContactMethod;
    private String preferredEmailLanguage;
    /**
     * Minutes after midnight: 540 is 9:00 and 1020 is 17:00. Integer, so it may be null when no
     * hours are given.
     */
    private Integer preferredContactHoursStartTime;
    private Integer preferredContactHoursEndTime;
    private String companyCountryTerritory;
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String addressCityTown;
    private String addressStateProvinceRegion;
    private String addressZipPostalCode;
    private String addressCountryTerritory;
    /**
     * Starts false; the proxy fields below are stored whatever its value.
     */
    private boolean useProxy;
    private String proxyHost;
    /**
     * Integer, so it may be null, unlike SMTPSettings' int port.
     */
    private Integer proxyPort;
    private String proxyProtocol;
    private String proxyUser;
    /**
     * Not transient, so it is part of the serialized form, as are the other fields.
     */
    private String proxyPassword;

    public String getIntegrationType()
    {
        return integrationType;
    }

    public void setIntegrationType(String integrationType)
    {
        this.integrationType = integrationType;
    }

    /**
     * The boolean getters are named get..., not is...; code that maps properties by name must use
     * these names.
     */
    public boolean getOptIn()
    {
        return optIn;
    }

    public void setOptIn(boolean optIn)
    {
        this.optIn = optIn;
    }

    public boolean getOptInForExisting()
    {
        return optInForExisting;
    }

    public void setOptInForExisting(boolean optInForExisting)
    {
        this.optInForExisting = optInForExisting;
    }

    public boolean getAutoConfig()
    {
        return autoConfig;
    }

    public void setAutoConfig(boolean autoConfig)
    {
        this.autoConfig = autoConfig;
    }

    public boolean getWarrantyOptIn()
    {
        return warrantyOptIn;
    }

    public void setWarrantyOptIn(boolean warrantyOptIn)
    {
        this.warrantyOptIn = warrantyOptIn;
    }

    public boolean getEmailNotifications()
    {
        return emailNotifications;
    }

    public void setEmailNotifications(boolean emailNotifications)
    {
        this.emailNotifications = emailNotifications;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public String getAlternateEmailAddress()
    {
        return alternateEmailAddress;
    }

    public void setAlternateEmailAddress(String alternateEmailAddress)
    {
        this.alternateEmailAddress = alternateEmailAddress;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getAlternatePhoneNumber()
    {
        return alternatePhoneNumber;
    }

    public void setAlternatePhoneNumber(String alternatePhoneNumber)
    {
        this.alternatePhoneNumber = alternatePhoneNumber;
    }

    public String getPreferredContactMethod()
    {
        return preferredContactMethod;
    }

    public void setPreferredContactMethod(String preferredContactMethod)
    {
        this.preferredContactMethod = preferredContactMethod;
    }

    public String getPreferredEmailLanguage()
    {
        return preferredEmailLanguage;
    }

    public void setPreferredEmailLanguage(String preferredEmailLanguage)
    {
        this.preferredEmailLanguage = preferredEmailLanguage;
    }

    /**
     * Minutes after midnight, as the class comment says; null when not given.
     */
    public Integer getPreferredContactHoursStartTime()
    {
        return preferredContactHoursStartTime;
    }

    public void setPreferredContactHoursStartTime(Integer preferredContactHoursStartTime)
    {
        this.preferredContactHoursStartTime = preferredContactHoursStartTime;
    }

    public Integer getPreferredContactHoursEndTime()
    {
        return preferredContactHoursEndTime;
    }

    public void setPreferredContactHoursEndTime(Integer preferredContactHoursEndTime)
    {
        this.preferredContactHoursEndTime = preferredContactHoursEndTime;
    }

    public String getCompanyCountryTerritory()
    {
        return companyCountryTerritory;
    }

    public void setCompanyCountryTerritory(String companyCountryTerritory)
    {
        this.companyCountryTerritory = companyCountryTerritory;
    }

    public String getAddressLine1()
    {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1)
    {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2()
    {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2)
    {
        this.addressLine2 = addressLine2;
    }

    public String getAddressLine3()
    {
        return addressLine3;
    }

    public void setAddressLine3(String addressLine3)
    {
        this.addressLine3 = addressLine3;
    }

    public String getAddressCityTown()
    {
        return addressCityTown;
    }

    public void setAddressCityTown(String addressCityTown)
    {
        this.addressCityTown = addressCityTown;
    }

    public String getAddressStateProvinceRegion()
    {
        return addressStateProvinceRegion;
    }

    public void setAddressStateProvinceRegion(String addressStateProvinceRegion)
    {
        this.addressStateProvinceRegion = addressStateProvinceRegion;
    }

    public String getAddressZipPostalCode()
    {
        return addressZipPostalCode;
    }

    public void setAddressZipPostalCode(String addressZipPostalCode)
    {
        this.addressZipPostalCode = addressZipPostalCode;
    }

    public String getAddressCountryTerritory()
    {
        return addressCountryTerritory;
    }

    public void setAddressCountryTerritory(String addressCountryTerritory)
    {
        this.addressCountryTerritory = addressCountryTerritory;
    }

    public boolean getUseProxy()
    {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy)
    {
        this.useProxy = useProxy;
    }

    public String getProxyHost()
    {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost)
    {
        this.proxyHost = proxyHost;
    }

    public Integer getProxyPort()
    {
        return proxyPort;
    }

    public void setProxyPort(Integer proxyPort)
    {
        this.proxyPort = proxyPort;
    }

    public String getProxyProtocol()
    {
        return proxyProtocol;
    }

    public void setProxyProtocol(String proxyProtocol)
    {
        this.proxyProtocol = proxyProtocol;
    }

    public String getProxyUser()
    {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser)
    {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword()
    {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword)
    {
        this.proxyPassword = proxyPassword;
    }
}
