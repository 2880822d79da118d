/*
 * Defines the init result codes, 0 for success and 100 to 108 for failures, plus helpers to test a
 * code and build its message text. formatMessage passes msg through on success. On failure it
 * prefixes the code and falls back to defaultMessage when msg is null or empty.
 */
package net.syrodex.sdk.utils;

/**
 * 初始化结果码。
 */
public final class SdkInitResult {

    private SdkInitResult() {
    }

    // 成功
    public static final int SUCCESS = 0;

    // 失败（失败时 message 为 "code，msg"）
    public static final int INVALID_PARAMS = 100;       // 非法参数
    public static final int HTTP_CENTRAL_UNREACHABLE = 101;  // HTTP 中央请求不到
    public static final int TCP_CONNECT_FAILED = 102;   // TCP 配置服连接失败
    public static final int UDP_CONNECT_FAILED = 103;   // UDP(KCP) 配置服连接失败
    public static final int CONFIG_DOWNLOAD_FAILED = 104;  // 配置下载失败
    public static final int CONFIG_PARSE_FAILED = 105;  // 配置解析/签名校验失败
    public static final int GAME_CDN_PROBE_FAILED = 106;  // 游戏 CDN 探测失败
    public static final int ALL_TRANSPORTS_FAILED = 107; // 所有连接途径失败
    public static final int CANCELLED = 108;            // 已取消

    /** 结果是否成功 */
    public static boolean isSuccess(int code) {
        // Only exactly 0 succeeds; unknown or negative codes count as failures.
        return code == SUCCESS;
    }

    /**
     * 格式化为 message 文本：成功时为 msg（null 时为空串），失败时为 "code，msg"。
     */
    public static String formatMessage(int code, String msg) {
        if (code == SUCCESS) {
            // On success a null msg becomes "", and defaultMessage is never consulted.
            return msg != null ? msg : "";
        }
        String body = (msg != null && !msg.isEmpty()) ? msg : defaultMessage(code);
        // The separator is the fullwidth comma U+FF0C, not ASCII, so formatMessage(104, null)
        // yields "104，Config download failed".
        return code + "\uFF0C" + body;
    }

    /** 结果码对应的默认提示文案（msg 为空时使用）。 */
    public static String defaultMessage(int code) {
        switch (code) {
            case SUCCESS: return "";
            case INVALID_PARAMS: return "Invalid parameters";
            case HTTP_CENTRAL_UNREACHABLE: return "Central HTTP unreachable";
            case TCP_CONNECT_FAILED: return "TCP config service connection failed";
            case UDP_CONNECT_FAILED: return "UDP(KCP) config service connection failed";
            case CONFIG_DOWNLOAD_FAILED: return "Config download failed";
            case CONFIG_PARSE_FAILED: return "Config parse or signature verification failed";
            case GAME_CDN_PROBE_FAILED: return "Game CDN probe failed";
            case ALL_TRANSPORTS_FAILED: return "All transports failed";
            case CANCELLED: return "Cancelled";
            // Codes outside the listed set also get text, so formatMessage(999, "") yields
            // "999，Initialization failed".
            default: return "Initialization failed";
        }
    }
}
