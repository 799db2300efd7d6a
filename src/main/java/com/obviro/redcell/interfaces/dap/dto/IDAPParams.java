package com.obviro.redcell.interfaces.dap.dto;

public interface IDAPParams {
}
