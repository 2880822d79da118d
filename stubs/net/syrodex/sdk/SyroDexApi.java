// Stand-in for the SyroDex game SDK (game platform and its server, not served): callbacks of an open game; load progress runs 0..1.
package net.syrodex.sdk;

public interface SyroDexApi {
    void closeGame();

    void gameEvent(String event, String param);

    void loadGameProgress(float progress);

    void onLoadComplete();

    void pay();

    void sound(double music, double sound);
}
