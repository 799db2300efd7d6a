package com.obviro.netflow.business;

public class TimeRange {
    public enum TimeRangeType { }
}
