/*
 * Shows the signed-in user's profile page. onCreate binds the views and registers click handling,
 * then loadMyInfo queues a server request through MyHandler. Its callback fills in the name,
 * gender icon, region, driving years and portrait. The raw JSON reply is stored as tv_name's tag
 * so the edit button can pass it to ModifyDriverInfoActivity. When that screen returns RESULT_OK
 * for request code 1, the profile is fetched again. The favourites entry opens a different list
 * depending on the account type held by KuaipipiSetting.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiSetting;

public class WodeActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView tv_fav,tv_title,tv_1,tv_2,tv_3,tv_setting,tv_name,tv_city,tv_jialing;
    private ImageButton ibtn_back,ibtn_edit;
    private ImageView image,image_gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the intents built in onClick have a Context to start from.
        context = this;
        setContentView(R.layout.layout_wode);
        initView();
    }

    /**
     * 初始化控件，加载监听
     */
    protected void initView(){
        tv_fav = (TextView) findViewById(R.id.tv_fav);
        tv_fav.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Cleared so the shared header layout shows no title on this page.
        tv_title.setText("");
        ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
        ibtn_back.setOnClickListener(this);
        // The button is hidden but keeps its listener, so the ibtn_back case in onClick only runs
        // if it is made visible again.
        ibtn_back.setVisibility(View.INVISIBLE);

        image = (ImageView) findViewById(R.id.image);

        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_1.setOnClickListener(this);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_2.setOnClickListener(this);
        tv_3 = (TextView) findViewById(R.id.tv_3);

        tv_setting = (TextView) findViewById(R.id.tv_setting);
        tv_setting.setOnClickListener(this);

        ibtn_edit = (ImageButton) findViewById(R.id.ibtn_edit);
        ibtn_edit.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        image_gender = (ImageView) findViewById(R.id.image_gender);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_jialing = (TextView) findViewById(R.id.tv_jl);

        // Called last because the response callback writes into the views bound above; running it
        // earlier would leave those fields null.
        loadMyInfo();
    }

    /**
     * 加载我的资料信息
     */
    public void loadMyInfo(){
        // The request URL depends on the current account type, so consignor and driver accounts
        // each query their own profile endpoint.
        MyHandler.putTask(new Task(new HttpResponseInterface() {
            @Override
            public void handMsg(String val) {
                JsonObject driver = new GsonParseUtil(val).getJsonObject();
                // Nothing is shown unless the reply contains account_id; otherwise the views keep
                // their layout defaults.
                if(driver.has("account_id")){
                    // name, gender, pvc, city and portrait are read without has() checks, so a
                    // reply that has account_id must also carry all of them.
                    tv_name.setText(driver.get("name").getAsString());
                    // The whole reply string is kept on the view so the edit screen can be
                    // prefilled without a second request.
                    tv_name.setTag(val);
                    // A gender of 1 picks the male icon; every other value, 0 included, falls
                    // through to the female icon.
                    if(driver.get("gender").getAsInt()==1){
                        image_gender.setImageResource(R.drawable.me_page_male);
                    }else {
                        image_gender.setImageResource(R.drawable.me_page_female);
                    }
                    // Province and city are joined with no separator, e.g. pvc "广东" and city "广州"
                    // give "广东广州".
                    tv_city.setText(driver.get("pvc").getAsString()+driver.get("city").getAsString());
                    if(driver.has("jl")){
                        // jl is read as a double, so a value of 3 shows as "3.0年驾龄"; when the
                        // field is absent the view is removed from the layout.
                        tv_jialing.setText(driver.get("jl").getAsDouble()+"年驾龄");
                    }else {
                        tv_jialing.setVisibility(View.GONE);
                    }
                    ((KuaipipiApplication)getApplication()).displayImage(driver.get("portrait").getAsString(),image,360,null);
                }
            }
        },HttpUrls.getMyInfo(KuaipipiSetting.getInstance().getAccountType()), getContext()));
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()){
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.tv_fav://收藏
                // A consignor sees the saved-vehicle list and a driver sees the saved-goods list;
                // any other account type does nothing.
                if(KuaipipiSetting.getInstance().getAccountType()==KuaipipiSetting.ACCOUNT_TYPE_CONSIGNOR){
                    startActivity(new Intent(context,FavVehicleList.class));
                }else if(KuaipipiSetting.getInstance().getAccountType()==KuaipipiSetting.ACCOUNT_TYPE_DRIVER){
                    startActivity(new Intent(context,FavGoodsActivity.class));
                }
                break;
            case R.id.tv_1:
                break;
            case R.id.tv_2:
                break;
            case R.id.tv_3:
                break;
            case R.id.tv_setting://设置
                startActivity(new Intent(context,SettingActivity.class));
                break;
            case R.id.ibtn_edit://编辑自己的信息
                Intent intent = new Intent(context,ModifyDriverInfoActivity.class);
                // Before the profile has loaded the edit screen starts empty.
                if(tv_name.getTag()!=null)
                    intent.putExtra("info",tv_name.getTag().toString());
                // Request code 1 must match the check in onActivityResult, or a successful edit
                // will not refresh the page.
                startActivityForResult(intent,1);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled edits and other request codes leave the displayed profile as it is.
        if(requestCode==1&&resultCode==RESULT_OK){
            loadMyInfo();
        }
    }
}
