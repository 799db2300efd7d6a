// Part of the stand-in for the application server's import and export service (ImportExportService): entities of the service, group, task and report kinds imported from XML files into the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.core.model.ImportExportType;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Imports and exports the entities of an XML file into {@link StandInInventory}:
 * {@code <entities><entity type="T"><attribute name="N">value</attribute>...</entity>...</entities>},
 * each attribute named in full or by the part after its type's prefix. A kind of import takes the
 * entity types that belong to it (services also take the service definitions they are made from
 * and the definitions of the pools they draw on; the member definitions a definition's
 * memberships take must be among them or held).
 * Files are read from this machine only; exports are written to the stand-in's export directory
 * and handed out by name.
 */
public class StandInEntityImportExport
{
    static final Map<ImportExportType, List<String>> TYPES = new EnumMap<ImportExportType, List<String>>(ImportExportType.class);
    static
    {
        TYPES.put(ImportExportType.SERVICE, Arrays.asList(StandInSCService.DEFINITION, StandInSCService.TYPE,
            StandInSCService.TEMPLATE, StandInSCService.POLICY, StandInSCService.POLICY_TEMPLATE, "SCPolicyService",
            StandInSCService.WORK_ORDER_DEFINITION, StandInPoolService.DEFINITION));
        TYPES.put(ImportExportType.CUSTOMER, Arrays.asList("SC-Customer"));
        TYPES.put(ImportExportType.CONTACT, Arrays.asList("Contact"));
        TYPES.put(ImportExportType.VENDOR, Arrays.asList("Vendor"));
        TYPES.put(ImportExportType.SERVICE_DISCOVERY, Arrays.asList("SC-ServiceDiscoveryGroup"));
        TYPES.put(ImportExportType.COMPLIANCE_POLICY, Arrays.asList("CMCompliancePolicy"));
        TYPES.put(ImportExportType.RESOURCE_GROUPS, Arrays.asList("RC_EquipmentGroup"));
        TYPES.put(ImportExportType.TASK, Arrays.asList("RC-Task"));
        TYPES.put(ImportExportType.TASK_DEFINITION, Arrays.asList("RC-TaskDef"));
        TYPES.put(ImportExportType.REPORTS, Arrays.asList("RPReport"));
        TYPES.put(ImportExportType.REPORT_TEMPLATES, Arrays.asList("RPReportTemplate"));
    }

    private final StandInInventory store;

    StandInEntityImportExport(StandInInventory store)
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
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        InputStream in = open(url);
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
        StandInSCService.checkMemberships(entities, store);
        return entities;
    }

    /**
     * Opens the URL of a file on this machine: a file URL, or one this machine's web server hands out.
     * 
     * @throws IllegalArgumentException for a file of another machine
     */
    static InputStream open(String url) throws IOException
    {
        URL u = new URL(url);
        boolean local = "file".equals(u.getProtocol())
            || (u.getProtocol().startsWith("http") && InetAddress.getByName(u.getHost()).isLoopbackAddress());
        if (!local)
            throw new IllegalArgumentException("The stand-in reads files of this machine only: " + url);
        return u.openStream();
    }

    /**
     * Writes the entities of the kind (those of the oids, when given) to an XML file of the import's
     * form; the URL names the file as the server hands it out (after the tunnel's address).
     */
    public synchronized ImportExportResult export(ImportExportType type, List<String> oids)
    {
        ImportExportResult result = new ImportExportResult();
        try
        {
            List<String> types = TYPES.get(type);
            if (types == null)
                throw new IllegalArgumentException("The stand-in exports no " + type);
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("entities");
            doc.appendChild(root);
            int count = 0;
            for (String entityType : types)
            {
                for (BeanEntity e : store.list(entityType))
                {
                    if (oids != null && !oids.isEmpty() && !oids.contains(e.getEntityID()))
                        continue;
                    Element el = doc.createElement("entity");
                    el.setAttribute("type", entityType);
                    for (BeanAttribute a : e.getAttributes().values())
                    {
                        if (a.getValue() == null)
                            continue;
                        Element at = doc.createElement("attribute");
                        at.setAttribute("name", a.getName());
                        at.setTextContent(a.getValue());
                        el.appendChild(at);
                    }
                    root.appendChild(el);
                    count++;
                }
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter xml = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(xml));
            result.setCount(count);
            result.setExportURL(keep(type.name().toLowerCase(), xml.toString()));
        }
        catch (Exception x)
        {
            result.setError(NVSError.create(NVSErrorType.EXPORT, x.getMessage() != null ? x.getMessage() : x.toString()));
        }
        return result;
    }

    /** Where the server hands out the files it exported. */
    static final String EXPORT_PATH = "/NetViewFactory/Export";

    /**
     * Writes an export file (its name starts with the kind and tells when it was made) and gives
     * the URL it is handed out at, after the address of the caller's tunnel ({@code %s}).
     */
    static String keep(String kind, String xml) throws IOException
    {
        File dir = StandInExports.directory();
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot make " + dir);
        File file = File.createTempFile(kind + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-", ".xml", dir);
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return "%s" + EXPORT_PATH.substring(1) + "?name=" + file.getName();
    }

    /**
     * Hands out an exported file by its name.
     */
    static final class ExportHandler implements HttpHandler
    {
        public void handle(HttpExchange ex) throws IOException
        {
            try
            {
                String query = ex.getRequestURI().getQuery();
                String name = query != null && query.startsWith("name=") ? query.substring(5) : "";
                File file = new File(StandInExports.directory(), name);
                if (!EXPORT_PATH.equals(ex.getRequestURI().getPath()) || name.length() == 0 || name.contains("/")
                    || name.contains("\\") || name.startsWith(".") || !file.isFile())
                {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                ex.getResponseHeaders().set("Content-Type", "text/xml");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            finally
            {
                ex.close();
            }
        }
    }
}
