package com.obviro.nvsi.fileserver.model;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * A file server sent to or got from the server.
 */
public class FileServerParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, so readers must check before use.
     */
    private FileServerData fileServer;

    public FileServerData getFileServer()
    {
        return fileServer;
    }

    public void setFileServer(FileServerData fileServer)
    {
        this.fileServer = fileServer;
    }
}
