package com.obviro.nvsi.eventrules.model;

public enum EventRuleCategory
{
}
