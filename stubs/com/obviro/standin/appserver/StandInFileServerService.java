// Stand-in for the application server's file server service (IFileServerService): external file servers kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.fileserver.IFileServerService;
import com.obviro.nvsi.fileserver.model.FileServerData;
import com.obviro.nvsi.fileserver.model.FileServerParams;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The external file servers saved here, by oid; each is also an FX_FileServer entity of {@link
 * StandInInventory}. The stand-in has no internal file server of its own, so external servers are
 * always the mode. It reaches no file server: a test is a job that reports the server did not
 * answer.
 */
public class StandInFileServerService implements IFileServerService
{
    static final String TYPE = "FX_FileServer";
    static final String PREFIX = "com.obviro.redcell.filexferapi.FileServer_";

    private final StandInInventory store;
    private final StandInJobService jobs;
    private final Map<String, FileServerData> servers = new LinkedHashMap<String, FileServerData>();
    private long nextToken = 1;

    StandInFileServerService(StandInInventory store, StandInJobService jobs)
    {
        this.store = store;
        this.jobs = jobs;
    }

    public FileServerParams newFileServer()
    {
        FileServerParams p = new FileServerParams();
        FileServerData d = new FileServerData();
        d.setEnabled(true);
        p.setFileServer(d);
        return p;
    }

    public synchronized FileServerParams getFileServer(String oid)
    {
        FileServerParams p = new FileServerParams();
        FileServerData d = held(oid);
        if (d == null)
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no file server " + oid));
        else
            p.setFileServer(d);
        return p;
    }

    public synchronized List<FileServerData> getFileServerDataBeans()
    {
        List<FileServerData> list = new ArrayList<FileServerData>();
        for (String oid : servers.keySet())
        {
            FileServerData d = held(oid);
            if (d != null)
                list.add(d);
        }
        return list;
    }

    private FileServerData held(String oid)
    {
        FileServerData d = oid != null && store.get(TYPE, oid) != null ? servers.get(oid) : null;
        if (d == null)
            return null;
        d = StandInDiscoveryService.copy(d);
        BeanEntity e = store.get(TYPE, oid);
        d.setEnabled(Boolean.parseBoolean(e.getValue(PREFIX + "Enabled")));
        return d;
    }

    /**
     * Stores the server: it needs a name no other server has and an IPv4 address; it cannot be
     * an internal one.
     */
    public synchronized ModificationParams saveFileServer(FileServerParams params)
    {
        ModificationParams result = new ModificationParams();
        FileServerData d = params.getFileServer();
        String error = null;
        if (d == null || d.getName() == null || d.getName().trim().length() == 0)
            error = "A file server needs a name";
        else if (isNameInUse(d.getOID() == null, d.getName(), d.getOID()))
            error = "The file server name " + d.getName() + " is taken";
        else if (StandInAddresses.toLong(address(d)) < 0)
            error = "Not an IPv4 address: " + address(d);
        else if (d.isInternal())
            error = "The stand-in has no internal file server";
        if (error != null)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, error));
            return result;
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(d.getOID());
        e.setDomainId(StandInCall.domainId());
        put(e, "Name", DataType.STRING, d.getName().trim());
        put(e, "Enabled", DataType.BOOL, String.valueOf(d.isEnabled()));
        put(e, "Description", DataType.STRING, d.getDescription());
        put(e, "IPAddress", DataType.IP, address(d));
        put(e, "TFTPEnabled", DataType.BOOL, String.valueOf(d.isTftpEnabled()));
        d.setOID(store.save(e).getEntityID());
        d.setModified(false);
        servers.put(d.getOID(), StandInDiscoveryService.copy(d));
        result.setEntityId(d.getOID());
        return result;
    }

    private static String address(FileServerData d)
    {
        return d.getExternalIPAddress() != null && d.getExternalIPAddress().trim().length() > 0 ? d.getExternalIPAddress().trim()
            : d.getInternalIPAddress() != null ? d.getInternalIPAddress().trim() : null;
    }

    public synchronized ReturnParams deleteFileServers(List<String> oids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : oids != null ? oids : new ArrayList<String>())
        {
            if (servers.remove(oid) == null || !store.delete(TYPE, oid))
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "There is no file server " + oid));
        }
        p.setToken("delete-fileserver-" + nextToken++);
        StandInMessages.actionComplete(p.getToken(), "File servers deleted",
            p.getErrorMap().isEmpty() ? null : p.getErrorMap().values().iterator().next());
        return p;
    }

    public synchronized ReturnParams enableFileServer(List<String> oids, boolean enable)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : oids != null ? oids : new ArrayList<String>())
        {
            BeanEntity e = store.get(TYPE, oid);
            if (e == null || !servers.containsKey(oid))
            {
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.SAVE_FAILED, "There is no file server " + oid));
                continue;
            }
            e.getAttributes().put(PREFIX + "Enabled", StandInInventory.attribute(PREFIX + "Enabled", DataType.BOOL, String.valueOf(enable)));
            store.save(e);
            servers.get(oid).setEnabled(enable);
        }
        return p;
    }

    public synchronized boolean isNameInUse(boolean isNew, String name, String oid)
    {
        if (name == null)
            return false;
        for (FileServerData d : getFileServerDataBeans())
        {
            if ((isNew || !d.getOID().equals(oid)) && name.trim().equalsIgnoreCase(d.getName()))
                return true;
        }
        return false;
    }

    public synchronized ReturnParams testFileServer(String oid)
    {
        FileServerParams p = getFileServer(oid);
        if (p.hasError())
        {
            ReturnParams r = new ReturnParams(new ArrayList<BeanEntity>());
            r.setError(p.getResponse());
            return r;
        }
        return testFileServerData(p);
    }

    /**
     * A job that reports the server did not answer: the stand-in reaches none.
     */
    public ReturnParams testFileServerData(FileServerParams params)
    {
        ReturnParams r = new ReturnParams(new ArrayList<BeanEntity>());
        FileServerData d = params.getFileServer();
        String at = d != null ? address(d) : null;
        String message = "No file server answered at " + at;
        r.setToken(jobs.run("File server test: " + (d != null ? d.getName() : null), StandInJobService.ERROR, message));
        StandInMessages.actionComplete(r.getToken(), "File server test", NVSError.create(NVSErrorType.TRANSPORT_FAILED, message));
        return r;
    }

    public boolean hasValidFileServers()
    {
        for (FileServerData d : getFileServerDataBeans())
        {
            if (d.isEnabled())
                return true;
        }
        return false;
    }

    public boolean isInternalFileServerEnabled()
    {
        return false;
    }

    public boolean isInternalFileServerMode()
    {
        return false;
    }

    public BaseOutParams setInternalFileServerMode(boolean internal)
    {
        BaseOutParams p = new ModificationParams();
        if (internal)
            p.setError(NVSError.create(NVSErrorType.NOT_SUPPORTED, "The stand-in has no internal file server"));
        return p;
    }

    private static void put(BeanEntity e, String name, DataType type, Object value)
    {
        e.getAttributes().put(PREFIX + name, StandInInventory.attribute(PREFIX + name, type, value));
    }
}
