// Stand-in for the Egret native game engine (org.egret.egretnativeandroid.EgretNativeAndroid).
// No renderer and no script runtime: the "game" is the main file the shell unpacked; the stand-in
// checks it exists, shows its title and state in a plain view, and carries the external-interface
// calls both ways.
//
// Public API (what the shell, GameExt and tests use):
//   new EgretNativeAndroid(Activity)
//   boolean checkGlEsVersion()                 always true (plain views, no GL needed)
//   final Config config                        showFPS, fpsLogTime, disableNativeRender, clearCache,
//                                              loadingTimeout (kept, unused: nothing to render),
//                                              preloadPath (folder of the unpacked game, ends with '/')
//   boolean initialize(String url)             main file = config.preloadPath + last path segment of
//                                              url; false when it doesn't exist (or after exit);
//                                              else builds the root view and the game runs
//   FrameLayout getRootFrameLayout()           null before a successful initialize; then the root
//                                              view: one TextView "<title>\n<state>[\nlast: ...]"
//                                              title = text after "game:" on a first line starting
//                                              with "//" (e.g. "// game: Demo Game"), else file name
//   void resume() / pause() / exitGame()       running <-> paused; exit stops the game for good
//   String getState()                          "not started", "running", "paused" or "exited"
//   String getGameTitle()                      null before initialize
//   void setExternalInterface(String name, INativePlayer.INativeInterface callback)
//                                              the game's call "name" reaches callback (replaces)
//   void callExternalInterface(String name, String value)
//                                              the shell sends to the game; recorded as "name:value"
//   List<String> getReceivedCalls()            read-only, in order, what the game received
//   void callFromGame(String name, String message)
//                                              plays the game's side: runs the registered interface
//                                              on the calling thread; IllegalStateException when
//                                              none is registered under name or the game has exited
// Interfaces work before initialize (the engine exists, the game isn't drawn yet); after exitGame()
// the shell's calls are dropped (logged) and callFromGame throws.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath = "";
    }

    public final Config config = new Config();

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private FrameLayout root;
    private TextView label;
    private volatile String state = "not started";
    private String title;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty() || "exited".equals(state)) {
            return false;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        File mainFile = new File(config.preloadPath + name);
        if (!mainFile.isFile()) {
            Log.e(TAG, "initialize: main file not found " + mainFile.getPath());
            return false;
        }
        title = readTitle(mainFile);
        root = new FrameLayout(activity);
        label = new TextView(activity);
        root.addView(label);
        state = "running";
        Log.d(TAG, "initialize: " + title + " from " + mainFile.getPath());
        showState();
        return true;
    }

    private static String readTitle(File mainFile) {
        try (BufferedReader reader = new BufferedReader(new FileReader(mainFile))) {
            String first = reader.readLine();
            if (first != null && first.trim().startsWith("//")) {
                int at = first.indexOf("game:");
                if (at >= 0 && !first.substring(at + 5).trim().isEmpty()) {
                    return first.substring(at + 5).trim();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "readTitle", e);
        }
        return mainFile.getName();
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public void resume() {
        if ("paused".equals(state)) {
            state = "running";
            showState();
        }
    }

    public void pause() {
        if ("running".equals(state)) {
            state = "paused";
            showState();
        }
    }

    public void exitGame() {
        state = "exited";
        showState();
    }

    public String getState() {
        return state;
    }

    public String getGameTitle() {
        return title;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        synchronized (interfaces) {
            interfaces.put(name, callback);
        }
    }

    public void callExternalInterface(String name, String value) {
        if ("exited".equals(state)) {
            Log.w(TAG, "callExternalInterface after exit, dropped: " + name);
            return;
        }
        received.add(name + ":" + value);
        Log.d(TAG, "callExternalInterface " + name);
        showState();
    }

    public List<String> getReceivedCalls() {
        synchronized (received) {
            return Collections.unmodifiableList(new ArrayList<>(received));
        }
    }

    public void callFromGame(String name, String message) {
        if ("exited".equals(state)) {
            throw new IllegalStateException("game has exited");
        }
        INativePlayer.INativeInterface callback;
        synchronized (interfaces) {
            callback = interfaces.get(name);
        }
        if (callback == null) {
            throw new IllegalStateException("no external interface registered: " + name);
        }
        callback.callback(message);
    }

    // The label shows title, state and the last call the game received.
    private void showState() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::showState);
            return;
        }
        if (label == null) {
            return;
        }
        String text = title + "\n" + state;
        synchronized (received) {
            if (!received.isEmpty()) {
                text += "\nlast: " + received.get(received.size() - 1);
            }
        }
        label.setText(text);
    }
}
