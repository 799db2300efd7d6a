package com.obviro.synergy.dm.common;

public interface ITutorialTaskStateService {
    }
