package com.obviro.nvsi.license;

import com.obviro.nvsi.transport.SimpleModelParams;

/**
 * The registered licences and, when licences count managed resources, their use.
 */
public class LicenseParams extends SimpleModelParams<License>
{
    private static final long serialVersionUID = 1L;

    /**
     * Null unless the server fills it in; check it before reading the use of managed resources.
     */
    private RTMInfo rtmInfo;

    public RTMInfo getRtmInfo()
    {
        return rtmInfo;
    }

    public void setRtmInfo(RTMInfo rtmInfo)
    {
        this.rtmInfo = rtmInfo;
    }
}
