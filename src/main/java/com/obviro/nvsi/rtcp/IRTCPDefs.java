package com.obviro.nvsi.rtcp;

/**
 * Definitions shared by the RTCP (voice and video quality) session views.
 */
public interface IRTCPDefs
{
}
