package com.obviro.reports.api;

public enum ReportTemplateType {
    }
