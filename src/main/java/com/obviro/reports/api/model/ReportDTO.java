package com.obviro.reports.api.model;

import java.io.Serializable;
import java.util.Map;

import com.obviro.reports.api.ReportType;

/**
 * A report: the template it is made from (-1 for a group of reports), its titles, the filter and
 * the targets, by oid, it runs on.
 */
public class ReportDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so null can mark a report that is not yet saved.
     */
    private Long id;
    private String oid;
    private String name;
    private String title;
    private String subTitle;
    /**
     * This matters for GROUP reports; a new report starts with it false.
     */
    private boolean details;
    private String owner;
    private ReportType type;
    /**
     * -1 for a GROUP report, which is made from no template; otherwise the id of the template.
     */
    private Long templateId;
    private String filterId;
    /**
     * Keyed by target oid, which should match each ReportTargetDTO.getOid(). The map is null until
     * set, as the field starts with none, and it is handed out live.
     */
    private Map<String, ReportTargetDTO> targets;

    /**
     * @return null until the report is saved
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * @return whether a group report shows the details of its reports
     */
    public boolean isDetails() {
        return details;
    }

    public void setDetails(boolean details) {
        this.details = details;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public ReportType getType() {
        return type;
    }

    public void setType(ReportType type) {
        this.type = type;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public Map<String, ReportTargetDTO> getTargets() {
        return targets;
    }

    public void setTargets(Map<String, ReportTargetDTO> targets) {
        this.targets = targets;
    }
}
