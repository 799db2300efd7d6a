package com.obviro.redcell.interfaces.equipment.configure;

public interface IDiscreteCategoryService {
}
