/*
 * Holds the display state of one ContainerNode: text, tooltip, leaf and expanded flags, icon,
 * severity decorator and the id used by the context menu. In full mode, setDefaults sets
 * everything from the node. In monitor mode it only refreshes the severity icon of container
 * nodes. Container nodes show severity through their icon, and member nodes show it through a
 * separate decorator image.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.netview.app.eventmgmt.AlarmSeverity;
import com.obviro.redcell.container.dto.ContainerNode;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class ContainerUserObject extends AbstractTreeUserObject
{
    private static final long serialVersionUID = -9173678285941494872L;
    
    public static final String DEFAULT_CONTAINER_ICON = "/images/container/c1.png";
    
    protected static final String ICON_RUNNING = "/css/css-images/loading2.gif";
    
    private static final String SEV_DECORATOR_FMT = "/images/events/event-%d.gif";
    
    @Override
    public void setDefaults(DefaultMutableTreeNode wrapper)
    {
    	setDefaults(wrapper, Boolean.FALSE);
    }
    
    public void setDefaults(DefaultMutableTreeNode wrapper, boolean isMonitor)
    {
    	ContainerNode node = (ContainerNode)wrapper;
    	
    	if (!isMonitor)
    	{
	    	this.setText(node.getName());
	        // A node is a leaf when its entity type is set and is not "Container"; a null type is
	        // not a leaf.
	        this.setLeaf(node.getEntityType() != null && !node.getEntityType().equals("Container"));
	        // The root and nodes with children down to level 2 start expanded.
	        this.setExpanded(node.isRoot() || (node.hasChildren() && node.getLevel() <= 2));
	        this.setTooltip(node.getName());
	        
	        String nodeIcon = node.getIcon();
	        // An icon set on the node takes priority. Otherwise containers get a severity icon and
	        // members get a blank image.
	        if (nodeIcon != null)
	        {
	        	this.setIcon(nodeIcon);
	        }
	        else
	        {
		        if (!node.isMember())
		        {
		        	setIcon(node.getSeverity());
		        }
		        else
		        {
		        	this.setIcon("/images/clear.gif");
		        }
	        }
    	}
    	else 
    	{
    		if (!node.isMember())
	        {
	        	setIcon(node.getSeverity());
	        }
    	}
    	
    }
    
    public void setExpanding()
    {
    	// Shows the loading spinner while children are fetched; resetState replaces it.
    	setIcon(ICON_RUNNING);
    }
    
    public boolean isContainerNode()
    {
    	return "Container".equals(node().getEntityType());
    }
    
    public String getDecoratorToolTip()
    {
    	// Member nodes show severity on the decorator; container nodes show their name there.
    	if (!isContainerNode())
    	{
	    	return getSeverityTool(node().getSeverity());
    	}
    	return this.getTooltip();
    }
    
    public String getIconToolTip()
    {
    	// Container nodes show severity on the icon tooltip, because their icon carries the
    	// severity.
    	if (isContainerNode())
    	{
    		return getSeverityTool(node().getSeverity());
    	}

    	return this.getTooltip();
    }
    
    String getSeverityTool(int sev)
    {
    	// For example, severity 3 gives the resolved severity name followed by " [3]".
    	return String.format("%s [%d]", 
    			AlarmSeverity.resolve(sev).getName(), sev);
    }
    
    public String getNodeDecorator()
    {
    	int sev = node().getSeverity();
    	
    	// Severities of 0 or below show a blank image; 4, for example, gives
    	// "/images/events/event-4.gif".
    	if (sev <= 0)
    	{
    		return "/images/clear.gif";
    	}
    	return String.format(SEV_DECORATOR_FMT, sev);
    }
    
    public void setIcon(int severity)
    {
    	// Severity 0 maps to c1.png, and other values are used directly; for example, 3 gives
    	// c3.png.
    	int icon = severity == 0 ? 1 : severity;
    	setIcon(String.format("/images/container/c%d.png", icon));
    }
    
    public String getOid()
    {
    	return ((ContainerNode)wrapper).getOid();
    }
    
    public String getId()
    {
    	return getUniqueId(wrapper);
    }
    
    private ContainerNode node()
    {
    	return (ContainerNode)wrapper;
    }
    
    @Override
    public String getUniqueId(DefaultMutableTreeNode wrapper) 
    {
        ContainerNode node = (ContainerNode)wrapper;
        
        // A child's id is "parentOid-oid", so the same container under two parents gets distinct
        // ids. A node without a parent, or the root, uses its plain oid.
        if (node.getParent() != null && !node.isRoot())
        {
        	return ((ContainerNode)node.getParent()).getOid() + "-" + node.getOid(); 
        }
        return node.getOid();
    }

}
