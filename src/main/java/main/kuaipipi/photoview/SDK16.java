package main.kuaipipi.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Wrapper for {@link View#postOnAnimation(Runnable)}, which requires API 16.
 */
@TargetApi(16)
public class SDK16 {

    /**
     * Callers must make sure the device runs API 16 or higher before calling this.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
