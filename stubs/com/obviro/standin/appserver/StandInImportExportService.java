// Stand-in for the application server's import and export service (ImportExportService): entities imported from XML files into the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.core.ImportExportService;
import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.core.model.ImportExportType;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Imports the entities of an XML file into {@link StandInInventory}:
 * {@code <entities><entity type="T"><attribute name="N">value</attribute>...</entity>...</entities>},
 * each attribute named in full or by the part after its type's prefix. A kind of import takes the
 * entity types that belong to it (services also take the service definitions they are made from).
 * Files are read from this machine only. Exports are not served.
 */
public class StandInImportExportService implements ImportExportService
{
    private static final String NOT_SERVED = "not served by the stand-in";

    private static final Map<ImportExportType, List<String>> TYPES = new EnumMap<ImportExportType, List<String>>(ImportExportType.class);
    static
    {
        TYPES.put(ImportExportType.SERVICE, Arrays.asList(StandInSCService.DEFINITION, StandInSCService.TYPE,
            StandInSCService.TEMPLATE, StandInSCService.POLICY, StandInSCService.POLICY_TEMPLATE, "SCPolicyService"));
        TYPES.put(ImportExportType.CUSTOMER, Arrays.asList("SC-Customer"));
        TYPES.put(ImportExportType.CONTACT, Arrays.asList("Contact"));
    }

    private final StandInInventory store;

    StandInImportExportService(StandInInventory store)
    {
        this.store = store;
    }

    public synchronized ImportExportResult importFromURL(ImportExportType type, String url)
    {
        ImportExportResult result = new ImportExportResult();
        List<String> types = TYPES.get(type);
        try
        {
            if (types == null)
                throw new IllegalArgumentException("The stand-in imports no " + type);
            List<BeanEntity> entities = read(url, types);
            for (BeanEntity e : entities)
                store.save(e);
            result.setCount(entities.size());
        }
        catch (Exception x)
        {
            result.setError(NVSError.create(NVSErrorType.IMPORT, x.getMessage() != null ? x.getMessage() : x.toString()));
        }
        return result;
    }

    /**
     * Reads every entity of the file before any is stored, so a file with a fault stores nothing.
     */
    private List<BeanEntity> read(String url, List<String> types) throws Exception
    {
        URL u = new URL(url);
        boolean local = "file".equals(u.getProtocol())
            || (u.getProtocol().startsWith("http") && InetAddress.getByName(u.getHost()).isLoopbackAddress());
        if (!local)
            throw new IllegalArgumentException("The stand-in reads files of this machine only: " + url);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        InputStream in = u.openStream();
        Element root;
        try
        {
            root = b.parse(in).getDocumentElement();
        }
        finally
        {
            in.close();
        }
        List<BeanEntity> entities = new ArrayList<BeanEntity>();
        NodeList list = root.getElementsByTagName("entity");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element el = (Element) list.item(i);
            String entityType = el.getAttribute("type");
            if (!types.contains(entityType))
                throw new IllegalArgumentException("This import takes no " + entityType + " entities");
            String nameAttr = store.types().nameAttribute(entityType);
            String prefix = nameAttr.substring(0, nameAttr.lastIndexOf('_') + 1);
            BeanEntity e = new BeanEntity();
            e.setEntityType(entityType);
            e.setDomainId(StandInCall.domainId());
            NodeList attrs = el.getElementsByTagName("attribute");
            for (int j = 0; j < attrs.getLength(); j++)
            {
                Element a = (Element) attrs.item(j);
                String name = a.getAttribute("name");
                DataType dt = store.types().dataType(entityType, name);
                if (dt == null && store.types().dataType(entityType, prefix + name) != null)
                {
                    name = prefix + name;
                    dt = store.types().dataType(entityType, name);
                }
                if (dt == null)
                    throw new IllegalArgumentException(entityType + " has no attribute " + name);
                e.getAttributes().put(name, StandInInventory.attribute(name, dt, a.getTextContent().trim()));
            }
            if (e.getValue(nameAttr) == null)
                throw new IllegalArgumentException("A " + entityType + " needs its " + nameAttr);
            entities.add(e);
        }
        return entities;
    }

    public ImportExportResult export(ImportExportType type, List<String> oids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }
}
