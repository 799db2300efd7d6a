package com.obviro.redcell.interfaces.licenselog;

public interface ILicenseLogDefs {
}
