/*
 * Returns CDN endpoint strings, hosts and ports read from EndpointRegistry.CDN_HOSTS and
 * CDN_PORTS, with 10007 as the default port. Every read holds EndpointRegistry.LOCK, and the
 * returned arrays are clones, so callers may edit them without changing registry state.
 */
package net.syrodex.sdk.utils;

import unnamed.EndpointFormatter;
import unnamed.EndpointRegistry;

/**
 * CDN 专属入口列表与默认端口；结构与 {@link QNServerEndpoints} 对称。
 */
public final class QNCdnEndpoints {

    public static final int DEFAULT_PORT = 10007;

    private QNCdnEndpoints() {
    }

    public static String[] getEndpoints() {
        synchronized (EndpointRegistry.LOCK) {
            return EndpointFormatter.formatEndpoints(
                    EndpointRegistry.CDN_HOSTS,
                    EndpointRegistry.CDN_PORTS
            );
        }
    }

    public static String[] getHosts() {
        synchronized (EndpointRegistry.LOCK) {
            return EndpointRegistry.CDN_HOSTS.clone();
        }
    }

    public static int[] getPorts() {
        synchronized (EndpointRegistry.LOCK) {
            return EndpointRegistry.CDN_PORTS.clone();
        }
    }
}
