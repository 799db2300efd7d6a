// Stand-in for the application server's settings service (SettingsService): the settings it is given, one object per kind, kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.settings.SettingsService;
import com.obviro.nvsi.settings.model.SMTPSettings;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings saved here by kind; a kind not saved yet has the defaults its class gives it.
 */
public class StandInSettingsService implements SettingsService
{
    private final Map<Class<?>, Serializable> settings = new HashMap<Class<?>, Serializable>();

    public synchronized <T extends Serializable> T get(Class<T> type)
    {
        if (type == null)
            return null;
        Serializable s = settings.get(type);
        if (s != null)
            return type.cast(StandInDiscoveryService.copy(s));
        try
        {
            return type.newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("No settings of " + type.getName(), e);
        }
    }

    /**
     * Keeps the mail settings: they need a port from 1 to 65535 and no negative time limit or rate.
     */
    public synchronized BaseOutParams save(SMTPSettings smtp)
    {
        ModificationParams p = new ModificationParams();
        String error = null;
        if (smtp == null)
            error = "No settings were given";
        else if (smtp.port < 1 || smtp.port > 65535)
            error = "Not a port: " + smtp.port;
        else if (smtp.connectTimeout < 0 || smtp.sendTimeout < 0 || smtp.maxSendPerMin < 0)
            error = "A time limit or the sending rate is negative";
        if (error != null)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, error));
            return p;
        }
        settings.put(SMTPSettings.class, StandInDiscoveryService.copy(smtp));
        return p;
    }
}
