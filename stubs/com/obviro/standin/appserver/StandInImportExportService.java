// Stand-in for the application server's import and export service (ImportExportService): export files of the stored entities, written and handed out as StandInEntityImportExport does.
package com.obviro.standin.appserver;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;
import com.obviro.nvsi.core.ImportExportService;
import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.core.model.ImportExportType;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.redcell.interfaces.mediation.dto.MediationServerDTO;
import com.obviro.redcell.interfaces.mediation.dto.PartitionDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.filter.Filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Exports the stored entities of a kind (the given oids, or all) to an XML file that lists them
 * and carries them whole, and imports such files as new entities through the services that keep
 * them, so names a stored entity has are refused as when saved by hand. Export files are written
 * and handed out by {@link StandInEntityImportExport#keep}. Kinds the stand-in keeps no
 * entities of are refused.
 */
public class StandInImportExportService implements ImportExportService
{
    private static final int MAX_FILE = 16 * 1024 * 1024;

    /** The entity type of each kind served. */
    private static final Map<ImportExportType, String> TYPES = new EnumMap<ImportExportType, String>(ImportExportType.class);
    static
    {
        TYPES.put(ImportExportType.AUTHENTICATION, StandInAuthenticationService.TYPE);
        TYPES.put(ImportExportType.DISCOVERY_PROFILES, StandInDiscoveryService.TYPE);
        TYPES.put(ImportExportType.FILTER, StandInInventory.FILTER);
        TYPES.put(ImportExportType.MEDSERVER, StandInMediationService.SERVER);
        TYPES.put(ImportExportType.PARTITION, StandInMediationService.PARTITION);
        TYPES.put(ImportExportType.NSD, "NFV-NetworkServiceDescriptor");
        TYPES.put(ImportExportType.VNFD, "NFV-VnfDescriptor");
        TYPES.put(ImportExportType.PNFD, "NFV-PnfDescriptor");
        TYPES.put(ImportExportType.VIM, "NFV-VIM");
        TYPES.put(ImportExportType.IMAGE, "NFV-SoftwareImage");
        TYPES.put(ImportExportType.MONITORATTR, "NFV-MonitoringAttributeDescriptor");
        TYPES.put(ImportExportType.LICENSE_DESCRIPTOR, "NFV-LicenseDescriptor");
    }

    private final StandInInventory store;
    private final StandInDiscoveryService discovery;
    private final StandInAuthenticationService authentications;
    private final StandInMediationService mediation;
    /** Serves the kinds of entities kept as plain entities of the store (services, groups, tasks, reports). */
    private final StandInEntityImportExport entities;

    StandInImportExportService(StandInInventory store, StandInDiscoveryService discovery,
            StandInAuthenticationService authentications, StandInMediationService mediation,
            StandInEntityImportExport entities)
    {
        this.entities = entities;
        this.store = store;
        this.discovery = discovery;
        this.authentications = authentications;
        this.mediation = mediation;
    }

    public ImportExportResult export(ImportExportType type, List<String> oids)
    {
        if (StandInEntityImportExport.TYPES.containsKey(type))
            return entities.export(type, oids);
        ImportExportResult result = new ImportExportResult();
        String entityType = TYPES.get(type);
        if (entityType == null)
            return failed(result, NVSErrorType.NOT_SUPPORTED, "Export of " + type + " is not served by the stand-in");
        List<String> wanted = oids == null || oids.isEmpty() ? storedOids(entityType) : oids;
        List<Serializable> objects = new ArrayList<Serializable>();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<export type=\"").append(type.name()).append("\" entityType=\"").append(entityType).append("\">\n");
        for (String oid : wanted)
        {
            Serializable object = read(type, entityType, oid);
            if (object == null)
                return failed(result, NVSErrorType.GET_FAILED, "There is no " + entityType + " " + oid);
            objects.add(object);
            xml.append("  <entity oid=\"").append(escape(oid)).append("\"/>\n");
        }
        xml.append("  <data>").append(Base64.getEncoder().encodeToString(serialize(objects))).append("</data>\n</export>\n");
        try
        {
            result.setExportURL(StandInEntityImportExport.keep(entityType, xml.toString()));
        }
        catch (IOException e)
        {
            return failed(result, NVSErrorType.EXPORT, e.getMessage());
        }
        result.setCount(objects.size());
        return result;
    }

    /**
     * Reads the file at the URL (http or https, on this machine) and saves what it carries as new entities; those
     * that cannot be saved are named in the error, the others stay saved.
     */
    public ImportExportResult importFromURL(ImportExportType type, String url)
    {
        if (StandInEntityImportExport.TYPES.containsKey(type))
            return entities.importFromURL(type, url);
        ImportExportResult result = new ImportExportResult();
        String entityType = TYPES.get(type);
        if (entityType == null)
            return failed(result, NVSErrorType.NOT_SUPPORTED, "Import of " + type + " is not served by the stand-in");
        List<?> objects;
        try
        {
            objects = parse(type, fetch(url));
        }
        catch (Exception e)
        {
            return failed(result, NVSErrorType.IMPORT, "Not a file of " + entityType + " entities: " + e.getMessage());
        }
        StringBuilder errors = new StringBuilder();
        int count = 0;
        for (Object object : objects)
        {
            String error = save(type, entityType, object);
            if (error == null)
                count++;
            else
                errors.append(errors.length() > 0 ? "; " : "").append(error);
        }
        result.setCount(count);
        if (errors.length() > 0)
            failed(result, NVSErrorType.IMPORT, count + " of " + objects.size() + " imported: " + errors);
        return result;
    }

    private List<String> storedOids(String entityType)
    {
        List<String> oids = new ArrayList<String>();
        if (StandInInventory.FILTER.equals(entityType))
        {
            for (Filter f : store.filters())
                oids.add(f.getFilterOID());
        }
        else
        {
            for (BeanEntity e : store.list(entityType))
                oids.add(e.getEntityID());
        }
        return oids;
    }

    private Serializable read(ImportExportType type, String entityType, String oid)
    {
        switch (type)
        {
        case FILTER:
            return store.filter(oid);
        case DISCOVERY_PROFILES:
            return discovery.getDiscoveryProfile(oid);
        case AUTHENTICATION:
            return authentications.getAuthentication(oid);
        case MEDSERVER:
            for (MediationServerDTO s : mediation.getAllMedServers(0).getModel())
                if (oid.equals(s.getOid()))
                    return s;
            return null;
        case PARTITION:
            for (PartitionDTO p : mediation.getAllPartitions(0).getModel())
                if (oid.equals(p.getOid()))
                    return p;
            return null;
        default:
            return store.get(entityType, oid);
        }
    }

    /**
     * Saves the object as a new entity; the error, or null when saved.
     */
    private String save(ImportExportType type, String entityType, Object object)
    {
        BaseOutParams saved;
        switch (type)
        {
        case FILTER:
            Filter filter = (Filter) object;
            for (Filter f : store.filters())
                if (f.getName() != null && f.getName().equals(filter.getName()))
                    return "A filter named " + filter.getName() + " exists";
            filter.setFilterOID(null);
            store.saveFilter(filter);
            return null;
        case DISCOVERY_PROFILES:
            DiscoveryDTO profile = (DiscoveryDTO) object;
            profile.setOid(null);
            saved = discovery.saveDiscoveryProfile(profile);
            break;
        case AUTHENTICATION:
            AuthenticationDTO auth = (AuthenticationDTO) object;
            auth.setOid(null);
            saved = authentications.saveAuthentication(auth);
            break;
        case MEDSERVER:
            MediationServerDTO server = (MediationServerDTO) object;
            server.setOid(null);
            saved = mediation.saveMedServer(server);
            break;
        case PARTITION:
            PartitionDTO partition = (PartitionDTO) object;
            partition.setOid(null);
            saved = mediation.savePartition(partition);
            break;
        default:
            BeanEntity entity = (BeanEntity) object;
            if (!entityType.equals(entity.getEntityType()))
                return "not a " + entityType + " entity";
            entity.setEntityID(null);
            entity.setDomainId(StandInCall.domainId());
            store.save(entity);
            return null;
        }
        return saved.hasError() ? saved.getResponse().getMessage() : null;
    }

    private List<?> parse(ImportExportType type, byte[] file) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(file));
        Element root = doc.getDocumentElement();
        if (!"export".equals(root.getTagName()) || !type.name().equals(root.getAttribute("type")))
            throw new IllegalArgumentException("the file holds no " + type + " export");
        NodeList data = root.getElementsByTagName("data");
        if (data.getLength() != 1)
            throw new IllegalArgumentException("the file holds no data");
        byte[] payload = Base64.getMimeDecoder().decode(data.item(0).getTextContent().trim());
        Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(payload));
        // Only the program's own classes are made from a file.
        SerializerFactory serializers = new SerializerFactory(StandInImportExportService.class.getClassLoader());
        serializers.getClassFactory().setWhitelist(true);
        serializers.getClassFactory().allow("com.obviro.*");
        serializers.getClassFactory().allow("java.util.*");
        serializers.getClassFactory().allow("java.math.*");
        in.setSerializerFactory(serializers);
        Object objects = in.readObject();
        in.close();
        if (!(objects instanceof List))
            throw new IllegalArgumentException("the data is no list");
        return (List<?>) objects;
    }

    private static byte[] fetch(String url) throws IOException
    {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")))
            throw new IOException("only http and https addresses are read");
        URL u = new URL(url);
        // The stand-in reads files of this machine only.
        if (!InetAddress.getByName(u.getHost()).isLoopbackAddress())
            throw new IOException("only files of this machine are read: " + url);
        InputStream in = u.openStream();
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
                if (out.size() > MAX_FILE)
                    throw new IOException("the file is too large");
            }
            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    private static byte[] serialize(List<Serializable> objects)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Hessian2Output out = new Hessian2Output(bytes);
            out.writeObject(objects);
            out.close();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static ImportExportResult failed(ImportExportResult result, NVSErrorType type, String message)
    {
        result.setError(NVSError.create(type, message));
        return result;
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

}
