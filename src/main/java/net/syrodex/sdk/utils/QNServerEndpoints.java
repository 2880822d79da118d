/*
 * Returns snapshots of server hosts, ports and endpoint strings built from
 * EndpointRegistry.SERVER_HOSTS and SERVER_PORTS. Holding EndpointRegistry.LOCK lets each read see
 * both arrays under the same lock other holders use. The array clones keep caller edits out of the
 * registry.
 */
package net.syrodex.sdk.utils;

import unnamed.EndpointFormatter;
import unnamed.EndpointRegistry;

/**
 * 服务端专属入口列表与默认端口；提供主机、端口及端点字符串的快照。
 */
public final class QNServerEndpoints {

    /** 默认端口 */
    public static final int DEFAULT_PORT = 10006;

    /**
     * The private constructor means the class only exposes static accessors.
     */
    private QNServerEndpoints() {
    }

    /**
     * 端点字符串快照。
     */
    public static String[] getEndpoints() {
        synchronized (EndpointRegistry.LOCK) {
            return EndpointFormatter.formatEndpoints(
                    EndpointRegistry.SERVER_HOSTS,
                    EndpointRegistry.SERVER_PORTS
            );
        }
    }

    /** 与端口向量一一对应的主机快照（可写）。 */
    public static String[] getHosts() {
        synchronized (EndpointRegistry.LOCK) {
            return EndpointRegistry.SERVER_HOSTS.clone();
        }
    }

    /** 与主机向量一一对应的端口快照（可写）。 */
    public static int[] getPorts() {
        synchronized (EndpointRegistry.LOCK) {
            return EndpointRegistry.SERVER_PORTS.clone();
        }
    }
}
