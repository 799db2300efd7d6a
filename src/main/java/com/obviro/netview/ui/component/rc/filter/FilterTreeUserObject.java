/*
 * Fills in each filter tree node's text, tooltip, expansion, leaf state, icon and id when the tree
 * calls setDefaults, and identifies nodes by the id stamped there.
 */
package com.obviro.netview.ui.component.rc.filter;

import com.obviro.transport.filter.FilterCriteriaType;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree user object for filter tree nodes. Sets the text, tooltip, expansion state and icon
 * of a node; the root and group criteria nodes get the group icon.
 */
public class FilterTreeUserObject extends AbstractTreeUserObject {
    private static final long serialVersionUID = 3031283765639495279L;
	
	final static String GROUP_CRITERIA_ICON="/images/contextmenu/funnel--arrow.png";
	    
    @Override
    public void setDefaults(DefaultMutableTreeNode wrapper) {

    	FilterTreeNode node = (FilterTreeNode) wrapper;
        String name = node.getName();
        String tooltip = name;
        // getUniqueId returns this id, so it depends on setDefaults having run for the node first.
        String id = "ftn::" + node.hashCode();
        node.setId(id);
        String icon = null;
        // Names longer than 110 characters are cut, and the tooltip keeps the full name. For set
        // criteria the cut moves back to the last comma within the first 110 characters, so no
        // listed value is split; for example, "a, bb, c..." becomes "a, bb, ...".
        int maxLength = 110;
        if (name != null && name.length() > maxLength)
        {
        	
        	if (node.getType() == FilterCriteriaType.SET_CRITERIA)
        	{
        		String shortName = name.substring(0, maxLength);
        		int lastComma = shortName.lastIndexOf(',');
        		if (lastComma >= 0)
        		{
        			setText(shortName.substring(0, lastComma) + ", ...");
        		}
        		else
        		{
        			setText(shortName + "...");
        		}
        	}
        	else
        	{
        		setText(name.substring(0, maxLength) + "...");
        		
        	}
        }
        else
        {
        	setText(name);
        	
        }
        
        setTooltip(tooltip);
        setExpanded(node.getType() == FilterCriteriaType.GROUP_CRITERIA);
        this.setLeaf(node.getChildCount() <= 0);

        // Only the root and group nodes get the group icon; all other nodes get none.
        if (!wrapper.isRoot() && node.getType() != FilterCriteriaType.GROUP_CRITERIA)
        {
        	icon = null;
        }
        else
        {
        	icon = GROUP_CRITERIA_ICON;
        }

        this.setIcon(icon);
    }
    
    @Override
    public String getUniqueId(DefaultMutableTreeNode wrapper) {
        return ((FilterTreeNode) wrapper).getId();
    }

}
