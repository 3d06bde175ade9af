/*
 * Splash screen that shows a loading layout for 1.5 seconds and then sends the user to a sign-in
 * screen or to MainActivity, based on the saved account type and the "passed" setting.
 */
package main.kuaipipi.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.shhzwl.main.R;

import main.kuaipipi.util.KuaipipiSetting;

public class LoadingActivity extends BaseActivity {

    /**
     * Created on the UI thread, so load() runs there and can start activities. Any message sent to
     * it triggers the routing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading);

        // After 1500 ms the runnable sends a message, and that message runs load().
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early drops the pending step.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * A consignor account goes to ConsignorSigninActivity and any other type goes to
     * DriverSigninActivity while "passed" is empty. A non-empty value goes straight to
     * MainActivity. finish() removes the splash so Back does not return to it.
     */
    public void load() {

        if (KuaipipiSetting.getInstance().getAccountType() == KuaipipiSetting.ACCOUNT_TYPE_CONSIGNOR) {
            if (KuaipipiSetting.getInstance().getValue("passed").equals("")) {
                startActivity(new Intent(LoadingActivity.this, ConsignorSigninActivity.class));
                this.finish();
            } else {
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                this.finish();
            }
        } else {
            if (KuaipipiSetting.getInstance().getValue("passed").equals("")) {
                startActivity(new Intent(LoadingActivity.this, DriverSigninActivity.class));
                this.finish();
            } else {
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                this.finish();
            }
        }
    }
}
