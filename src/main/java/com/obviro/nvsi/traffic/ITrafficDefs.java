package com.obviro.nvsi.traffic;

public interface ITrafficDefs
{
}
