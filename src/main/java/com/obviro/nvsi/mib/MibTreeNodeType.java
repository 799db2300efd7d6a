package com.obviro.nvsi.mib;

public enum MibTreeNodeType
{
}
