package com.obviro.nvsi.traffic;

import com.obviro.netflow.api.model.TAContextDTO;
import com.obviro.netflow.api.model.TAContextDataDTO;
import com.obviro.netflow.api.model.TAObjectDTO;
import com.obviro.netflow.api.model.TAResultDTO;
import com.obviro.netflow.api.model.TAViewConfigDTO;
import com.obviro.netflow.business.TACalculationType;
import com.obviro.netflow.business.TADirection;
import com.obviro.netflow.business.TARollupType;
import com.obviro.netflow.business.TASummaryType;
import com.obviro.netflow.business.TimeRange;
import com.obviro.nvsi.traffic.ITrafficDefs.TAChartType;
import com.obviro.nvsi.traffic.ITrafficDefs.TARptType;
import com.obviro.nvsi.traffic.model.TARetentionDTO;
import com.obviro.nvsi.traffic.model.TASearchBundle;
import com.obviro.nvsi.traffic.model.TASearchResult;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;

import java.util.List;

/**
 * Traffic analytics: flow reports, saved views, exports, searches and data retention.
 */
public interface ITrafficService
{
    /**
     * A report of the summary type within the drill-down context, sorted by the query attribute.
     */
    TAResultDTO getReport(TASummaryType summaryType, List<TAContextDataDTO> contextData,
            TARptType rptType, String queryAttrName, TimeRange timeRange,
            TACalculationType calculationType, TARollupType dataPointType, TADirection direction,
            boolean showPoints);

    /**
     * The report context that shows the traffic of an entity (a device by oid, or an endpoint by
     * address), starting at the summary type when one is given.
     */
    SimpleModelParams<TAContextDTO> getContextForEntity(String entityOid, String ipAddress,
            TASummaryType summaryType);

    /**
     * The calculation type to use when the caller has chosen none. The method name is used as it
     * stands by implementations and callers alike.
     */
    TACalculationType getDefualtCalculationType();

    /**
     * The granularity of the data points the service uses for a time range.
     */
    TARollupType getDataPointTypeForTimeRange(TimeRange timeRange);

    /**
     * Stores the view's configuration. A failure shows in the result's success flag and error, not
     * as an exception or a null.
     */
    ReturnParams saveTrafficView(TAViewConfigDTO view);

    /**
     * The configuration stored by saveTrafficView, looked up by the view's oid.
     */
    TAViewConfigDTO getTrafficView(String viewOid);

    /**
     * Exports a report to CSV; the model is the name of the file made.
     */
    SimpleModelParams<String> createCSV(TAResultDTO result, TAContextDTO context, String title,
            String queryAttrName);

    /**
     * Exports a report with its chart image to PDF; the model is the name of the file made.
     */
    SimpleModelParams<String> createPDF(TAChartType chartType, TAContextDTO context,
            List<TAObjectDTO> objects, byte[] image);

    /**
     * The entries whose name or keywords match the pattern, one bundle per object type.
     */
    SimpleModelParams<TASearchBundle> search(String pattern);

    /**
     * Stores the name and keywords of an entry.
     */
    ReturnParams saveEntityInfo(TASearchResult entity);

    /**
     * The retention settings in force (first model) and their maximums (second model).
     */
    SimpleModelParams<TARetentionDTO> getRetentionSettings();

    /**
     * Stores new retention settings. The second model of getRetentionSettings gives the largest
     * values a caller should send, and the outcome is in the result's success flag and error.
     */
    ReturnParams saveRetentionSettings(TARetentionDTO settings);

    /**
     * Registers (or unregisters) a device as a flow exporter; the result's token reports the end.
     */
    ReturnParams registerExporter(String deviceOid, boolean register);
}
