// Stand-in for the application server's direct data reads (IAdhocDB): the signed-in user's permissions and the entity-type metadata.
package com.obviro.standin.appserver;

import com.obviro.nvsi.core.IAdhocDB;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;
import java.util.Map;

/**
 * Answers the permission look-up the web tier makes for a signed-in user (PermissionManager) from
 * the users held by the stand-in's user service: the permissions saved on the user and those of its
 * groups ({@link StandInGroupService}). Entity-type metadata comes from {@link StandInEntityTypes}.
 */
public class StandInAdhocDB implements IAdhocDB
{
    private static final String NOT_SERVED = "not served by the stand-in";

    private final StandInUserService users;
    private final StandInEntityTypes types;

    StandInAdhocDB(StandInUserService users, StandInEntityTypes types)
    {
        this.users = users;
        this.types = types;
    }

    /**
     * @param userId the portal user's id
     */
    public List<FunctionalPerm> getRCPermissions(long userId)
    {
        return users.permissionsOf(userId);
    }

    public BeanInfo getBeanInfo(String entityType)
    {
        return types.describe(entityType);
    }

    public Map<String, AttributeInfo> getAttributeDefinitions(String entityType, List<String> attributeNames)
    {
        return types.define(entityType, attributeNames);
    }

    public List<String> getRCUserList()
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    @SuppressWarnings("rawtypes")
    public List<Map> queryWithLimit(String query, int limit)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }
}
