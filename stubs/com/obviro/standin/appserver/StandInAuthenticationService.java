// Stand-in for the application server's authentication service (IAuthenticationService): equipment credentials kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.inventory.auth.LoadAuthDataParams;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;
import com.obviro.redcell.interfaces.equipment.auth.CommunicationType;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.ManagementInterfaceTypeDTO;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The credentials saved here, by oid. Each is also an RC-Authentication entity of
 * {@link StandInInventory} ({@code RC-Authentication_ID}, {@code _Type}: the kind's description,
 * {@code _DesignatorForEMS}), so the DSI services list them. The management interfaces are the
 * protocols of {@link ProtocolType} that use credentials, each with its well-known port.
 */
public class StandInAuthenticationService implements IAuthenticationService
{
    static final String TYPE = "RC-Authentication";
    static final String ID = "RC-Authentication_ID";
    static final String KIND = "RC-Authentication_Type";
    static final String EMS = "RC-Authentication_DesignatorForEMS";

    /** Retries and timeout (ms) a new management interface starts with. */
    private static final int RETRIES = 1;
    private static final int TIMEOUT = 5000;

    /** Protocol type name, communication type name, well-known port. */
    private static final Object[][] INTERFACES = {
        { ProtocolType.SNMPV3, CommunicationType.SNMPv3, 161 },
        { ProtocolType.SNMPV2, CommunicationType.SNMP, 161 },
        { ProtocolType.SNMPV1, CommunicationType.SNMP, 161 },
        { ProtocolType.SSHV2, CommunicationType.ASCII, 22 },
        { ProtocolType.SSHV1, CommunicationType.ASCII, 22 },
        { ProtocolType.TELNET, CommunicationType.ASCII, 23 },
        { ProtocolType.TL1, CommunicationType.TL1, 3083 },
        { ProtocolType.XNM_SSL, CommunicationType.ASCII, 3220 },
        { ProtocolType.XNM_Clear_Text, CommunicationType.ASCII, 3221 },
        { ProtocolType.HTTPS, CommunicationType.HTTP, 443 },
        { ProtocolType.HTTP, CommunicationType.HTTP, 80 },
        { ProtocolType.WBEM_HTTPS, CommunicationType.HTTP, 5989 },
        { ProtocolType.WBEM, CommunicationType.HTTP, 5988 },
        { ProtocolType.WMI, CommunicationType.WINDOWS, 135 },
        { ProtocolType.FTP, CommunicationType.FTP, 21 },
        // ICMP (ping) needs no credentials: it is listed under its own name
        { ProtocolType.ICMP, null, 0 },
    };

    private final StandInInventory store;
    private final StandInAuditService audit;
    private final Map<String, AuthenticationDTO> auths = new LinkedHashMap<String, AuthenticationDTO>();
    private long nextToken = 1;

    StandInAuthenticationService(StandInInventory store, StandInAuditService audit)
    {
        this.store = store;
        this.audit = audit;
    }

    /**
     * Every kind of credentials, by its description.
     */
    public Map<String, String> getValidAuthenticationTypes()
    {
        Map<String, String> types = new LinkedHashMap<String, String>();
        for (AuthenticationType t : AuthenticationType.values())
            types.put(t.getDescription(), t.getDescription());
        return types;
    }

    public AuthenticationDTO createAuthentication(AuthenticationType type)
    {
        if (type == null)
            throw new IllegalArgumentException("No kind of credentials was given");
        try
        {
            AuthenticationDTO dto = (AuthenticationDTO) Class.forName(type.value()).newInstance();
            dto.setDomainId(StandInCall.domainId());
            return dto;
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot make credentials of " + type, e);
        }
    }

    public synchronized AuthenticationDTO getAuthentication(String authOid)
    {
        return authOid != null ? auths.get(authOid) : null;
    }

