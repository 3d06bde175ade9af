/*
 * Lets a driver edit their profile. The form is prefilled from a JSON string passed in the "info"
 * intent extra. List dialogs and a province/city picker fill the choice fields, and tapping the
 * image runs PhotoUploadHandler, which gets its activity results forwarded from onActivityResult.
 * Choice fields keep their chosen value in the view tag (a 1-based list index, or the province for
 * the city field), and the image keeps its URL in its tag; update reads those tags back when it
 * builds the request. Saving checks the required fields, posts them through MyHandler, and on
 * success stores the service type locally and finishes with RESULT_OK.
 */
package main.kuaipipi.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.shhzwl.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpResponseResult;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiConstants;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.util.KuaipipiUtil;
import main.kuaipipi.util.PhotoUploadHandler;
import main.kuaipipi.wheeldialog.ChangeAddressDialog;

public class ModifyDriverInfoActivity extends BaseActivity implements View.OnClickListener 
{

	protected ImageButton ibtn_back;
	protected TextView tv_title;
	
	protected Button btn_submit;
	protected EditText et_name;
	protected EditText et_chepai;
	protected EditText et_jialing;
	protected EditText et_sfz;
	/**
	 * The text holds the city and the tag holds the province; update sends them as "city" and
	 * "province".
	 */
	protected TextView tv_city;
	/**
	 * The tag holds the 1-based service type index; it stays null until a value is prefilled or
	 * picked, and update refuses to save while it is null.
	 */
	protected TextView tv_type;
	protected TextView tv_political;
	protected TextView tv_education;
	protected EditText et_hobby;
	/**
	 * The tag holds the 1-based wheel type index, with the same null rule as tv_type.
	 */
	protected TextView tv_wheel_type;
	
	/**
	 * On submit, rbtn_2 being checked sends gender "f"; otherwise "m" is sent.
	 */
	protected RadioButton rbtn_1;
	protected RadioButton rbtn_2;
	/**
	 * The tag holds the photo URL that update sends as "photo".
	 */
	protected ImageView image;
			
	/**
	 * Built in initView and used by onActivityResult, so it exists before any activity result can
	 * arrive.
	 */
	private PhotoUploadHandler photoUploadHandler; 
	

