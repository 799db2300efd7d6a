package com.obviro.synergy.dm.social;

public interface IChatStatus {
    }
