package com.obviro.synergy.dm.equip.details.model.vo;

public enum WidgetType {
    }
