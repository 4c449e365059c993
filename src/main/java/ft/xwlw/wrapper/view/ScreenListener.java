package ft.xwlw.wrapper.view;

/** Screen off, on and unlock. */
public class ScreenListener {
    public void startListener() {
        throw new UnsupportedOperationException("TODO shell");
    }

    public void unregisterListener() {
        throw new UnsupportedOperationException("TODO shell");
    }
}
