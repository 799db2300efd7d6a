package com.obviro.reports.api.model;

public class TemplateAttributePropertiesDTO {
    }
