// Stand-in for the SyroDex game SDK (game platform and its server, not served): game cache listener; progress runs 0..1.
package net.syrodex.sdk;

public interface SyroDexGameCacheListener {
    void onSuccess();

    void onFailed(String message);

    void onProgress(float progress);
}
