package com.obviro.synergy.dm.social.dto;

public class EntityAsset {
    }
