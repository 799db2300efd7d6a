package com.obviro.netflow.api.model;

public class TAPointDTO {
    }
