package com.obviro.synergy.dm.alerts;

public interface IAlertService {
    }
