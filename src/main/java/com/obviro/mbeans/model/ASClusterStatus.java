package com.obviro.mbeans.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The application servers of a cluster partition and their load.
 */
public class ASClusterStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One application server of the cluster.
     */
    public static class Server implements Serializable {
        private static final long serialVersionUID = 1L;

        private String nodeName;
        private boolean current;
        private int threadCount;
        private long totalMem;
        /**
         * Used memory is totalMem minus freeMem, e.g. 1024 - 256 = 768, in the same unit as both
         * fields.
         */
        private long freeMem;

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        /**
         * @return whether this is the server that answered the request
         */
        public boolean isCurrent() {
            return current;
        }

        public void setCurrent(boolean current) {
            this.current = current;
        }

        public int getThreadCount() {
            return threadCount;
        }

        public void setThreadCount(int threadCount) {
            this.threadCount = threadCount;
        }

        public long getTotalMem() {
            return totalMem;
        }

        public void setTotalMem(long totalMem) {
            this.totalMem = totalMem;
        }

        public long getFreeMem() {
            return freeMem;
        }

        public void setFreeMem(long freeMem) {
            this.freeMem = freeMem;
        }
    }

    private String partitionName;
    /**
     * Compare with Server.getNodeName to find the primary among getServers.
     */
    private String primaryServer;
    /**
     * Starts empty. setServers stores the caller's list itself rather than a copy, so later
     * changes to that list show here.
     */
    private List<Server> servers = new ArrayList<Server>();

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    /**
     * @return the node name of the partition's primary server
     */
    public String getPrimaryServer() {
        return primaryServer;
    }

    public void setPrimaryServer(String primaryServer) {
        this.primaryServer = primaryServer;
    }

    public List<Server> getServers() {
        return servers;
    }

    public void setServers(List<Server> servers) {
        this.servers = servers;
    }
}
