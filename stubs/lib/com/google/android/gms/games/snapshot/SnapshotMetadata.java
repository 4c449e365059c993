// Stand-in for Google Play Games saved games (com.google.android.gms.games.snapshot): the type of a
// saved game's metadata, only named by SavedGameUIListener; no members are called.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
}
