package ft.xwlw.wrapper;

/** The game's video playback. */
public class PlayVideoWrapper {
    public static void pause() {
        throw new UnsupportedOperationException("TODO shell");
    }
}
