/*
 * Holds the HTTP settings an OpsClient keeps in conf. By default the read and connect timeouts are
 * 50 * 1000 = 50,000 ms (50 s) each, there are 100 connections, and there are 3 retries. The
 * defaults apply until a setter is called, so new OpsClientConfiguration() as in the example gives
 * exactly these values. The setters store any int without checks.
 */
package com.talrebex.ops.client;

/**
 * OPS 配置类：HTTP超时、连接数与重试次数
 */
public class OpsClientConfiguration {

    /**
     * 读取超时（毫秒）
     */
    private int socketTimeout = 50 * 1000;

    /**
     * 连接超时（毫秒）
     */
    private int connectionTimeout = 50 * 1000;

    /**
     * 最大连接数
     */
    private int maxConnections = 100;

    /**
     * 出错最大重试次数
     */
    private int maxErrorRetry = 3;

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

}
