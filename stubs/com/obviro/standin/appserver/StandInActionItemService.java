// Stand-in for the application server's action item service (IActionItemService): action items kept as RC-ActionItem entities.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.actionitem.ActionItemData;
import com.obviro.nvsi.inventory.actionitem.ActionItemStatus;
import com.obviro.nvsi.inventory.actionitem.ActionItemSubject;
import com.obviro.nvsi.inventory.actionitem.IActionItemService;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each action item is an RC-ActionItem entity of {@link StandInInventory} (so the DSI services
 * list it), its status held as the code of {@link ActionItemStatus}; the item as saved is kept
 * beside it. Archived items leave the list. The server holds no action item definitions, so none
 * can be made from one.
 */
public class StandInActionItemService implements IActionItemService
{
    static final String TYPE = "RC-ActionItem";
    static final String P = "RC-ActionItem_";

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final Map<String, ActionItemData> items = new HashMap<String, ActionItemData>();
    private long nextId = 1;

    StandInActionItemService(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
    }

    /**
     * A new item, about a service until another subject is chosen.
     */
    public ActionItemData createActionItem()
    {
        return createActionItemForService(null);
    }

    /**
     * A new item about the service.
     */
    public ActionItemData createActionItemForService(String serviceOid)
    {
        ActionItemData item = new ActionItemData();
        item.setSubjectType(ActionItemSubject.SERVICE);
        item.setSubjectOid(serviceOid);
        return item;
    }

    /**
     * There are no definitions here: the item is made as for the service alone.
     */
    public ActionItemData createActionItemForService(String serviceOid, String definitionOid)
    {
        return createActionItemForService(serviceOid);
    }

    /**
     * There are no definitions here: a plain new item.
     */
    public ActionItemData createActionItemForDefinition(String definitionOid)
    {
        return createActionItem();
    }

    public synchronized ActionItemData getActionItem(String actionItemOid)
    {
        return actionItemOid != null && store.get(TYPE, actionItemOid) != null ? items.get(actionItemOid) : null;
    }

    public synchronized ModificationParams saveActionItem(ActionItemData item)
    {
        ModificationParams result = new ModificationParams();
        if (item == null || item.getTitle() == null || item.getTitle().trim().length() == 0)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "An action item needs a title"));
            return result;
        }
        boolean isNew = item.getOid() == null;
        if (isNew)
            item.setId(nextId++);
        if (item.getSubmitter() == null)
            item.setSubmitter(String.valueOf(StandInCall.userId()));
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(item.getOid());
        e.setDomainId(StandInCall.domainId());
        put(e, "Title", DataType.STRING, item.getTitle());
        put(e, "ID", DataType.STRING, String.valueOf(item.getId()));
        put(e, "Status", DataType.STRING, item.getStatus() != null ? item.getStatus().valueAsString() : null);
        put(e, "Priority", DataType.STRING, item.getPriority() != null ? item.getPriority().valueAsString() : null);
        put(e, "MessageType", DataType.STRING, item.getMessageType() != null ? item.getMessageType().valueAsString() : null);
        put(e, "Submitter", DataType.STRING, item.getSubmitter());
        put(e, "Owner", DataType.STRING, item.getOwner());
        put(e, "SubjectOID", DataType.STRING, item.getSubjectOid());
        put(e, "SecondaryType", DataType.STRING, item.getSubjectType() != null ? item.getSubjectType().value() : null);
        if (isNew)
            put(e, "Date", DataType.DATETIME, new Date());
        put(e, "CompleteByDate", DataType.DATETIME, item.getCompleteBy());
        put(e, "HasSolution", DataType.BOOL, Boolean.FALSE);
        try
        {
            item.setOid(store.save(e).getEntityID());
            items.put(item.getOid(), item);
            result.setEntityId(item.getOid());
        }
        catch (IllegalArgumentException x)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
        return result;
    }

    /**
     * Takes completed and lapsed items out of the list; open ones stay. The token is the id of the
     * finished job that tells which went.
     */
    public synchronized ReturnParams archiveActionItems(List<String> actionItemOids, String userId, List<String> userGroups)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : actionItemOids)
        {
            ActionItemData item = getActionItem(oid);
            if (item == null)
                messages.add(new Object[] { StandInJobs.ERROR, "There is no action item " + oid });
            else if (item.getStatus() == ActionItemStatus.OPEN)
                messages.add(new Object[] { StandInJobs.ERROR, "Action item " + item.getTitle() + " is still open" });
            else
            {
                store.delete(TYPE, oid);
                items.remove(oid);
                messages.add(new Object[] { StandInJobs.INFO, "Archived action item " + item.getTitle() });
            }
        }
        ReturnParams result = new ReturnParams();
        result.setToken(jobs.action("Archive action items", messages));
        return result;
    }

    private static void put(BeanEntity e, String field, DataType type, Object value)
    {
        e.getAttributes().put(P + field, StandInInventory.attribute(P + field, type, value));
    }
}
