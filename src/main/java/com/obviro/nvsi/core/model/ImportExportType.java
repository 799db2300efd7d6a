package com.obviro.nvsi.core.model;

/**
 * The kinds of entities that can be imported and exported, whether the selected rows can be
 * exported on their own (rather than all entities of the type), and the file formats of the kind:
 * XML, the generic object format OOF, or both.
 */
public enum ImportExportType
{
    /**
     * The arguments are singleExport, xml, oof: (true, false, true) is OOF only and (true, true,
     * true) is both formats.
     */
    AUTHENTICATION(true, true, true),
    COMPLIANCE_POLICY(true),
    CONTACT(true, true, true),
    CUSTOMER(true, true, true),
    DASHBOARD_VIEW(true),
    DISCOVERY_PROFILES(true),
    EVENT_DEFINITIONS(true),
    EVENT_RULES(true),
    FILTER(true),
    IMAGE(true, false, true),
    LICENSE_DESCRIPTOR(true, false, true),
    MEDSERVER(true, true, true),
    MONITOR(true),
    MONITORATTR(true, false, true),
    NSD(true, false, true),
    PARTITION(true, true, true),
    PNFD(true, false, true),
    REPORTS(true),
    REPORT_TEMPLATES(true),
    RESOURCE_GROUPS(true, true, true),
    SERVICE(true),
    SERVICE_DISCOVERY(true, true, true),
    TASK(true, true, true),
    TASK_DEFINITION(true, true, true),
    VENDOR(true),
    VIM(true, false, true),
    VNFD(true, false, true);

    /**
     * Every constant passes true for singleExport.
     */
    private final boolean singleExport;
    private final boolean xml;
    private final boolean oof;

    /**
     * The short form means XML only, so isXMLAndOOFSupported and isGeneric are both false.
     */
    ImportExportType(boolean singleExport)
    {
        this(singleExport, true, false);
    }

    ImportExportType(boolean singleExport, boolean xml, boolean oof)
    {
        this.singleExport = singleExport;
        this.xml = xml;
        this.oof = oof;
    }

    public boolean isSingleExportSupported()
    {
        return singleExport;
    }

    /** @return true when files of this kind can be XML as well as OOF */
    public boolean isXMLAndOOFSupported()
    {
        // For example, CONTACT gives true, while FILTER and VIM give false.
        return xml && oof;
    }

    /** @return true when this kind is exported in the generic object format (OOF) only */
    public boolean isGeneric()
    {
        // For example, VIM gives true, while CONTACT and FILTER give false.
        return oof && !xml;
    }
}
