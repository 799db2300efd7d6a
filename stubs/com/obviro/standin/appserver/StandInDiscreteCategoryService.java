// Stand-in for the application server's discrete configuration service (IDiscreteCategoryService): the driver settings offered in categories.
package com.obviro.standin.appserver;

import com.obviro.redcell.interfaces.equipment.configure.IDiscreteCategoryService;
import com.obviro.redcell.interfaces.equipment.configure.dto.DCTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's only driver, the generic one of {@link StandInClassIdentifierService}, offers no
 * discrete configuration: there are no owners and no categories.
 */
public class StandInDiscreteCategoryService implements IDiscreteCategoryService
{
    public List<String> findDiscreteOwners()
    {
        return new ArrayList<String>();
    }

    public List<DCTreeNode> findTree(String owner)
    {
        return new ArrayList<DCTreeNode>();
    }
}
