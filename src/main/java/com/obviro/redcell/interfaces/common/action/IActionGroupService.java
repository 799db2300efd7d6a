package com.obviro.redcell.interfaces.common.action;

public interface IActionGroupService {
}