    /**
     * Stores the credentials: they need an id no other credentials of the domain have.
     */
    public synchronized ModificationParams saveAuthentication(AuthenticationDTO auth)
    {
        ModificationParams result = new ModificationParams();
        String id = auth.getId();
        if (id == null || id.trim().length() == 0)
        {
            result.getMessageMap().put("authId", "An authentication needs an id");
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "An authentication needs an id"));
            return result;
        }
        if (isAuthIdInUse(auth.getOid() == null, id, auth.getOid(), auth.getDomainId()))
        {
            result.getMessageMap().put("authId", "The id " + id + " is taken");
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "The authentication id " + id + " is taken"));
            return result;
        }
        if (auth.getOid() != null && !auths.containsKey(auth.getOid()))
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no authentication " + auth.getOid()));
            return result;
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(auth.getOid());
        e.setDomainId(auth.getDomainId());
        e.getAttributes().put(ID, StandInInventory.attribute(ID, DataType.STRING, id.trim()));
        e.getAttributes().put(KIND, StandInInventory.attribute(KIND, DataType.STRING, auth.getAuthType().getDescription()));
        e.getAttributes().put(EMS, StandInInventory.attribute(EMS, DataType.BOOL, String.valueOf(auth.isDesignatorForEMS())));
        auth.setOid(store.save(e).getEntityID());
        auth.setId(id.trim());
        auths.put(auth.getOid(), auth);
        result.setEntityId(auth.getOid());
        audit.record("RCCore:SaveAuthentication", auth.getOid(), null);
        return result;
    }

    public synchronized ReturnParams deleteAuthentications(List<String> authOids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : authOids != null ? authOids : Collections.<String> emptyList())
        {
            if (auths.remove(oid) != null)
            {
                store.delete(TYPE, oid);
                audit.record("RCCore:DeleteAuthentication", oid, null);
            }
            else
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "There is no authentication " + oid));
        }
        if (!p.getErrorMap().isEmpty() && p.getErrorMap().size() == (authOids != null ? authOids.size() : 0))
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "Nothing was deleted"));
        p.setToken("delete-auth-" + nextToken++);
        StandInMessages.actionComplete(p.getToken(), "Authentications deleted", p.getResponse());
        return p;
    }

    /**
     * True when other credentials of the domain have the id (ignoring case); a saved one is not
     * compared with itself.
     */
    public synchronized boolean isAuthIdInUse(boolean isNew, String authId, String authOid, long domainId)
    {
        if (authId == null)
            return false;
        for (AuthenticationDTO a : auths.values())
        {
            boolean self = !isNew && a.getOid().equals(authOid);
            if (!self && a.getDomainId() == domainId && authId.trim().equalsIgnoreCase(a.getId()))
                return true;
        }
        return false;
    }

    /**
     * The equipment of the stand-in's store the credentials name as targets.
     */
    public synchronized SimpleModelParams<BeanEntity> getAuthenticationTargets(String authOid)
    {
        AuthenticationDTO auth = getAuthentication(authOid);
        List<BeanEntity> targets = new ArrayList<BeanEntity>();
        if (auth == null)
        {
            SimpleModelParams<BeanEntity> p = new SimpleModelParams<BeanEntity>(targets);
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no authentication " + authOid));
            return p;
        }
        for (String oid : auth.getTargets())
        {
            BeanEntity e = store.get(oid);
            if (e != null)
                targets.add(e);
        }
        return new SimpleModelParams<BeanEntity>(targets);
    }

    /**
     * The oids of the credentials that name the resource as a target.
     */
    synchronized List<String> authsOf(String resourceOid)
    {
        List<String> oids = new ArrayList<String>();
        for (AuthenticationDTO a : auths.values())
        {
            if (a.getTargets().contains(resourceOid))
                oids.add(a.getOid());
        }
        return oids;
    }

    /**
     * Makes the resource a target of the credentials named and of no others.
     */
    synchronized void setAuthsOf(String resourceOid, List<String> authOids)
    {
        for (AuthenticationDTO a : auths.values())
        {
            List<String> targets = new ArrayList<String>(a.getTargets());
            if (!authOids.contains(a.getOid()))
                targets.remove(resourceOid);
            else if (!targets.contains(resourceOid))
                targets.add(resourceOid);
            a.setTargets(targets);
        }
    }

    /**
     * The credentials of the call's domain, and the management interfaces by communication type
     * and by protocol.
     */
    public synchronized LoadAuthDataParams getDiscoveryAuthData()
    {
        LoadAuthDataParams p = new LoadAuthDataParams();
        long domainId = StandInCall.domainId();
        Map<String, AuthenticationDTO> data = new LinkedHashMap<String, AuthenticationDTO>();
        for (AuthenticationDTO a : auths.values())
        {
            if (a.getDomainId() == domainId)
                data.put(a.getOid(), a);
        }
        p.setAuthenticationData(data);
        Map<String, List<String>> commToProtocol = new HashMap<String, List<String>>();
        Map<String, ManagementInterfaceTypeDTO> interfaces = new HashMap<String, ManagementInterfaceTypeDTO>();
        for (Object[] row : INTERFACES)
        {
            ProtocolType protocol = (ProtocolType) row[0];
            CommunicationType comm = (CommunicationType) row[1];
            String commType = comm != null ? comm.getType() : protocol.type();
            List<String> protocols = commToProtocol.get(commType);
            if (protocols == null)
            {
                protocols = new ArrayList<String>();
                commToProtocol.put(commType, protocols);
            }
            protocols.add(protocol.type());
            ManagementInterfaceTypeDTO mi = new ManagementInterfaceTypeDTO();
            mi.setCommunicationType(commType);
            mi.setAuthClassName(comm != null ? authType(comm).value() : null);
            mi.setPort((Integer) row[2]);
            mi.setRetries(RETRIES);
            mi.setTimeout(TIMEOUT);
            interfaces.put(protocol.type(), mi);
        }
        p.setCommToProtocol(commToProtocol);
        p.setManagementInterfaceMap(interfaces);
        return p;
    }

    /**
     * The credentials named by oid, those unknown left out.
     */
    synchronized List<AuthenticationDTO> byOids(List<String> oids)
    {
        List<AuthenticationDTO> list = new ArrayList<AuthenticationDTO>();
        for (String oid : oids)
        {
            AuthenticationDTO a = auths.get(oid);
            if (a != null)
                list.add(a);
        }
        return list;
    }

    private static AuthenticationType authType(CommunicationType comm)
    {
        for (AuthenticationType t : AuthenticationType.values())
        {
            if (t.getCommunicationType() == comm)
                return t;
        }
        throw new IllegalArgumentException("No credentials for " + comm);
    }
}
