// Stand-in for the SyroDex game SDK (game platform and its server, not served): one game of the game list.
package net.syrodex.sdk;

public class QuantumGameInfo {
    public final int gameId;
    public final String name;

    public QuantumGameInfo(int gameId, String name) {
        this.gameId = gameId;
        this.name = name;
    }
}
