package com.obviro.netflow.business;

/**
 * What traffic is summarized by. The order of the constants is relied upon: views keep tables
 * indexed by the ordinal.
 */
public enum TASummaryType {
    /**
     * Add new constants last: inserting or reordering shifts the ordinals that view tables are
     * indexed by.
     */
    Application("Application"),
    AutonomousSystem("AutonomousSystem"),
    Conversation("Conversation"),
    Endpoint("Endpoint"),
    /**
     * Summary classes are not unique (both exporter constants share "Exporter"), so a type cannot
     * be found from its class.
     */
    ExporterSubComp("Exporter"),
    ExporterEqMgr("Exporter"),
    Protocol("Protocol"),
    Receiver("Endpoint"),
    Sender("Endpoint");

    private final String summaryClass;

    private TASummaryType(String summaryClass) {
        this.summaryClass = summaryClass;
    }

    /**
     * @return the key of the summary in drill contexts and search results: its name
     */
    public String getResourceKey() {
        return name();
    }

    /**
     * @return the kind of object the summary's rows are (receivers and senders are endpoints,
     *         both exporter summaries list exporters)
     */
    public String getSummaryClass() {
        return summaryClass;
    }
}
