/*
 * Gives subclasses getContext, which returns the activity itself and works inside their anonymous
 * callbacks.
 */
package main.kuaipipi.main;

import android.app.Activity;
import android.content.Context;

/**
 * Base of every screen.
 */
public class BaseActivity extends Activity {

	public Context getContext() {
		return this;
	}
}
