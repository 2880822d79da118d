/*
 * Holds millisecond timeouts for connecting, awaiting responses, idle gaps between body reads, and
 * the init stage's HTTP requests, TCP and UDP(KCP) races, probing and retries, with deprecated
 * values kept beside them. As static final int compile-time constants they are inlined into
 * calling code, so a changed value takes effect only after those callers are recompiled.
 */
package net.syrodex.sdk.utils;

/**
 * 传输层超时时间（毫秒）。
 */
public final class TransportTimeouts {

    /**
     * Not instantiable; the class only groups constants.
     */
    private TransportTimeouts() {
    }

    /** 建连超时 */
    public static final int CONNECT_TIMEOUT_MS = 1_000;

    /** 响应超时 */
    public static final int RESPONSE_TIMEOUT_MS = 3_000;

    /** 请求体读取空闲超时，两次读取之间超过此值则判定读取超时 */
    public static final int BODY_READ_IDLE_TIMEOUT_MS = 15_000;

    /** @deprecated 请使用 {@link #BODY_READ_IDLE_TIMEOUT_MS} */
    @Deprecated
    public static final int BODY_READ_TIMEOUT_MS = 180_000;

    /** 初始化阶段 HTTP 请求超时 */
    public static final int INIT_HTTP_TIMEOUT_MS = 3_000;

    /** 初始化阶段 TCP 竞速连接超时 */
    public static final int INIT_TCP_RACE_TIMEOUT_MS = 1_000;

    /** 初始化阶段 UDP(KCP) 竞速连接超时 */
    public static final int INIT_UDP_RACE_TIMEOUT_MS = 3_000;

    /** 初始化阶段探测超时 */
    public static final int INIT_PROBE_TIMEOUT_MS = 5_000;

    /** 初始化阶段重试超时 */
    public static final int INIT_RETRY_TIMEOUT_MS = 15_000;

    /** @deprecated 保留仅作兼容。 */
    @Deprecated
    public static final int INIT_HTTP_GRACE_MS = 1_000;

    /** @deprecated 同上 */
    @Deprecated
    public static final int INIT_TCP_GRACE_MS = 1_000;

}
