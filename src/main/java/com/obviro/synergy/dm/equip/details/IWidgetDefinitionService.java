package com.obviro.synergy.dm.equip.details;

public interface IWidgetDefinitionService {
    }
