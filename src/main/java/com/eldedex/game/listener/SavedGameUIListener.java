/*
 * Saved-game UI callback: start a new save, or load the snapshot described by the given metadata.
 */
package com.eldedex.game.listener;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

public interface SavedGameUIListener {
    void onCreateNew();
    void onLoadSnapshot(SnapshotMetadata metadata);
}
