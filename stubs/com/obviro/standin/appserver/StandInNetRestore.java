// Stand-in for the application server's configuration file service (INetRestore): configuration files imported from files of this machine, and labels, kept in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Configuration files are NR_Config entities of {@link StandInInventory}, each with the oid of its
 * device in {@code NR_Config_ProjectName} (where the web tier reads it) and its text kept beside
 * it; labels are NR_Label entities. The stand-in backs up no device: files come in by import, from
 * a file of this machine.
 */
public class StandInNetRestore implements INetRestore
{
    static final String CONFIG = "NR_Config";
    static final String EQUIPMENT = "NR_Config_ProjectName";
    static final String DATE_STORED = "NR_Config_DateStored";
    static final String LABEL = "NR_Label";
    static final String LABEL_NAME = "com.obviro.redcell.netrestore.label.Label_Name";

    private final StandInInventory store;
    private final StandInJobs jobs;
    /** The text of each configuration file, by oid. */
    private final Map<String, String> texts = new HashMap<String, String>();

    StandInNetRestore(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
    }

    public List<BeanEntity> getConfigs(int count, String equipmentOid)
    {
        List<BeanEntity> found = new ArrayList<BeanEntity>();
        for (BeanEntity e : newestFirst())
        {
            if (equipmentOid != null && equipmentOid.equals(e.getValue(EQUIPMENT)))
                found.add(e);
        }
        return found.subList(0, Math.min(Math.max(count, 0), found.size()));
    }

    public List<BeanEntity> getTopConfigs(Integer count)
    {
        List<BeanEntity> all = newestFirst();
        int n = count != null ? Math.max(count, 0) : all.size();
        return new ArrayList<BeanEntity>(all.subList(0, Math.min(n, all.size())));
    }

    /**
     * The version of the device's file that the label is on ({@link StandInLabelService}).
     */
    public ReturnParams getConfigBeanFor(String labelOid, String equipmentOid)
    {
        List<BeanEntity> found = new ArrayList<BeanEntity>();
        BeanEntity config = StandInLabelService.labelled(store, labelOid, equipmentOid);
        if (config != null)
            found.add(config);
        ReturnParams result = new ReturnParams(found);
        if (store.get(LABEL, labelOid) == null)
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no label " + labelOid));
        else if (config == null)
            result.setError(NVSError.create(NVSErrorType.BOM, "No configuration file of " + equipmentOid + " carries the label"));
        return result;
    }

    public boolean isConfigBinary(String configOid)
    {
        return false;
    }

    public synchronized ReturnParams getConfigFile(String configOid)
    {
        ReturnParams result = new ReturnParams();
        if (store.get(CONFIG, configOid) == null)
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no configuration file " + configOid));
        else
            result.setToken(texts.containsKey(configOid) ? texts.get(configOid) : "");
        return result;
    }

    public synchronized ReturnParams saveConfigFile(String configOid, String text)
    {
        ReturnParams result = new ReturnParams();
        if (store.get(CONFIG, configOid) == null)
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no configuration file " + configOid));
        else
            texts.put(configOid, text);
        return result;
    }

