// Stand-in for the SyroDex game SDK (game platform and its server, not served): bootstrap endpoint probe listener.
package net.syrodex.sdk;

public interface BootstrapProbeListener {
    void onComplete(String json);

    void onError(String message);
}
