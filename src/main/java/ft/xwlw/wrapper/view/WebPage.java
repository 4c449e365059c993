package ft.xwlw.wrapper.view;

import android.app.Activity;

/** Shows the URL of the "param" extra in a WebView. */
public class WebPage extends Activity {
}
