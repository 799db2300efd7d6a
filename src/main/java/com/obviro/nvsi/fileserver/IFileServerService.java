package com.obviro.nvsi.fileserver;

import com.obviro.nvsi.fileserver.model.FileServerData;
import com.obviro.nvsi.fileserver.model.FileServerParams;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;

import java.util.List;

/**
 * The file servers devices exchange files with (configurations, images): the server's own
 * internal one and external ones.
 */
public interface IFileServerService
{
    /**
     * A new, unsaved file server.
     */
    FileServerParams newFileServer();

    /**
     * Takes the oid of a stored file server. A file server from newFileServer has none until
     * saved.
     */
    FileServerParams getFileServer(String oid);

    List<FileServerData> getFileServerDataBeans();

    ModificationParams saveFileServer(FileServerParams params);

    ReturnParams deleteFileServers(List<String> oids);

    /**
     * The one flag enables or disables every listed file server alike.
     */
    ReturnParams enableFileServer(List<String> oids, boolean enable);

    boolean isNameInUse(boolean isNew, String name, String oid);

    /**
     * Tests a stored file server; the token is the job's id.
     */
    ReturnParams testFileServer(String oid);

    /**
     * Tests a file server as edited; the token is the job's id.
     */
    ReturnParams testFileServerData(FileServerParams params);

    boolean hasValidFileServers();

    boolean isInternalFileServerEnabled();

    /**
     * Whether the internal file server is used rather than external ones.
     */
    boolean isInternalFileServerMode();

    /**
     * True selects the internal file server and false the external ones, matching what
     * isInternalFileServerMode reports.
     */
    BaseOutParams setInternalFileServerMode(boolean internal);
}
