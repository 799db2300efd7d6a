package com.obviro.redcell.interfaces.equipment.configure;

import com.obviro.redcell.interfaces.equipment.configure.dto.DCTreeNode;

import java.util.List;

/**
 * The discrete configuration that device drivers offer: settings grouped in categories.
 */
public interface IDiscreteCategoryService {

    /**
     * The drivers (owners) that offer discrete configuration.
     */
    List<String> findDiscreteOwners();

    /**
     * The top nodes of the driver's tree of categories, with their children attached.
     */
    List<DCTreeNode> findTree(String owner);
}
