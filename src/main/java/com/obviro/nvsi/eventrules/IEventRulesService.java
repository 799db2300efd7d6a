package com.obviro.nvsi.eventrules;

public interface IEventRulesService
{
}
