/*
 * Application object that sets up process-wide services when the app starts: the image loader, the
 * settings and cache singletons, analytics and push. It also holds state that activities reach
 * through getApplication(): the signed-in account name, the last coordinates seen by the default
 * location listener, and the handler behind the current location session. Images are shown through
 * displayImage, which builds rounded-corner options on each call. stopLocation relies on handler
 * having been set by an earlier startLocation call.
 */
package main.kuaipipi.main;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.shhzwl.main.R;
import com.umeng.analytics.MobclickAgent;

import main.kuaipipi.http.CacheManager;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.util.KuaipipiUtil;
import main.kuaipipi.util.LocationSetHandler;

public class KuaipipiApplication extends Application {
    private static final String TAG = "Quanjiakan";
    public static final String TARGET_ID = "targetId";
    public static final String TARGET_APP_KEY = "targetAppKey";
    public static final String GROUP_ID = "groupId";
    public static final String IS_GROUP = "isGroup";
    public static final String GROUP_NAME = "groupName";
    public static final String POSITION = "position";
    public static final String MEMBERS_COUNT = "membersCount";
    public static final String DELETE_MODE = "deleteMode";
    public static final String MsgIDs = "msgIDs";
    public static final String NAME = "name";
    public static final String NICKNAME = "nickname";
    public static final String STATUS = "status";

    public static final int REFRESH_GROUP_NAME = 3000;
    public static final int REFRESH_GROUP_NUM = 3001;
    public static final int ON_GROUP_EVENT = 3004;

    public static final int PAGE_MESSAGE_COUNT = 18;


    public static final int REQUEST_CODE_SELECT_PICTURE = 6;
    public static final int RESULT_CODE_SELECT_PICTURE = 8;
    public static final int REQUEST_CODE_TAKE_PHOTO = 4;
    public static final int REQUEST_CODE_BROWSER_PICTURE = 12;
    public static final int RESULT_CODE_BROWSER_PICTURE = 13;
    public static final int REQUEST_CODE_SELECT_ALBUM = 10;
    public static final int RESULT_CODE_SELECT_ALBUM = 11;
    public static final int REQUEST_CODE_CHAT_DETAIL = 14;
    public static final int RESULT_CODE_CHAT_DETAIL = 15;
    public static final int REQUEST_CODE_FRIEND_INFO = 16;
    public static final int RESULT_CODE_FRIEND_INFO = 17;
    public static final int REQUEST_CODE_ALL_MEMBER = 21;
    public static final int RESULT_CODE_ALL_MEMBER = 22;
    public static final int REQUEST_CODE_CROP_PICTURE = 18;
    public static final int REQUEST_CODE_ME_INFO = 19;
    public static final int RESULT_CODE_ME_INFO = 20;

    public static final String PICTURE_DIR = "sdcard/JChatDemo/pictures/";
    public static final String DRAFT = "draft";

    private static final String JCHAT_CONFIGS = "JChat_configs";

    private String username;
    /**
     * Both coordinates stay 0 until the default startLocation listener gets a non-null fix or a
     * setter is called, so 0 also means "no fix yet".
     */
    private double lat = 0;
    private double lng = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader(this.getApplicationContext());

        Log.e(TAG, ">>>>>>>>>>>onCreate<<<<<<<<<<<<<");
        Log.e(TAG,"123====onCreate 1 this = "+this);
        init(this);
        Log.e(TAG,"123====onCreate 2 this = "+this);
        // The settings and cache singletons are set up here, before any activity starts, because
        // LoadingActivity and MainActivity read KuaipipiSetting.getInstance() as soon as they run.
        KuaipipiSetting.init(this);
        CacheManager.init(this);

        // umeng
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(getApplicationContext(),
                "YOUR_UMENG_APP_KEY", "normal");
        // Starts the analytics session with the config built above, using the application context
        // so it is not tied to any activity.
        MobclickAgent.startWithConfigure(config);

        initJpush();
    }

    /**
     * Priority NORM_PRIORITY - 2 gives 5 - 2 = 3, so image threads run below the UI thread. LIFO
     * order loads the newest request first, so rows that just scrolled into view come before older
     * ones. Disc cache files are named by MD5 hash, and only one decoded size of each image is
     * kept in memory.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void initJpush(){
        JPushInterface.init(this);
    }

    /**
     * The account is held only in this field, so it is lost when the process ends.
     */
    public void setAccount(String account){
        username = account;
    }

    public String getAccount(){
        return username;
    }

    private void init(Context context){
        initImageLoader(context);
    }

    public static void onAppExit(){

    }

    @Override
    public void onTerminate() {
        Log.e(TAG, ">>>>onTerminate<<<<");
        super.onTerminate();
    }


    /**
     * angle is in dp and is turned into pixels for the corner radius, so corners look the same
     * across screen densities. The same drawable is shown while loading, for an empty URI and on
     * failure. RGB_565 uses 2 bytes per pixel, not 4, which halves bitmap memory but drops
     * transparency.
     */
    public DisplayImageOptions getNormalImageOptions(float angle,int imageDef) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(imageDef)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(imageDef)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(imageDef)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(KuaipipiUtil.dip2px(getApplicationContext(), angle)))  // 设置成圆角图片
                .bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型
                .build();
        return options;
    }

    /**
     * Every image loaded this way uses me_page_head as its placeholder and failure image.
     */
    public void displayImage(String url, ImageView iv, float angle, ImageLoadingListener listener){

        ImageLoader.getInstance().displayImage(url, iv, getNormalImageOptions(angle,
                R.drawable.me_page_head), listener);
    }

    /**
     * Each startLocation call replaces this, so stopLocation stops only the most recent session.
     */
    private LocationSetHandler handler;

    /**
     * The default listener writes each non-null fix into lat and lng, which getLat and getLng
     * later return.
     */
    public void startLocation(){
        handler = new LocationSetHandler();
        handler.startLocate(this, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation!= null) {
                    lat = amapLocation.getLatitude();
                    lng = amapLocation.getLongitude();
                }
            }
        });
    }

    /**
     * The caller's listener replaces the default one, so lat and lng are not updated during this
     * session.
     */
    public void startLocation(AMapLocationListener listener){
        handler = new LocationSetHandler();
        handler.startLocate(this, listener);
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLng() {

        return lng;
    }

    public void stopLocation(){
        handler.stop();
    }
}
