package com.obviro.nvsi.eventrules;

public interface IEventRuleDefs
{
}
