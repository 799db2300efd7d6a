// Stand-in for the application server's reference tree service (IReferenceTree): what refers to what among the entities of the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.IReferenceTree;
import com.obviro.nvsi.inventory.model.ReferenceParams;
import com.obviro.redcell.interfaces.common.reftree.PreviewNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * A node is an entity of {@link StandInInventory}; its children are the entities related to it
 * (those that hold its oid in an attribute and those whose oid it holds). A node whose entity has
 * no related entities is final. Nodes carry no text, so the web tier names them from their
 * summaries.
 */
public class StandInReferenceTree implements IReferenceTree
{
    /** The kind of a node that is one entity. */
    static final int ENTITY_NODE = 0;

    private final StandInInventory store;

    StandInReferenceTree(StandInInventory store)
    {
        this.store = store;
    }

    public ReferenceParams getTopWithChildren(String oid, String entityType, int levels)
    {
        BeanEntity e = store.get(entityType, oid);
        if (e == null)
            return failed("There is no " + entityType + " " + oid);
        PreviewNode top = node(e);
        addChildren(top, levels);
        List<PreviewNode> nodes = new ArrayList<PreviewNode>();
        nodes.add(top);
        return new ReferenceParams(nodes);
    }

    public ReferenceParams getTopLevel(List<String> oids, String entityType)
    {
        List<PreviewNode> nodes = new ArrayList<PreviewNode>();
        for (String oid : oids != null ? oids : new ArrayList<String>())
        {
            BeanEntity e = store.get(entityType, oid);
            if (e != null)
                nodes.add(node(e));
        }
        return new ReferenceParams(nodes);
    }

    public ReferenceParams getChildren(PreviewNode node)
    {
        List<PreviewNode> nodes = new ArrayList<PreviewNode>();
        if (node != null && node.getOid() != null)
        {
            for (BeanEntity e : store.related(node.getOid()))
                nodes.add(node(e));
        }
        return new ReferenceParams(nodes);
    }

    /**
     * Adds the related entities below the node, down the given number of levels, leaving out
     * entities already on the node's path.
     */
    private void addChildren(PreviewNode parent, int levels)
    {
        if (levels <= 0)
            return;
        for (BeanEntity e : store.related(parent.getOid()))
        {
            if (onPath(parent, e.getEntityID()))
                continue;
            PreviewNode child = node(e);
            parent.add(child);
            addChildren(child, levels - 1);
        }
    }

    private static boolean onPath(PreviewNode node, String oid)
    {
        for (Object n : node.getPath())
        {
            if (oid.equals(((PreviewNode) n).getOid()))
                return true;
        }
        return false;
    }

    private PreviewNode node(BeanEntity e)
    {
        PreviewNode n = new PreviewNode();
        n.setOid(e.getEntityID());
        n.setEntityType(e.getEntityType());
        n.setType(ENTITY_NODE);
        n.setFinalChild(store.related(e.getEntityID()).isEmpty());
        return n;
    }

    private static ReferenceParams failed(String message)
    {
        ReferenceParams p = new ReferenceParams();
        p.setError(NVSError.create(NVSErrorType.NORESULTS, message));
        return p;
    }
}
