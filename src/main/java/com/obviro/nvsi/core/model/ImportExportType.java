package com.obviro.nvsi.core.model;

/**
 * The kinds of entities that can be imported and exported, and whether the selected rows can be
 * exported on their own (rather than all entities of the type).
 */
public enum ImportExportType
{
    AUTHENTICATION(true),
    COMPLIANCE_POLICY(true),
    CONTACT(true),
    CUSTOMER(true),
    DASHBOARD_VIEW(true),
    DISCOVERY_PROFILES(true),
    EVENT_DEFINITIONS(true),
    EVENT_RULES(true),
    FILTER(true),
    IMAGE(true),
    LICENSE_DESCRIPTOR(true),
    MEDSERVER(true),
    MONITOR(true),
    MONITORATTR(true),
    NSD(true),
    PARTITION(true),
    PNFD(true),
    REPORTS(true),
    REPORT_TEMPLATES(true),
    RESOURCE_GROUPS(true),
    SERVICE(true),
    SERVICE_DISCOVERY(true),
    TASK(true),
    TASK_DEFINITION(true),
    VENDOR(true),
    VIM(true),
    VNFD(true);

    private final boolean singleExport;

    ImportExportType(boolean singleExport)
    {
        this.singleExport = singleExport;
    }

    public boolean isSingleExportSupported()
    {
        return singleExport;
    }
}
