// Stand-in for the SyroDex game SDK (game platform and its server, not served): which games init covers: live-room games, active games or all.
package net.syrodex.sdk.models;

public enum InitScope { LIVE, ACTIVE, ALL }
