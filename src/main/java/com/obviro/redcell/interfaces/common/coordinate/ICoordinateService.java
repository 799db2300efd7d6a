package com.obviro.redcell.interfaces.common.coordinate;

public interface ICoordinateService {
}
