/*
 * Shows an overlay splash with a progress bar and a text label over MainActivity's content. show
 * inflates R.layout.splash, adds it with addContentView, and addToContainer caches the two
 * widgets. hide detaches the view. onProgress and setUpdateFinish write to the cached widgets, so
 * show must have run before them.
 */
package ft.xwlw.sdk;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.theageofmagic.enand.R;

import ft.xwlw.MainActivity;

import java.util.Locale;

public class Splash {


	private ProgressBar myProgressBar;
	private TextView textView;

	private static final String TAG = "Splash";
	private int type = -1;

	/**
	 * Converts bytes to megabytes with two decimals: 1572864 gives "1.50M". The decimal separator
	 * follows the default locale.
	 */
	private String convertMb(int length) {
		float mb = length/1024f/1024f;
		return String.format(Locale.getDefault(),"%.2fM",mb);
	}
	//#########################  inner process  ###########################
	private MainActivity context;
	private View splashView;
	private WindowManager.LayoutParams params;

	/**
	 * Skipped when a splash is already shown; after hide() a splash of any type shows again.
	 */
	public void show(MainActivity activity, int _type)
	{
		context = activity;
		if (splashView != null){
			return;
		}

		type = _type;
		hide();
		params = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Uses WRAP_CONTENT sizing, with FILL gravity set on the layout params.
		params.gravity = Gravity.FILL;
		splashView = LayoutInflater.from(activity).inflate(R.layout.splash,null);
		addToContainer(activity);
	}
	/**
	 * Hides the view, then removes it from its parent if it has one. A null view is ignored.
	 */
	private void clearView(View _view) {
		if (_view != null) {
			_view.setVisibility(View.GONE);
			ViewGroup parent = (ViewGroup)_view.getParent();
			if (parent != null) {
				parent.removeView(_view);
			}
		}
	}
	public void hide() {
		clearView(splashView);
		splashView = null;
	}
	public void addToContainer(MainActivity activity) {
		activity.addContentView(splashView, params);

		myProgressBar = splashView.findViewById(R.id.gmBar);
		textView = splashView.findViewById(R.id.gmTv);
	}
	public void setUpdateFinish() {

		textView.setText(R.string.game_update_2);
	}
	/**
	 * Type 0 shows byte counts in megabytes; any other type shows a percent, so now 50 of max 200
	 * gives "25%". The label resource is chosen by the same test.
	 */
	public void onProgress(int type, int now, int max) {
		Log.d(TAG," onProgress: " + type + " -> " + now + "/" + max);
		myProgressBar.setMax(max);
		myProgressBar.setProgress(now);

		String prog = type==0 ? convertMb(now) + "/" + convertMb(max) : ((int)(now*100f/max)+"%");
		int labelId = type==0 ? R.string.game_update_0 :  R.string.game_update_1;
		String text = context.getString(labelId) + ": " + prog;
		textView.setText(text);
	}
}
