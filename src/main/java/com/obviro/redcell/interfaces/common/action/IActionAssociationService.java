package com.obviro.redcell.interfaces.common.action;

public interface IActionAssociationService {
}
