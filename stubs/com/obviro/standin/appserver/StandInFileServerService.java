// Stand-in for the application server's file server service (IFileServerService): external file servers kept as FX_FileServer entities.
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

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A file server is an FX_FileServer entity of {@link StandInInventory} (so the DSI services list
 * it), its fields the attributes {@code com.obviro.redcell.filexferapi.FileServer_<Field>}; the
 * passwords are kept apart, out of the listed attributes. The stand-in has no internal file server
 * of its own, so only the external mode is offered. It reaches no file server: a test is a job
 * that says what would be tested.
 */
public class StandInFileServerService implements IFileServerService
{
    static final String TYPE = "FX_FileServer";
    static final String PREFIX = "com.obviro.redcell.filexferapi.FileServer_";

    private final StandInInventory store;
    private final StandInJobs jobs;
    /** Passwords by file server oid. */
    private final Map<String, String> passwords = new HashMap<String, String>();

    StandInFileServerService(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
    }

    public FileServerParams newFileServer()
    {
        FileServerData fs = new FileServerData();
        fs.setEnabled(true);
        return params(fs);
    }

    public FileServerParams getFileServer(String oid)
    {
        BeanEntity e = store.get(TYPE, oid);
        if (e == null)
        {
            FileServerParams p = new FileServerParams();
            p.setError(NVSError.create(NVSErrorType.BOM, "There is no file server " + oid));
            return p;
        }
        return params(toData(e));
    }

    public List<FileServerData> getFileServerDataBeans()
    {
        List<FileServerData> list = new ArrayList<FileServerData>();
        for (BeanEntity e : store.list(TYPE))
            list.add(toData(e));
        return list;
    }