    /**
     * Deletes the files; the token is the id of the finished job that tells which went.
     */
    public synchronized ReturnParams deleteConfigFiles(List<String> configOids)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : configOids)
        {
            BeanEntity e = store.get(CONFIG, oid);
            if (e != null && store.delete(CONFIG, oid))
            {
                texts.remove(oid);
                StandInLabelService.unlabel(store, oid);
                messages.add(new Object[] { StandInJobs.INFO, "Deleted configuration file " + e.getValue("NR_Config_FileName") });
            }
            else
                messages.add(new Object[] { StandInJobs.ERROR, "There is no configuration file " + oid });
        }
        ReturnParams result = new ReturnParams();
        result.setToken(jobs.action("Delete configuration files", messages));
        return result;
    }

    public ReturnParams getLabelEntities()
    {
        return new ReturnParams(store.list(LABEL));
    }

    /**
     * Stores the file of the URL (one of this machine, as the entity imports read them) as the
     * device's next version of a text configuration file.
     */
    public synchronized ImportExportResult importConfigFile(String equipmentOid, String url)
    {
        ImportExportResult result = new ImportExportResult();
        BeanEntity device = equipmentOid != null ? store.get(equipmentOid) : null;
        if (device == null)
        {
            result.setError(NVSError.create(NVSErrorType.IMPORT, "There is no device " + equipmentOid));
            return result;
        }
        byte[] bytes;
        try
        {
            InputStream in = StandInEntityImportExport.open(url);
            try
            {
                bytes = IOUtils.toByteArray(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception x)
        {
            result.setError(NVSError.create(NVSErrorType.IMPORT, x.getMessage() != null ? x.getMessage() : x.toString()));
            return result;
        }
        int version = 0;
        for (BeanEntity e : getConfigs(Integer.MAX_VALUE, equipmentOid))
            version = Math.max(version, Integer.parseInt(e.getValue(CONFIG + "_Version")));
        String path = url.replaceAll("[?#].*", "");
        BeanEntity config = new BeanEntity();
        config.setEntityType(CONFIG);
        config.setDomainId(device.getDomainId());
        put(config, EQUIPMENT, DataType.STRING, equipmentOid);
        put(config, CONFIG + "_FileName", DataType.STRING, path.substring(path.lastIndexOf('/') + 1).replace("%20", " "));
        put(config, CONFIG + "_Type", DataType.STRING, "Text");
        put(config, DATE_STORED, DataType.DATETIME, new Date());
        put(config, CONFIG + "_Version", DataType.INT, version + 1);
        put(config, CONFIG + "_Comment", DataType.STRING, "Imported from " + url);
        put(config, CONFIG + "_FileSize", DataType.LONG, (long) bytes.length);
        put(config, CONFIG + "_InUse", DataType.BOOL, false);
        texts.put(store.save(config).getEntityID(), new String(bytes, StandardCharsets.UTF_8));
        result.setCount(1);
        return result;
    }

    static void put(BeanEntity e, String name, DataType type, Object value)
    {
        e.getAttributes().put(name, StandInInventory.attribute(name, type, value));
    }

    public ImportExportResult exportConfigFile(String configOid, boolean isArchive)
    {
        ImportExportResult result = new ImportExportResult();
        if (store.get(CONFIG, configOid) == null)
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no configuration file " + configOid));
        else
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "This server writes no export file"));
        return result;
    }

    /** Where the server hands out resources, the configuration files among them. */
    static final String RESOURCE_PATH = "/NetViewFactory/Resource";

    /**
     * Hands out the text of a device's configuration file as the viewer asks for it:
     * {@code ?type=config&name=/netrestore/<device oid, URL-encoded>/&version=<n>&filename=<name>}
     * (the version picks the file). The file comparison (FileDiff) asks for {@code type=config_JSON},
     * answered as {@code {"lines":[...]}}, and for {@code type=diffconfig_JSON} with name1, version1,
     * name2 and version2, answered as {@code {"rows":[{"type":"same|changed|removed|added","line1":n,"line2":m}]}}
     * (line numbers from 1; a side without the line has none). A report run's document is asked for
     * as {@code type=report&name=<file>}.
     */
    final class ResourceHandler implements HttpHandler
    {
        public void handle(HttpExchange ex) throws IOException
        {
            try
            {
                // The page of the web tier that asks (another origin) may read the answer.
                ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
                Map<String, String> query = new HashMap<String, String>();
                String raw = ex.getRequestURI().getRawQuery();
                for (String part : raw != null ? raw.split("&") : new String[0])
                {
                    int eq = part.indexOf('=');
                    if (eq > 0)
                        query.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
                String type = RESOURCE_PATH.equals(ex.getRequestURI().getPath()) ? String.valueOf(query.get("type")) : "";
                String text = "config".equals(type) || "config_JSON".equals(type) ? text(query.get("name"), query.get("version")) : null;
                if ("config_JSON".equals(type) && text != null)
                    text = json("lines", lines(text));
                if ("diffconfig_JSON".equals(type))
                {
                    String text1 = text(query.get("name1"), query.get("version1"));
                    String text2 = text(query.get("name2"), query.get("version2"));
                    text = text1 != null && text2 != null ? json("rows", diff(lines(text1), lines(text2))) : null;
                }
                File report = "report".equals(type) ? new File(StandInExports.directory(), String.valueOf(query.get("name"))) : null;
                if (report != null && report.getName().endsWith(".pdf") && report.getName().equals(query.get("name")) && report.isFile())
                {
                    byte[] body = Files.readAllBytes(report.toPath());
                    ex.getResponseHeaders().set("Content-Type", "application/pdf");
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                    return;
                }
                if (text == null)
                {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = text.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", (type.endsWith("_JSON") ? "application/json" : "text/plain") + "; charset=UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            finally
            {
                ex.close();
            }
        }
    }

    /** The text of the version of the device's file that a resource URL names, or null. */
    private String text(String name, String version)
    {
        String device = name != null ? name.replaceAll("^/netrestore/|/$", "") : "";
        for (BeanEntity e : store.list(CONFIG))
        {
            if (device.equals(e.getValue(EQUIPMENT)) && String.valueOf(version).equals(e.getValue(CONFIG + "_Version")))
                return getConfigFile(e.getEntityID()).getToken();
        }
        return null;
    }

    private static List<String> lines(String text)
    {
        List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\\r?\\n", -1)));
        if (lines.get(lines.size() - 1).isEmpty())
            lines.remove(lines.size() - 1);
        return lines;
    }

    private static String json(String name, Object value)
    {
        return new Gson().toJson(Collections.singletonMap(name, value));
    }

    /**
     * The rows of the side-by-side comparison, from the longest common subsequence of the lines:
     * lines of both are "same"; lines removed from the first that face lines added in the second
     * are "changed", the rest "removed" or "added".
     */
    private static List<Map<String, Object>> diff(List<String> a, List<String> b)
    {
        int[][] lcs = new int[a.size() + 1][b.size() + 1];
        for (int i = a.size() - 1; i >= 0; i--)
            for (int j = b.size() - 1; j >= 0; j--)
                lcs[i][j] = a.get(i).equals(b.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        int i = 0, j = 0;
        while (i < a.size() || j < b.size())
        {
            if (i < a.size() && j < b.size() && a.get(i).equals(b.get(j)))
            {
                rows.add(row("same", ++i, ++j));
                continue;
            }
            int i0 = i, j0 = j;
            while ((i < a.size() || j < b.size()) && !(i < a.size() && j < b.size() && a.get(i).equals(b.get(j))))
            {
                if (j == b.size() || (i < a.size() && lcs[i + 1][j] >= lcs[i][j + 1]))
                    i++;
                else
                    j++;
            }
            for (int k = 0; k < Math.max(i - i0, j - j0); k++)
                rows.add(row(k < i - i0 && k < j - j0 ? "changed" : k < i - i0 ? "removed" : "added",
                    k < i - i0 ? i0 + k + 1 : null, k < j - j0 ? j0 + k + 1 : null));
        }
        return rows;
    }

    private static Map<String, Object> row(String type, Integer line1, Integer line2)
    {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("type", type);
        row.put("line1", line1);
        row.put("line2", line2);
        return row;
    }

    private List<BeanEntity> newestFirst()
    {
        List<BeanEntity> all = store.list(CONFIG);
        Collections.sort(all, StandInFilters.order(DATE_STORED, true));
        return all;
    }
}
