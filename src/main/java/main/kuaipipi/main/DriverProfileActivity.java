/*
 * Collects a driver's personal details, vehicle details, region choices and five photos, and posts
 * them to the server. Each photo tap records the active slot in current_image and starts the
 * shared PhotoUploadHandler. Results reach it through onActivityResult, and photoUploadCallback
 * stores the returned file URL as the tag of the matching ImageView. The vehicle-type and region
 * dialogs also keep their choices in view tags, so tags hold the form's selected values.
 * submitDriverProfile sends nothing until the five photo tags and the city and vehicle-type tags
 * are set, then posts the form with the latest coordinates and opens VerifyResultActivity on
 * success.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shhzwl.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpResponseResult;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.util.PhotoUploadHandler;
import main.kuaipipi.wheeldialog.ChangeAddressDialog;

/**
 * 司机资料完善
 */
public class DriverProfileActivity extends BaseActivity implements View.OnClickListener{
    private static final String IMAGE_FILE_NAME = "wlzx.jpg";
    /* 请求码 */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    protected Context context;
    protected TextView tv_title;
    protected EditText
            et_name,
            et_jl,
            et_plait,
            et_len,
            et_wid,
            et_het,
            et_weight;
    protected RadioButton
            rbtn_1,
            rbtn_2;
    protected TextView
            tv_vehicle_type,
            tv_city,
            tv_from_city,
            tv_to_city;

    protected ImageView
            image,
            image_sfz,
            image_jsz,
            image_xsz,
            image_vehicle;

    protected TextView tv_submit;

    /**
     * Key of the photo slot a finished upload belongs to: one of "portrait", "sfz", "xsz", "jsz"
     * or "vehicle", matched in photoUploadCallback. While it is still empty, a completed upload
     * updates no slot.
     */
    private String current_image="";

    private KuaipipiApplication application;