	protected Context context;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.layout_zhuanche_modify_info);
		initView();
	}

	protected void initView() 
	{		
		et_name = (EditText) findViewById(R.id.et_name);
		et_chepai = (EditText) findViewById(R.id.et_chepai);
		tv_wheel_type = (TextView) findViewById(R.id.tv_wheel_type); 
		tv_wheel_type.setOnClickListener(this);
		
		et_jialing = (EditText) findViewById(R.id.et_jialing);
		et_sfz = (EditText) findViewById(R.id.et_sfz);
		tv_education = (TextView) findViewById(R.id.tv_education); 
		tv_education.setOnClickListener(this);
		tv_political = (TextView) findViewById(R.id.tv_political); 
		tv_political.setOnClickListener(this);
		
		tv_city = (TextView) findViewById(R.id.tv_city); 
		tv_city.setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.tv_type); 
		tv_type.setOnClickListener(this);
		et_hobby = (EditText) findViewById(R.id.et_hobby);
		
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		image = (ImageView) findViewById(R.id.image);
		tv_title = (TextView) findViewById(R.id.tv_title);
		image.setOnClickListener(this);
		
		rbtn_1 = (RadioButton)findViewById(R.id.rbtn_1);
		rbtn_2 = (RadioButton) findViewById(R.id.rbtn_2);
		
		ibtn_back.setOnClickListener(this);
		
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_submit.setText("保存");
		tv_title.setText("资料修改");
		
		// Without the extra the form starts empty, and the choice tags stay null until the user
		// picks values.
		if(getIntent().hasExtra("info"))
		{
			initProfileData(getIntent().getStringExtra("info"));
		}
		
		// On status 200 the url argument is JSON whose "key" becomes a file URL through
		// HttpUrls.getSaeFile; that URL is shown and stored in the image tag. Any other status
		// only shows a toast and leaves the earlier tag in place.
		photoUploadHandler = new PhotoUploadHandler(getContext(), new PhotoUploadHandler.PhotoUploadCallback() 
		{
				public void onPhotoComplete(int status, String url) 
				{
					if(status == 200)
					{
						url = HttpUrls.getSaeFile(new GsonParseUtil(url).getJsonObject().get("key").getAsString());
						((KuaipipiApplication)getApplication()).displayImage(url, image, 360, null);
						image.setTag(url);
					}
					else
					{
						Toast.makeText(getContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
					}
				}
		}, true);
	}
	
	protected void showPolitical()
	{
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, 
				KuaipipiConstants.getPoliticalList(), "请选择政治面貌", 
				new KuaipipiDialog.MyDialogCallback()
				{
					public void onItemClick(int postion, Object data) 
					{
						// Stores position+1 so the tag is 1-based, e.g. the first item (position
						// 0) stores 1. Update sends the political and education text, not these
						// tags.
						tv_political.setTag(postion+1);
						tv_political.setText(KuaipipiConstants.getPoliticalList().get(postion));						
					}
				}, null);
	}
	
	protected void showEducationOptions()
	{
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, 
				KuaipipiConstants.getEducationList(), "请选择学历", 
				new KuaipipiDialog.MyDialogCallback()
				{
					public void onItemClick(int postion, Object data) 
					{
						tv_education.setTag(postion+1);
						tv_education.setText(KuaipipiConstants.getEducationList().get(postion));						
					}
				}, null);
	}
	
	protected void showWheelType()
	{
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, 
				KuaipipiConstants.getWheelTypeList(), "请选择车型", 
				new KuaipipiDialog.MyDialogCallback()
				{
					public void onItemClick(int postion, Object data) 
					{
						// The 1-based value matches initProfileData, which subtracts 1 from the
						// stored wheel_type to find the list entry.
						tv_wheel_type.setTag(postion+1);
						tv_wheel_type.setText(KuaipipiConstants.getWheelTypeList().get(postion));						
					}
				}, null);
	}
	
	protected void showServiceType()
	{
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, 
				KuaipipiConstants.getServiceTypeList(), "请选择服务类型", 
				new KuaipipiDialog.MyDialogCallback()
				{
					public void onItemClick(int postion, Object data) 
					{
						// This 1-based tag is what update sends as service_type and what is saved
						// locally after a successful save.
						tv_type.setTag(postion+1);
						tv_type.setText(KuaipipiConstants.getServiceTypeList().get(postion));						
					}
				}, null);
	}

	public static final String avatar_path="yigong_avatar";
	/**
	 * Request codes passed to startActivityForResult when a photo is picked from the gallery or
	 * taken with the camera.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	
	/**
	 * 选择照片来源
	 */
	private void showAddImageDialog() 
	{
		// The order of these entries decides the callback position: 0 is the gallery and 1 is the
		// camera.
		List<String> strings = new ArrayList<String>();
		strings.add("相册");
		strings.add("拍照");
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, strings, "选择照片来源",
                    new KuaipipiDialog.MyDialogCallback() {
                        @Override
                        public void onItemClick(int position, Object object) {
                            if (position == 0) {
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(intent,
                                        IMAGE_REQUEST_CODE);
                            } else if (position == 1) {
                                Intent intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可以用，可用进行存储
                                if (KuaipipiUtil.hasSdcard()) {
                                    // With an SD card the camera writes the full image to
                                    // KuaipipiConstants.imageDir/IMAGE_FILE_NAME. Without one no
                                    // output file is set, so the camera app returns its result in
                                    // the intent.
                                    intentFromCapture.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(KuaipipiConstants.imageDir,
                                                    IMAGE_FILE_NAME)));
                                }
                                startActivityForResult(intentFromCapture,
                                        CAMERA_REQUEST_CODE);
                            }
                        }
                    }, null);
    }
		
	private static final String IMAGE_FILE_NAME = "quanjiakang.jpg";
	
	protected void initProfileData(String json)
	{
		// Null or empty input leaves the form blank.
		if(json==null||json.equals("")) 
		{
			return;
		}
		JsonObject jo = new GsonParseUtil(json).getJsonObject();
		
		// The other fields are read only when "name" is present, and the record is then expected
		// to carry every key read below.
		if(jo.has("name"))
		{
			et_name.setText(jo.get("name").getAsString());
			et_chepai.setText(jo.get("plate").getAsString());
			// The stored wheel_type is 1-based, e.g. 1 selects list index 0. The tag keeps the raw
			// value so update can send it back unchanged.
			tv_wheel_type.setText(KuaipipiConstants.getWheelTypeList().get(jo.get("wheel_type").getAsInt()-1));
			tv_wheel_type.setTag(jo.get("wheel_type").getAsInt());
			et_jialing.setText(""+jo.get("seniority").getAsInt());
			et_sfz.setText(jo.get("sfz").getAsString());
			// The ID number is locked once a profile exists, but update still sends it.
			et_sfz.setEnabled(false);
			tv_city.setText(jo.get("city").getAsString());
			// Province goes in the tag and city in the text, the same layout showRegionDialog
			// uses.
			tv_city.setTag(jo.get("province").getAsString());
			tv_type.setText(KuaipipiConstants.getServiceTypeList().get(jo.get("service_type").getAsInt()-1));
			tv_type.setTag(jo.get("service_type").getAsInt());
			// "f" or 2 selects rbtn_2; any other gender value selects rbtn_1.
			if(jo.get("gender").getAsString().equals("f")||jo.get("gender").getAsString().equals("2"))
			{
				rbtn_2.setChecked(true);
				rbtn_1.setChecked(false);
			}
			else
			{
				rbtn_2.setChecked(false);
				rbtn_1.setChecked(true);
			}
			// The tag is set before loading starts, so a save resends the existing photo URL even
			// if the image fails to display.
			image.setTag(jo.get("photo").getAsString());
			((KuaipipiApplication)getApplication()).displayImage(jo.get("photo").getAsString(), image, 360, new ImageLoadingListener()
			{
				public void onLoadingCancelled(String arg0, View arg1)
				{
									
				}

				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
				{
									
				}

				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2)
				{
									
				}

				public void onLoadingStarted(String arg0, View arg1)
				{
									
				}
								
			});
			// "options" is a JSON string nested inside the record and is parsed on its own. Each
			// of its three keys is optional, and an absent key leaves its view as laid out.
			JsonObject opts = new GsonParseUtil(jo.get("options").getAsString()).getJsonObject();
					
			if(opts.has("political"))
			{
				tv_political.setText(opts.get("political").getAsString());
			}
			if(opts.has("education"))
			{
				tv_education.setText(opts.get("education").getAsString());
			}
		    if(opts.has("hobby"))
		    {
			    et_hobby.setText(opts.get("hobby").getAsString());
		    }

		}
	
	}

	

	protected void update() 
	{
		// Name, plate, seniority and ID number are required; hobby, political and education may be
		// empty.
		if(et_name.length()==0||et_chepai.length()==0||et_jialing.length()==0
				||et_sfz.length()==0)
		{
			Toast.makeText(getContext(), "请填写必要信息", Toast.LENGTH_SHORT).show();
			return;
		}
		// These tags are null until they are prefilled or set by a dialog pick.
		if(tv_type.getTag()==null||tv_city.getTag()==null||tv_wheel_type.getTag()==null)
		{
			Toast.makeText(getContext(), "请填写必要信息", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String>params = new HashMap<String, String>();
		// The member id comes from the saved account.
		params.put("member_id", KuaipipiSetting.getInstance().getAccountId()+"");
		params.put("name", et_name.getText().toString());
		params.put("seniority", et_jialing.getText()
				.toString());
		// If no photo was ever shown or uploaded, the tag is null and an empty photo is sent.
		params.put("photo", image.getTag()==null?"":image.getTag().toString());
		params.put("political", tv_political.getText().toString());
		params.put("education", tv_education.getText().toString());
		params.put("service_type", tv_type.getTag().toString());
		params.put("city", tv_city.getText().toString());
		params.put("province", tv_city.getTag().toString());
		params.put("plate", et_chepai.getText().toString());
		params.put("wheel_type", tv_wheel_type.getTag().toString());
		params.put("hobby", et_hobby.getText().toString());
		params.put("sfz", et_sfz.getText().toString());
		// Prefill treats both "f" and "2" as female, but the request always sends "f" or "m".
		params.put("gender", rbtn_2.isChecked()?"f":"m");
		
		MyHandler.putTask(new Task(new HttpResponseInterface()
		{
								
					// Runs when the request returns; only a result that isResultOk accepts counts
					// as saved.
					public void handMsg(String val)
					{
						HttpResponseResult res = new HttpResponseResult(val);
						if(res.isResultOk())
						{
							Toast.makeText(getContext(), "修改用户资料成功", Toast.LENGTH_SHORT).show();	
							// The service type is saved locally only once the server took it.
							KuaipipiSetting.getInstance().setServiceType(tv_type.getTag().toString());
							// An empty intent with RESULT_OK tells the caller the save succeeded.
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
						else
						{
							Toast.makeText(getContext(), "修改用户资料失败，请重试！"
									, Toast.LENGTH_SHORT).show();
						}							
					}
							
		}, HttpUrls.updateDriverInfo(),
				params, 7, 
				KuaipipiDialog.getInstance().getDialog(getContext())));				
		
	}
	
	/**
	 * Both lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btn_submit:
			{
				update();
				break;
			}
	
			// Starts the upload flow; the outcome comes back through onPhotoComplete in initView.
			case R.id.image:
			{				
				photoUploadHandler.startUpload();				
				break;
			}
			case R.id.tv_political:
			{
				showPolitical();
				break;
			}		
			case R.id.tv_education:
			{
				showEducationOptions();
				break;
			}	
			case R.id.tv_type:
			{
				showServiceType();
				break;
			}	
	
			case R.id.tv_city:
			{
				showRegionDialog();
				break;
			}
			
			case R.id.ibtn_back:
			{
				// Leaves without saving and without setting a result.
				finish();
				break;
			}
			
			case R.id.tv_wheel_type:
			{
				showWheelType();
				break;
			}
			
		}
	}
	/**
	 * A new dialog is created on every tap and preset to a default province and city before the
	 * listener is attached.
	 */
	private ChangeAddressDialog mChangeAddressDialog;
	protected void showRegionDialog() 
	{
		mChangeAddressDialog = new ChangeAddressDialog(context);
		mChangeAddressDialog.show();
		mChangeAddressDialog.setAddress("广东", "广州");
		mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() 
		{
			public void onClick(String province, String city) 
			{	
				// City goes in the text and province in the tag, which update sends as "city" and
				// "province".
				tv_city.setText(city);
				tv_city.setTag(province);
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Every result is forwarded to the upload handler, whatever its request code, before the
		// superclass sees it.
		photoUploadHandler.PhotoOnActivityResult(requestCode, resultCode, data);	
		super.onActivityResult(requestCode, resultCode, data);
	}
}
