/*
 * Builds a plain Dialog on the given context and adds nothing to it.
 */
package main.kuaipipi.wheeldialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The birth date dialog's type; no screen opens it yet.
 */
public class ChangeBirthDialog extends Dialog {

	public ChangeBirthDialog(Context context) {
		super(context);
	}
}
