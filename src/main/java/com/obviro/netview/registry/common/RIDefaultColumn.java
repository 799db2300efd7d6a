/*
 * Supplies the default columns for an entity type, using the bean info that NVManager looks up. If
 * the entity has a default view and a non-empty include list was set through setIncludes, the
 * result is exactly that list in its own order. Otherwise the result is the default view, minus
 * columns whose attribute is flagged NOT_VIEWABLE. When there is no default view, every attribute
 * not flagged NOT_VIEWABLE is returned. The result is null for an unknown entity type or one with
 * neither a view nor attributes.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.functions.IGlobalColumnRegistrant;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.property.AttributeProperty;

import java.util.ArrayList;
import java.util.List;

public class RIDefaultColumn implements IGlobalColumnRegistrant
{
	/**
	 * A null or empty list means no filtering; it is not copied and stays in effect for every
	 * later apply call.
	 */
	List<String> includeOnly;
    @Override
    public List<ColumnDescriptor> apply(String entityType)
    {
        BeanInfo entity = NVManager.getInstance().getBeanInfo(entityType);

        if (entity != null) {
            List<ColumnDescriptor> columns = new ArrayList<>();

            if (entity.getDefaultView() != null) {
            		if(includeOnly != null && includeOnly.size()>0)
            		{
            			//user supplied columns
            			for(String col : includeOnly)
                        {
                            if(includeOnly!=null)
                            {
                            	if(!includeOnly.contains(col))
                            		continue;
                            }
                            // Names are added in include-list order without checking the default
                            // view or NOT_VIEWABLE, and a name listed twice gives two columns.
                            columns.add(ColumnDescriptor.create(col));
                        }
            		}
            		else //normal flow
	                for (String col : entity.getDefaultView()) {
	                    // An empty but non-null include list reaches here and keeps the whole
	                    // default view.
	                    if(includeOnly!=null && !includeOnly.isEmpty())
	                    {
	                    	if(!includeOnly.contains(col))
	                    		continue;
	                    }
	                    // A column with no attribute metadata is kept; only a known attribute
	                    // flagged NOT_VIEWABLE is dropped, so a view of [name, secret, x], where
	                    // secret is flagged and x has no attribute, gives [name, x].
	                    if (!entity.hasAttribute(col) || !entity.getAttribute(col).isPropertySet(AttributeProperty.NOT_VIEWABLE)) {
	                        columns.add(ColumnDescriptor.create(col));
	                    }
	                }

                return columns;
            } else if (entity.getAttributes() != null) {
                // This branch ignores the include list, and column order follows the iteration
                // order of the attribute map's key set.
                for (String attr : entity.getAttributes().keySet()) {
                    if (!entity.getAttribute(attr).isPropertySet(AttributeProperty.NOT_VIEWABLE)) {
                        columns.add(ColumnDescriptor.create(attr));
                    }
                }

                return columns;
            }
        }

        // An unknown entity returns null, not an empty list.
        return null;
    }

	public void setIncludes(List<String> includeOnly) 
	{
		this.includeOnly = includeOnly;
	}
}
