package com.obviro.redcell.interfaces.licenselog;

/**
 * Definitions shared by the parts that show the licence log.
 */
public interface ILicenseLogDefs {
}
