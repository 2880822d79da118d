// Stand-in for the SyroDex game SDK (game platform and its server, not served): init result listener.
package net.syrodex.sdk;

public interface SyroDexSDKListener {
    void onInitComplete();

    void onInitFailed(int code, String message);
}
