package com.obviro.changemgmt.interfaces.dto;

public class PolicyCriteriaDTO {
    }
