/*
 * Starts each Task on AsyncTask's shared thread pool, so several requests can run at once rather
 * than one after another.
 */
package main.kuaipipi.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

public class MyHandler
{

	public MyHandler()
	{
	}

	@SuppressLint("NewApi")
	public static void putTask(Task task)
	{
		MyAsyncTask myAsync = new MyAsyncTask(task);
		myAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
	}

}
