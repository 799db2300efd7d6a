package com.obviro.nvsi.report;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * A report or template as the server gives it for editing (or as it saved it), with the related
 * object: the template of a report, or a report of a template.
 */
public class ReportParams<T, R> extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * For a report, T is ReportDTO and R its TemplateDTO. For a template it is the other way
     * round, as IReportBridgeService uses it.
     */
    private T model;
    private R info;

    public ReportParams()
    {
    }

    public ReportParams(T model, R info)
    {
        this.model = model;
        this.info = info;
    }

    public T getModel()
    {
        return model;
    }

    public void setModel(T model)
    {
        this.model = model;
    }

    public R getInfo()
    {
        return info;
    }

    public void setInfo(R info)
    {
        this.info = info;
    }
}
