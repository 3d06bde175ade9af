/*
 * Ties ImageGetHandler's photo flow to an upload. startUpload calls the inherited
 * showOptionsDialog, and the owning screen forwards its activity results. The uploadImage override
 * reads the file at imagePath and posts it Base64-encoded with its name, then reports the outcome
 * through PhotoUploadCallback.
 */
package main.kuaipipi.util;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpResponseResult;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;

/**
 * Picks or takes a photo through ImageGetHandler and uploads the saved JPEG to the file server.
 * onPhotoComplete gets the reply's code and the reply's text ({"key": …}).
 */
public class PhotoUploadHandler extends ImageGetHandler {

	private Context context;
	private PhotoUploadCallback callback;

	public PhotoUploadHandler(Context context, PhotoUploadCallback callback, boolean needCut) {
		super(context, null, needCut);
		this.context = context;
		this.callback = callback;
	}

	public void startUpload() {
		showOptionsDialog();
	}

	/** The owning Activity forwards its onActivityResult here. */
	public void PhotoOnActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void uploadImage() {
		// A null imagePath becomes an empty path, which fails to read and reports status 0 with
		// "".
		File file = new File(imagePath == null ? "" : imagePath);
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			// The whole file is read into memory; NO_WRAP keeps the Base64 text on one line inside
			// the form value.
			params.put("file", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
		} catch (IOException e) {
			callback.onPhotoComplete(0, "");
			return;
		}
		params.put("name", file.getName());
		MyHandler.putTask(new Task(new HttpResponseInterface() {
			@Override
			public void handMsg(String result) {
				int code;
				try {
					// A failed request gives "", whose code "" parses to status 0; otherwise
					// status is the reply's code, such as 200.
					code = Integer.parseInt(new HttpResponseResult(result).getCode());
				} catch (NumberFormatException e) {
					code = 0;
				}
				callback.onPhotoComplete(code, result);
			}
		}, HttpUrls.postFile(), params, 7, KuaipipiDialog.getInstance().getDialog(context)));
	}

	public interface PhotoUploadCallback {
		void onPhotoComplete(int status, String result);
	}
}
