package com.obviro.nvsi.mib;

public interface IMibService
{
}