    public synchronized ModificationParams saveFileServer(FileServerParams params)
    {
        ModificationParams result = new ModificationParams();
        FileServerData fs = params != null ? params.getFileServer() : null;
        String message = null;
        if (fs == null)
            message = "No file server was given";
        else if (StringUtils.isBlank(fs.getName()))
        {
            message = "A file server needs a name";
            result.getMessageMap().put("name", message);
        }
        else if (isNameInUse(fs.isNew(), fs.getName(), fs.getOID()))
        {
            message = "The name " + fs.getName() + " is in use";
            result.getMessageMap().put("name", message);
        }
        else if (StringUtils.isBlank(fs.getInternalIPAddress()))
        {
            message = "A file server needs an IP address";
            result.getMessageMap().put("internalIPAddress", message);
        }
        if (message != null)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, message));
            return result;
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(fs.getOID());
        e.setDomainId(StandInCall.domainId());
        put(e, "Name", DataType.STRING, fs.getName());
        put(e, "Description", DataType.STRING, fs.getDescription());
        put(e, "IPAddress", DataType.IP, fs.getInternalIPAddress());
        put(e, "ExternalIPAddress", DataType.STRING, fs.getExternalIPAddress());
        put(e, "Netmask", DataType.STRING, fs.getNetmask());
        put(e, "Login", DataType.STRING, fs.getLogin());
        put(e, "Enabled", DataType.BOOL, fs.isEnabled());
        put(e, "SFTPEnabled", DataType.BOOL, fs.isSftpEnabled());
        put(e, "TFTPEnabled", DataType.BOOL, fs.isTftpEnabled() || fs.isTftOnly());
        put(e, "TFTPOnly", DataType.BOOL, fs.isTftOnly());
        put(e, "IsInternalFileServer", DataType.BOOL, Boolean.FALSE);
        try
        {
            String oid = store.save(e).getEntityID();
            if (fs.getPassword() != null)
                passwords.put(oid, fs.getPassword());
            result.setEntityId(oid);
        }
        catch (IllegalArgumentException x)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
        return result;
    }

    /**
     * Deletes the file servers; the token is the id of the finished job that tells which went.
     */
    public ReturnParams deleteFileServers(List<String> oids)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : oids)
        {
            BeanEntity e = store.get(TYPE, oid);
            if (e != null && store.delete(TYPE, oid))
            {
                passwords.remove(oid);
                messages.add(new Object[] { StandInJobs.INFO, "Deleted file server " + e.getValue(PREFIX + "Name") });
            }
            else
                messages.add(new Object[] { StandInJobs.ERROR, "There is no file server " + oid });
        }
        ReturnParams result = new ReturnParams();
        result.setToken(jobs.action("Delete file servers", messages));
        return result;
    }

    public ReturnParams enableFileServer(List<String> oids, boolean enable)
    {
        ReturnParams result = new ReturnParams();
        for (String oid : oids)
        {
            BeanEntity e = store.get(TYPE, oid);
            if (e == null)
            {
                result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no file server " + oid));
                continue;
            }
            BeanEntity change = new BeanEntity();
            change.setEntityType(TYPE);
            change.setEntityID(oid);
            put(change, "Enabled", DataType.BOOL, enable);
            store.save(change);
        }
        return result;
    }

    public boolean isNameInUse(boolean isNew, String name, String oid)
    {
        if (name == null)
            return false;
        for (BeanEntity e : store.list(TYPE))
        {
            if (name.equalsIgnoreCase(e.getValue(PREFIX + "Name")) && (isNew || !e.getEntityID().equals(oid)))
                return true;
        }
        return false;
    }

    public ReturnParams testFileServer(String oid)
    {
        BeanEntity e = store.get(TYPE, oid);
        if (e == null)
        {
            ReturnParams result = new ReturnParams();
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no file server " + oid));
            return result;
        }
        return test(toData(e), true);
    }

    public ReturnParams testFileServerData(FileServerParams params)
    {
        if (params == null || params.getFileServer() == null)
        {
            ReturnParams result = new ReturnParams();
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "No file server was given"));
            return result;
        }
        return test(params.getFileServer(), false);
    }

    /**
     * A finished job: the stand-in transfers no file, so it warns that the server was not reached.
     * The web tier follows the test of a stored server by its token.
     */
    private ReturnParams test(FileServerData fs, boolean followed)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        String name = fs.getName() != null ? fs.getName() : "(unnamed)";
        if (StringUtils.isBlank(fs.getInternalIPAddress()))
            messages.add(new Object[] { StandInJobs.ERROR, "File server " + name + " has no IP address" });
        else
        {
            List<String> ways = new ArrayList<String>();
            if (!fs.isTftOnly())
                ways.add(fs.isSftpEnabled() ? "SFTP" : "FTP");
            if (fs.isTftpEnabled() || fs.isTftOnly())
                ways.add("TFTP");
            messages.add(new Object[] { StandInJobs.INFO, "Testing file server " + name + " at " + fs.getInternalIPAddress()
                + " by " + StringUtils.join(ways, " and ") });
            messages.add(new Object[] { StandInJobs.WARNING,
                "No file was transferred: this application server reaches no file server" });
        }
        ReturnParams result = new ReturnParams();
        result.setToken(followed ? jobs.action("Test file server " + name, messages)
            : jobs.finish("Test file server " + name, messages));
        return result;
    }

    /**
     * Any enabled file server.
     */
    public boolean hasValidFileServers()
    {
        for (BeanEntity e : store.list(TYPE))
        {
            if (Boolean.TRUE.equals(e.getTypedValue(PREFIX + "Enabled")))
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
        BaseOutParams result = new BaseOutParams();
        if (internal)
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "This server has no internal file server"));
        return result;
    }

    private FileServerData toData(BeanEntity e)
    {
        FileServerData fs = new FileServerData();
        fs.setOID(e.getEntityID());
        fs.setName(e.getValue(PREFIX + "Name"));
        fs.setDescription(e.getValue(PREFIX + "Description"));
        fs.setInternalIPAddress(e.getValue(PREFIX + "IPAddress"));
        fs.setExternalIPAddress(e.getValue(PREFIX + "ExternalIPAddress"));
        fs.setNetmask(e.getValue(PREFIX + "Netmask"));
        fs.setLogin(e.getValue(PREFIX + "Login"));
        fs.setPassword(passwords.get(e.getEntityID()));
        fs.setEnabled(Boolean.TRUE.equals(e.getTypedValue(PREFIX + "Enabled")));
        fs.setSftpEnabled(Boolean.TRUE.equals(e.getTypedValue(PREFIX + "SFTPEnabled")));
        fs.setTftpEnabled(Boolean.TRUE.equals(e.getTypedValue(PREFIX + "TFTPEnabled")));
        fs.setTftOnly(Boolean.TRUE.equals(e.getTypedValue(PREFIX + "TFTPOnly")));
        return fs;
    }

    private static FileServerParams params(FileServerData fs)
    {
        FileServerParams p = new FileServerParams();
        p.setFileServer(fs);
        return p;
    }

    private static void put(BeanEntity e, String field, DataType type, Object value)
    {
        e.getAttributes().put(PREFIX + field, StandInInventory.attribute(PREFIX + field, type, value));
    }
}
