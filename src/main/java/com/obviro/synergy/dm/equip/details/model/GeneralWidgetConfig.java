package com.obviro.synergy.dm.equip.details.model;

public class GeneralWidgetConfig {
    }
