// Stand-in for the application server's export files: the CSV files its services write on request.
package com.obviro.standin.appserver;

import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes export files to the directory {@code standin-exports} in the temporary directory of the
 * JVM and names each by its title and the time it was made.
 */
final class StandInExports
{
    private StandInExports()
    {
    }

    static File directory()
    {
        return new File(System.getProperty("java.io.tmpdir"), "standin-exports");
    }

    /**
     * Writes the rows as CSV (dates as yyyy-MM-dd HH:mm:ss, text quoted where it needs to be).
     * 
     * @return the model is the name of the file; an error when it cannot be written
     */
    static SimpleModelParams<String> csv(String title, List<List<?>> rows)
    {
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String base = (title != null && title.trim().length() > 0 ? title.trim() : "export").replaceAll("[^A-Za-z0-9._-]+", "_");
        File dir = directory();
        File file = new File(dir, base + "-" + new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date()) + ".csv");
        SimpleModelParams<String> result = new SimpleModelParams<String>();
        try
        {
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("Cannot make " + dir);
            Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try
            {
                for (List<?> row : rows)
                {
                    StringBuilder line = new StringBuilder();
                    for (int i = 0; i < row.size(); i++)
                    {
                        Object v = row.get(i);
                        String text = v == null ? "" : v instanceof Date ? dates.format((Date) v) : String.valueOf(v);
                        if (text.contains(",") || text.contains("\"") || text.contains("\n"))
                            text = "\"" + text.replace("\"", "\"\"") + "\"";
                        line.append(i > 0 ? "," : "").append(text);
                    }
                    out.write(line.append("\r\n").toString());
                }
            }
            finally
            {
                out.close();
            }
            List<String> model = new ArrayList<String>();
            model.add(file.getName());
            result.setModel(model);
        }
        catch (IOException x)
        {
            result.setError(NVSError.create(NVSErrorType.EXPORT, x.getMessage()));
        }
        return result;
    }
}