    /**
     * Latest coordinates from the location listener. They stay 0 until the first non-null fix, so
     * a submit before that sends "0.0" for both.
     */
    private double lng=0;
    private double lat=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        application=(KuaipipiApplication)this.getApplication();
        // Location updates start before the layout is set. A null fix is ignored, so the previous
        // coordinates are kept.
        application.startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if(aMapLocation!=null){
                    lat=aMapLocation.getLatitude();
                    lng=aMapLocation.getLongitude();
                }
            }
        });

        setContentView(R.layout.layout_driver_profile);
        initView();
        // photoUploadCallback is a field initializer and so already exists here. The handler must
        // be built before any photo tap, because onClick and onActivityResult both use it.
        photoUploadHandler = new PhotoUploadHandler(context,photoUploadCallback,false);
    }

    /**
     * Binds every form view and routes taps on photos, vehicle type, the three region fields and
     * submit through onClick. The EditText ids differ from the field names (et_1 is plait, et_2
     * weight, et_3_1..3 the dimensions).
     */
    protected void initView(){
        image=(ImageView)findViewById(R.id.image);
        tv_title=(TextView)findViewById(R.id.tv_title);
        image.setOnClickListener(this);
        et_name=(EditText)findViewById(R.id.et_name);
        tv_vehicle_type=(TextView)findViewById(R.id.tv_vehicle_type);
        et_jl=(EditText)findViewById(R.id.et_jialing);
        et_plait=(EditText)findViewById(R.id.et_1);
        et_len=(EditText)findViewById(R.id.et_3_1);
        et_wid=(EditText)findViewById(R.id.et_3_2);
        et_het=(EditText)findViewById(R.id.et_3_3);
        et_weight=(EditText)findViewById(R.id.et_2);
        rbtn_1=(RadioButton)findViewById(R.id.rbtn_1);
        rbtn_2=(RadioButton)findViewById(R.id.rbtn_2);
        image_jsz=(ImageView)findViewById(R.id.image_jsz);
        image_jsz.setOnClickListener(this);
        image_sfz=(ImageView)findViewById(R.id.image_sfz);
        image_sfz.setOnClickListener(this);
        image_xsz=(ImageView)findViewById(R.id.image_xsz);
        image_xsz.setOnClickListener(this);
        image_vehicle=(ImageView)findViewById(R.id.image_vehicle);
        image_vehicle.setOnClickListener(this);

        tv_submit=(TextView)findViewById(R.id.tv_submit);

        tv_vehicle_type.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_city=(TextView)findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);

        tv_from_city=(TextView)findViewById(R.id.tv_from_city);
        tv_to_city=(TextView)findViewById(R.id.tv_to_city);
        tv_from_city.setOnClickListener(this);
        tv_to_city.setOnClickListener(this);

        tv_title.setText("司机资料完善");

    }

    /**
     * List order defines the vehicle-type codes sent to the server.
     */
    protected void showVehicleType(){
        final List<String> vehicles=new ArrayList<String>();
        vehicles.add("高栏车");
        vehicles.add("平板车");
        vehicles.add("厢货车");
        vehicles.add("冷藏车");
        vehicles.add("自卸车");
        vehicles.add("飞翼车");
        vehicles.add("罐车");
        vehicles.add("新能源车");
        vehicles.add("爬笼车");

        KuaipipiDialog.getInstance().getListDialogDefineHeight(context,vehicles,"选择装车类型", new KuaipipiDialog.MyDialogCallback() {
            @Override
            public void onItemClick(int which, Object object) {
                // The tag is stored 1-based: picking 厢货车 at index 2 stores 3, which submit sends
                // as vehicle_type "3". The text shows the name.
                tv_vehicle_type.setTag(which+1);
                tv_vehicle_type.setText(vehicles.get(which));
            }
        },null);
    }

    protected void submitDriverProfile(){
        // Only tags are checked, so name, dimensions, weight and the from/to cities may be empty
        // strings and are sent as they are.
        if(image.getTag()==null||image_sfz.getTag()==null||image_jsz.getTag()==null||image_xsz.getTag()==null
                ||image_vehicle.getTag()==null||tv_city.getTag()==null||tv_vehicle_type.getTag()==null){
            Toast.makeText(getContext(), "请填写必要信息", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("account_id",KuaipipiSetting.getInstance().getAccountId()+"");
        params.put("name",et_name.getText().toString());
        // "1" when rbtn_1 is checked and "2" otherwise, including when neither button is checked.
        params.put("gender",rbtn_1.isChecked()?"1":"2");
        params.put("mobile",KuaipipiSetting.getInstance().getAccount());
        params.put("jl",et_jl.getText().toString());
        // Tags are Objects; appending "" turns the stored URL strings into parameter values.
        params.put("portrait",image.getTag()+"");
        params.put("sfz",image_sfz.getTag()+"");
        params.put("jsz",image_jsz.getTag()+"");
        params.put("xsz",image_xsz.getTag()+"");
        params.put("lat",lat+"");
        params.put("lng",lng+"");
        // pvc takes the province from tv_city's tag, while city takes the text, both written by
        // showRegionDialog.
        params.put("pvc",tv_city.getTag()+"");
        params.put("city",tv_city.getText().toString()+"");
        params.put("plait",et_plait.getText().toString());
        params.put("vehicle_type",tv_vehicle_type.getTag()+"");
        params.put("len",et_len.getText().toString());
        params.put("wid",et_wid.getText().toString());
        params.put("het",et_het.getText().toString());
        params.put("weight",et_weight.getText().toString());
        // The text, such as "广东/广州", is sent here rather than the province tag.
        params.put("from_city",tv_from_city.getText().toString());
        params.put("to_city",tv_to_city.getText().toString());
        params.put("image",image_vehicle.getTag()+"");
        // On success it opens VerifyResultActivity with status "1" and finishes, so Back does not
        // return to this form. On failure the form stays filled so the user can retry.
        MyHandler.putTask(new Task(new HttpResponseInterface() {
            @Override
            public void handMsg(String msg) {
                HttpResponseResult result=new HttpResponseResult(msg);
                if(result.isResultOk()){
                    Intent intent=new Intent(context,VerifyResultActivity.class);
                    intent.putExtra("status","1");
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(getContext(), "上传司机资料失败", Toast.LENGTH_SHORT).show();
                }
            }
        },HttpUrls.postDriverInfo(),params,7,KuaipipiDialog.getInstance().getDialog(context)));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_vehicle_type) {
            showVehicleType();
        } else if (id == R.id.tv_submit) {
            submitDriverProfile();
        } else if (id == R.id.image) {
            // Only the portrait turns cropping on. The handler is shared, so every other slot must
            // switch it off again on its own tap.
            photoUploadHandler.setNeedCut(true);
            current_image="portrait";
            photoUploadHandler.startUpload();
        } else if (id == R.id.image_sfz) {
            photoUploadHandler.setNeedCut(false);
            photoUploadHandler.startUpload();
            current_image="sfz";
        } else if (id == R.id.image_xsz) {
            photoUploadHandler.setNeedCut(false);
            photoUploadHandler.startUpload();
            current_image="xsz";
        } else if (id == R.id.image_jsz) {
            photoUploadHandler.setNeedCut(false);
            photoUploadHandler.startUpload();
            current_image="jsz";
        } else if (id == R.id.image_vehicle) {
            photoUploadHandler.setNeedCut(false);
            photoUploadHandler.startUpload();
            current_image="vehicle";
        } else if (id == R.id.tv_city) {
            showRegionDialog();
        } else if (id == R.id.tv_from_city) {
            showFromRegionDialog();
        } else if (id == R.id.tv_to_city) {
            showToRegionDialog();
        }
    }

    /**
     * mChangeAddressDialog is reused by both showFromRegionDialog and showRegionDialog. Each call
     * replaces it with a new dialog, so the field only refers to the latest one.
     */
    private ChangeAddressDialog mChangeAddressDialog;
    private ChangeAddressDialog mToChangeAddressDialog;
    /**
     * Shows the chosen pair as "province/city" and tags tv_from_city with the province alone;
     * picking 广东 and 广州 shows "广东/广州" with tag "广东".
     */
    protected void showFromRegionDialog(){
        mChangeAddressDialog=new ChangeAddressDialog(context);
        mChangeAddressDialog.show();
        mChangeAddressDialog.setAddress("广东","广州");//广东省 广州市
        mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
            //确定监听
            @Override
            public void onClick(String province, String city) {
                tv_from_city.setText(province+"/"+city);
                tv_from_city.setTag(province);
            }
        });
    }
    /**
     * Works the same as the from-region dialog, but writes to tv_to_city through its own dialog
     * field.
     */
    protected void showToRegionDialog(){
        mToChangeAddressDialog=new ChangeAddressDialog(context);
        mToChangeAddressDialog.show();
        mToChangeAddressDialog.setAddress("广东","广州");//广东省 广州市
        mToChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
            //确定监听
            @Override
            public void onClick(String province, String city) {
                tv_to_city.setText(province+"/"+city);
                tv_to_city.setTag(province);
            }
        });
    }
    private PhotoUploadHandler photoUploadHandler;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler receives every result, whatever its request code, before the superclass sees
        // it.
        photoUploadHandler.PhotoOnActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Only errorCode 200 changes anything. Any other code leaves the slot's tag as it was, so a
     * slot that never succeeded still blocks submit.
     */
    PhotoUploadHandler.PhotoUploadCallback photoUploadCallback = new PhotoUploadHandler.PhotoUploadCallback() {

        @Override
        public void onPhotoComplete(int errorCode, String result) {
            if(errorCode==200){
                // The result is parsed as JSON, and its "key" is turned into a file URL by
                // HttpUrls.getSaeFile. That URL becomes both the tag sent on submit and the image
                // shown.
                String url=HttpUrls.getSaeFile(new GsonParseUtil(result).getJsonObject().get("key").getAsString());
                if(current_image.equals("sfz")){
                    image_sfz.setTag(url);
                    ImageLoader.getInstance().displayImage(url,image_sfz);
                }else if(current_image.equals("xsz")){
                    image_xsz.setTag(url);
                    ImageLoader.getInstance().displayImage(url,image_xsz);
                }else if(current_image.equals("jsz")){
                    image_jsz.setTag(url);
                    ImageLoader.getInstance().displayImage(url,image_jsz);
                }else if(current_image.equals("portrait")){
                    image.setTag(url);
                    ImageLoader.getInstance().displayImage(url,image);
                }else if(current_image.equals("vehicle")){
                    image_vehicle.setTag(url);
                    ImageLoader.getInstance().displayImage(url,image_vehicle);
                }
            }
        }
    };
    /**
     * tv_city shows only the city and is tagged with the province; submit requires the tag and
     * sends both.
     */
    protected void showRegionDialog(){
        mChangeAddressDialog=new ChangeAddressDialog(context);
        mChangeAddressDialog.show();
        mChangeAddressDialog.setAddress("广东","广州");//广东省 广州市
        mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
            //确定监听
            @Override
            public void onClick(String province, String city) {
                tv_city.setText(city);
                tv_city.setTag(province);
            }
        });
    }
}
