// Stand-in for the SyroDex game SDK (game platform and its server, not served): sound and music calls from the game page.
package net.syrodex.sdk;

import java.util.List;

public interface SyroDexWebViewBridgeListener {
    void onSoundPlay(String url, int count, float volume, String playId);

    void onSoundList(int gameId, List<String> paths);

    void onSoundStop(String playId);

    void onMusicPlay(String url, float volume);

    void onMusicStop();
}
