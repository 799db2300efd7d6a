package com.obviro.reports.api.model;

public enum SortType {
    }
