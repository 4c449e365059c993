package ft.xwlw.wrapper;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/** The game's calls to the shell and the SDK, registered with the engine. */
public class GameExt {
    public void init(EgretNativeAndroid nativeAndroid) {
        throw new UnsupportedOperationException("TODO game bridge");
    }
}
