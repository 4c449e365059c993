// Stand-in for the Egret native runtime's player interface (org.egret.egretnativeandroid): only the
// callback shape of an external interface, used by EgretNativeAndroid.setExternalInterface.
package org.egret.egretnativeandroid;

public interface INativePlayer {

    /** A call from the game to the shell: the game passes one string. */
    interface INativeInterface {
        void callback(String message);
    }
}
