package com.obviro.synergy.dm.common.dto;

public class AppSettings {
    }
