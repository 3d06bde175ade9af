/*
 * Keeps one shared instance, created by init(Context), that loads account and session values from
 * the private preferences file "setting" into fields. Getters return those cached fields. Setters
 * update a field and commit it at once. logout resets a fixed set of keys together with the
 * matching fields. Generic string values, a JSON map of user infos and a JSON problem list per
 * account are also stored here as strings through setValue and getValue. getInstance returns null
 * until init has run.
 */
package main.kuaipipi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import main.kuaipipi.main.MainActivity;

/**
 * 工具类：保存全局变量、常量
 */
public class KuaipipiSetting {

    private final String TAG= KuaipipiSetting.class.getSimpleName();

    private ArrayList<String> list;
    public ArrayList<String> getList() {
        return list;
    }
    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    public final static int ACCOUNT_TYPE_DRIVER = 2;
    public final static int ACCOUNT_TYPE_CONSIGNOR = 1;

    public static final String getKey_userinfos="yigong_user_info";

    private static final String key_userinfos = "key_userinfos";

    public static final String getKey_current_latlng="yigong_lat_lng";
    public static final String getKey_current_city="yigong_city";

    /**
     * A null context throws even after the instance exists. Only the first call builds the
     * instance, so later calls ignore the context they pass.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        if (!bInited) {
            instance = new KuaipipiSetting(context);
            bInited = true;
        }
    }

    /**
     * Tests instance, not bInited; init sets both together, so before and after init they agree.
     */
    public static boolean isInitialized() {
        return instance != null;
    }
    private Context context = null;
    private static boolean bInited = false;
    private static KuaipipiSetting instance = null;
    private int accountId;
    private String token;
    private String phone;
    private String userName;
    private String appid;
    private String serviceType;
    private String userSig;
    private JsonObject json_accountinfo;
    private SharedPreferences sharedPreferences;
    private int accountType;

    private final String PREFERENCES_FILE = "setting";
    private MainActivity mainActivity;
    /**
     * setUserInfo writes this whole map over the stored value. Entries stored earlier survive only
     * if getUserInfos has loaded them into this map first.
     */
    private JsonObject userinfos = new JsonObject();
    private boolean mbShortcutCreated = false;

    private final String USER_ID_KEY = "user_id";
    private final String PHONE_KEY = "phone";
    private final String USER_NAME = "user_name";
    private final String SERVICE_TYPE = "service_type";
    private final String SHORTCUT_CREATED="shortcut_created";

