// Stand-in for the application server's filter service (IFilterService): the users' saved filters, kept in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves filters in {@link StandInInventory} (where the DSI services find them by oid), checks the
 * names of new ones, finds them by owner and entity type, and finds those the calling user may use:
 * the user's own and the shared ones; it gives the filter of the services made from a work order.
 */
public class StandInFilterService implements IFilterService
{
    private final StandInInventory store;
    private final StandInUserService users;

    StandInFilterService(StandInInventory store, StandInUserService users)
    {
        this.store = store;
        this.users = users;
    }

    public SimpleModelParams<Filter> findByUser(String user)
    {
        return findByUserAndType(user, null);
    }

    /**
     * The filters the user owns, of the entity type (of any type when it is null).
     */
    public SimpleModelParams<Filter> findByUserAndType(String user, String entityType)
    {
        List<Filter> found = new ArrayList<Filter>();
        for (Filter f : store.filters())
        {
            if (user != null && user.equals(f.getOwner())
                && (entityType == null || entityType.equals(f.getEntityType())))
                found.add(f);
        }
        return new SimpleModelParams<Filter>(found);
    }

    public Filter getFilterByOid(String filterOid)
    {
        return store.filter(filterOid);
    }

    public ReturnParams saveFilter(Filter filter)
    {
        ReturnParams result = new ReturnParams();
        if (filter.getName() == null || filter.getName().trim().length() == 0)
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "A filter needs a name"));
        else
            result.setToken(store.saveFilter(filter));
        return result;
    }

    /**
     * The shared filters and those the calling user owns.
     */
    public SimpleModelParams<Filter> findAvailable()
    {
        String login = users.loginOf(StandInCall.userId());
        List<Filter> found = new ArrayList<Filter>();
        for (Filter f : store.filters())
        {
            if (f.isSharedFilter() || (login != null && login.equals(f.getOwner())))
                found.add(f);
        }
        return new SimpleModelParams<Filter>(found);
    }

    /**
     * A filter of the type whose criteria are one empty group that all entities match.
     */
    public Filter getDefaultFilter(String entityType)
    {
        return new Filter(entityType, new FilterCriteriaGroup(FilterConcatOperator.AND));
    }

    /**
     * A filter of the entities of the type that were made from the entity (the services a
     * submitted work order made, which name it as their WorkOrderOID).
     */
    public Filter getFilterBySAssociationResults(String entityOid, String entityType)
    {
        String name = store.types().nameAttribute(entityType);
        if (name == null)
            throw new NVServiceException("There is no entity type " + entityType);
        FilterValueCriteria<String> madeFrom = new FilterValueCriteria<String>(
            name.substring(0, name.lastIndexOf('_') + 1) + "WorkOrderOID", FilterOperator.EQUAL, entityOid);
        madeFrom.setProperty(FilterCriteriaProperty.HIDDEN);
        FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
        group.addFilter(madeFrom);
        return new Filter(entityType, group);
    }

    /**
     * An error when the name is empty or a saved filter has it.
     */
    public ValidationParams validateFilterName(String name)
    {
        String message = null;
        if (name == null || name.trim().length() == 0)
            message = "A filter needs a name";
        for (Filter f : store.filters())
        {
            if (message == null && name.equals(f.getName()))
                message = "A filter named " + name + " exists";
        }
        if (message == null)
            return new ValidationParams(ValidationResultType.SUCCESS, null);
        ValidationParams params = new ValidationParams(ValidationResultType.ERROR, message);
        params.setError(NVSError.create(NVSErrorType.VALIDATION, message));
        return params;
    }

    public ReturnParams deleteFilter(String filterOid)
    {
        ReturnParams result = new ReturnParams();
        if (!store.deleteFilter(filterOid))
            result.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "There is no filter " + filterOid));
        result.setToken(filterOid);
        return result;
    }
}
