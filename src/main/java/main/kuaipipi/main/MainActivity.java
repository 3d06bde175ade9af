/*
 * Tabbed home screen with three tabs: goods, vehicles and the user's own page, each hosting its
 * own activity. On creation it registers the account type as a push tag and gives itself to
 * KuaipipiSetting. It then starts a location session through the application that posts every
 * successful fix to the server. Back must be pressed twice within 1.5 seconds to leave; the second
 * press stops location updates and finishes the activity.
 */
package main.kuaipipi.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.shhzwl.main.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpResponseResult;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.KuaipipiSetting;

public class MainActivity extends TabActivity {

    private TabHost tabHost;

    public static final String has_register_jpush = "has_register_jpush";
    public static final String has_settag_jpush = "has_settag_jpush";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_main);

        init();
        setJPushTags();
        KuaipipiSetting.getInstance().setMainActivity(this);

        startLocation();
    }

    /**
     * The tag is the account type as a string, e.g. type 2 becomes "2". This runs only while
     * has_register_jpush is empty. A callback result of 0 stores "1" under has_settag_jpush.
     */
    protected void setJPushTags(){
        String strAccountType = ""+KuaipipiSetting.getInstance().getAccountType();

        if(KuaipipiSetting.getInstance().getValue(has_register_jpush).equals("")){
            Set<String> tag = new HashSet<String>();
            tag.add(strAccountType);
            JPushInterface.setTags(MainActivity.this, tag, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    Log.i("kuaipipijpush", i + s);
                    if(i == 0){
                        KuaipipiSetting.getInstance().setValue(has_settag_jpush, "1");
                    }
                }
            });
        }
    }

    /**
     * Time in ms of the last Back press that showed the quit toast. It starts at 0, so the first
     * press always shows the toast.
     */
    long lastBack = 0;

    //server upload location
    protected void startLocation(){
        // Uses the listener overload, so the application's lat and lng fields are not updated by
        // these fixes.
        KuaipipiApplication app =  (KuaipipiApplication)getApplication();
        app.startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // Only fixes with error code 0 are uploaded; failed fixes are dropped with no
                    // retry.
                    if (amapLocation.getErrorCode() == 0) {
                        HashMap<String, String> paramsLocation = new HashMap<>();
                        paramsLocation.put("lat", ""+amapLocation.getLatitude());
                        paramsLocation.put("lng", ""+amapLocation.getLongitude());

                        // Each fix queues one POST with lat and lng as decimal strings; the parsed
                        // response leads to no further action.
                        MyHandler.putTask(new Task(new HttpResponseInterface() {

                            @Override
                            public void handMsg(String reqJson) {


                                HttpResponseResult rs = new HttpResponseResult(reqJson);

                                if (rs.isResultOk()) {

                                }
                            }
                        }, HttpUrls.postrealtimelocation(), paramsLocation,7,null));
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume below, this lets the push SDK track when this screen is in the
        // foreground.
        JPushInterface.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        JPushInterface.onResume(this);
    }

    /**
     * Each tab inflates its own copy of layout_tabhost, with an 11sp label and a selector icon.
     * The label string also serves as the tab tag. The order of the addTab calls sets the order on
     * screen, and the first tab added is shown first.
     */
    protected void init() {

        tabHost = getTabHost();

        View sFindGoodsTab =
                getLayoutInflater().inflate(R.layout.layout_tabhost, null);
        TextView tv1 = (TextView) sFindGoodsTab.findViewById(R.id.ft_tv);
        tv1.setText(getString(R.string.tab_btm_1));
        tv1.setTextSize(11);
        ImageView ic1 = (ImageView) sFindGoodsTab.findViewById(R.id.ft_ic);
        ic1.setImageResource(R.drawable.selector_find_goods);
        TabHost.TabSpec sFindGoodsTabSpec = tabHost.newTabSpec(getString(R.string.tab_btm_1));
        sFindGoodsTabSpec.setIndicator(sFindGoodsTab);
        Intent sFindGoodsIntent = new Intent(MainActivity.this, FindGoodsActivity.class);
        sFindGoodsTabSpec.setContent(sFindGoodsIntent);

        View sFindVehicleTab = getLayoutInflater().inflate(R.layout.layout_tabhost, null);
        TextView tv2 = (TextView) sFindVehicleTab.findViewById(R.id.ft_tv);
        tv2.setText(getString(R.string.tab_btm_2));
        tv2.setTextSize(11);
        ImageView ic2 = (ImageView) sFindVehicleTab.findViewById(R.id.ft_ic);
        ic2.setImageResource(R.drawable.selector_find_vehicles);
        TabHost.TabSpec sFindVehicleTabSpec = tabHost.newTabSpec(getString(R.string.tab_btm_2));
        sFindVehicleTabSpec.setIndicator(sFindVehicleTab);
        Intent sFindVehicleIntent = new Intent(MainActivity.this, FindVehicleList.class);
        sFindVehicleTabSpec.setContent(sFindVehicleIntent);

        View sMeTab = getLayoutInflater().inflate(R.layout.layout_tabhost, null);
        TextView tv3 = (TextView) sMeTab.findViewById(R.id.ft_tv);
        tv3.setText(getString(R.string.tab_btm_3));
        tv3.setTextSize(11);
        ImageView ic3 = (ImageView) sMeTab.findViewById(R.id.ft_ic);
        ic3.setImageResource(R.drawable.selector_self);
        TabHost.TabSpec sMeTabSpec = tabHost.newTabSpec(getString(R.string.tab_btm_3));
        sMeTabSpec.setIndicator(sMeTab);
        Intent sMeIntent = new Intent(MainActivity.this, WodeActivity.class);
        sMeTabSpec.setContent(sMeIntent);

        tabHost.addTab(sFindGoodsTabSpec);
        tabHost.addTab(sFindVehicleTabSpec);
        tabHost.addTab(sMeTabSpec);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back events never reach super, so the system's default back action never runs; leaving
        // happens only through finish() below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                // Example: lastBack = 0 and a press at 10000 ms gives a gap over 1500, so the
                // toast shows and lastBack becomes 10000. A press at 11000 gives a gap of 1000, so
                // location stops and the activity finishes. A gap of exactly 1500 counts as the
                // second press.
                if (System.currentTimeMillis() - lastBack > 1500) {
                    Toast.makeText(MainActivity.this, getString(R.string.tip_quit), Toast.LENGTH_SHORT).show();
                    lastBack = System.currentTimeMillis();
                    return false;
                } else {
                    ((KuaipipiApplication)getApplication()).stopLocation();
                    MainActivity.this.finish();
                }
            }
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