    /**
     * Private: the only way in is init. The registered listener only logs each changed key.
     */
    private KuaipipiSetting(Context con) {
        context = con;
        sharedPreferences = con.getSharedPreferences(PREFERENCES_FILE,
                Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(
                new OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                          String key) {
                        Log.v(TAG, "onSharedPreferenceChanged==>" + key);
                    }
                });
        // Must come after sharedPreferences is assigned, since read pulls every field from it.
        read(con);
    }

    /**
     * With nothing stored, the fields become: accountId 0, phone and userName null, token, appid,
     * usersig and serviceType "", account type ACCOUNT_TYPE_CONSIGNOR (1), and an empty
     * account-info object from "{}".
     */
    private void read(Context context) {
        accountId = sharedPreferences.getInt(USER_ID_KEY, 0);
        phone = sharedPreferences.getString(PHONE_KEY, null);
        userName = sharedPreferences.getString(USER_NAME, null);
        token = sharedPreferences.getString("token", "");
        appid = sharedPreferences.getString("appid", "");
        userSig = sharedPreferences.getString("usersig","");
        accountType = sharedPreferences.getInt("account_type",ACCOUNT_TYPE_CONSIGNOR);
        serviceType = sharedPreferences.getString(SERVICE_TYPE, "");
        // A stored "accountinfo" that is not a JSON object makes getAsJsonObject throw, so init
        // fails.
        json_accountinfo = new JsonParser().parse(sharedPreferences.getString("accountinfo","{}")).getAsJsonObject();
        mbShortcutCreated = sharedPreferences.getBoolean(SHORTCUT_CREATED, false);
    }

    public int getAccountId() {
        return accountId;
    }

    public int getAccountType(){
        return accountType;
    }

    /**
     * commit writes synchronously before returning; its success flag is not checked, so the field
     * changes even if the write fails.
     */
    public void setAccountType(int _accountType){
        accountType = _accountType;
        Editor editor = sharedPreferences.edit();
        editor.putInt("account_type", _accountType);
        editor.commit();
    }

    public void setAccountId(int userId) {
        accountId = userId;
        Editor editor = sharedPreferences.edit();
        editor.putInt(USER_ID_KEY, userId);
        editor.commit();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String _token) {

        token = _token;
        setValue("token",_token);
    }

    public String getAccount() {
        return userName;
    }

    /**
     * Caches the user name and persists it under USER_NAME.
     */
    public void setAccount(String userName) {
        this.userName = userName;
        Editor editor = sharedPreferences.edit();
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        Editor editor = sharedPreferences.edit();
        editor.putString(PHONE_KEY, phone);
        editor.commit();
    }

    public boolean isShortcutCreated() {
        return mbShortcutCreated;
    }

    /**
     * Constant "1", not read from preferences.
     */
    public String getSourceCode() {
        return "1";
    }

    public static KuaipipiSetting getInstance() {
        return instance;
    }

    public void setShortcutCreated(boolean isShortcutCreated) {
        mbShortcutCreated = isShortcutCreated;
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHORTCUT_CREATED, mbShortcutCreated);
        editor.commit();
    }

    /**
     * Resets only the keys below, in one commit. The service type stays stored, so the next init
     * reloads it. Putting null for USER_NAME or PHONE_KEY removes that key.
     */
    public void logout() {
        Log.i(TAG, "logout and clear all info...");
        Editor editor = sharedPreferences.edit();
        editor.putInt(USER_ID_KEY, 0);
        editor.putString(USER_NAME, null);
        editor.putString("driverinfo", "");
        editor.putString("status", "");
        editor.putInt("account_type", ACCOUNT_TYPE_CONSIGNOR);
        editor.putString("passed", "");
        editor.putInt("account_id",0);
        editor.putString("has_settag_jpush","");
        editor.putString("token", "");
        editor.putString(PHONE_KEY, null);
        editor.putString("appid", "");
        editor.putString("usersig", "");
        editor.putString("accountinfo", "{}");

        // The commit happens before the fields are reset. The reset values match what read would
        // load from the keys just written, so memory and storage agree. The shortcut flag, user
        // infos and problem lists are left in place.
        editor.commit();
        accountId = 0;
        phone = null;
        userName = null;
        token = "";
        appid = "";
        userSig = "";
        json_accountinfo = new JsonObject();
        accountType = ACCOUNT_TYPE_CONSIGNOR;
    }

    public void setAppId(String appid) {
        this.appid = appid;
        Editor editor = sharedPreferences.edit();
        editor.putString("appid", appid);
        editor.commit();
    }

    public String getAppId() {
        return appid;
    }

    /**
     * A null object throws at toString after the field has already been replaced.
     */
    public void setAccountInfo(JsonObject object) {
        json_accountinfo = object;
        setSharedPreference("accountinfo", json_accountinfo.toString());
    }

    public JsonObject getAccountInfo() {
        return json_accountinfo;
    }

    public void setUserSig(String usersig) {
        userSig = usersig;
        setSharedPreference("usersig", userSig);
    }

    public void setServiceType(String _servicetype){
        serviceType = _servicetype;
        setValue("service_type",_servicetype);
    }

    public String getServiceType(){
        return serviceType;
    }

    public String getUserSig() {
        return userSig;
    }

    private void setSharedPreference(String key, String value) {
        Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setValue(String key, String value) {
        setSharedPreference(key, value);
    }

    /**
     * Returns "" for a missing key. Android's getString throws ClassCastException if the key holds
     * a non-string, such as "account_type" or "user_id", which are stored as ints.
     */
    public String getValue(String key) {
        String value = sharedPreferences.getString(key, "");
        return value;
    }

    /**
     * Re-reads key_userinfos on every call and replaces the in-memory map with the parsed result.
     */
    public JsonObject getUserInfos(){
        String str = getValue(key_userinfos);
        userinfos = new GsonParseUtil(str).getJsonObject();
        return userinfos;
    }

    public void setUserInfo(String user_id,JsonObject userinfo){
        userinfos.add(user_id, userinfo);
        setValue(key_userinfos,userinfos+"");
    }


    /**
     * The key depends on the current account id: account 42 reads "problem_list42", and after
     * logout the id 0 reads "problem_list0".
     */
    public List<JsonObject> getProblemList(){

        JsonArray array = new GsonParseUtil(getValue("problem_list"+getAccountId())).getJsonArray();
        return KuaipipiUtil.array2list(array);
    }
    /**
     * Every stored entry and the new problem need a string "target", or get returns null and the
     * comparison throws. The loop does not stop at the first match, so with targets [a, b, a],
     * adding a replaces both a entries. The whole list is then written back under the current
     * account's key.
     */
    public void addProblem(JsonObject problem){
        List<JsonObject> list = getProblemList();

        if (list.size() == 0) {
            list.add(problem);
        } else {
            // replace the entry with the same target, or append if none matches
            boolean found = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("target").getAsString().equals(problem.get("target").getAsString())) {
                    list.set(i,problem);
                    found = true;
                }
            }
            if (!found) {
                list.add(problem);
            }
        }


        setValue("problem_list"+getAccountId(),KuaipipiUtil.list2array(list)+"");

    }


    public void setMainActivity(MainActivity _mainactivity){
        mainActivity = _mainactivity;
    }

    public MainActivity getMainActivity(){
        return mainActivity;
    }

}
