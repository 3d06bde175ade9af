/*
 * Registers a driver account by phone number. getSMSCode asks the server for a code, keeps the
 * server's message in et_code's tag and starts a 120-second countdown on the request button.
 * signup checks the form locally, including that the typed code equals that tag, then posts
 * MD5-hashed passwords. On success it saves account id, type, phone and token in KuaipipiSetting
 * and moves to DriverProfileActivity.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.shhzwl.main.R;

import java.util.HashMap;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpResponseResult;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.util.MD5Util;

//司机注册
public class DriverSignUpActivity extends BaseActivity implements View.OnClickListener{
    protected Context context;
    protected EditText et_username,//手机号
            et_password,//密码
            et_code,//短信验证码
            et_confirmpassword;//确认密码
    protected Button btn_submit;//注册按钮
    protected TextView tv_title,btn_yanzhengma;
    protected ImageButton ibtn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.layout_signup);
        initView();
    }

    protected void initView(){
        et_username=(EditText)findViewById(R.id.et_username);
        et_password=(EditText)findViewById(R.id.et_newpassword);
        et_code=(EditText)findViewById(R.id.et_code);
        et_confirmpassword=(EditText)findViewById(R.id.et_confirmnewpassword);

        btn_submit=(Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        btn_yanzhengma=(TextView)findViewById(R.id.tv_yanzhengma);
        btn_yanzhengma.setOnClickListener(this);

        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("注册");
        ibtn_back=(ImageButton)findViewById(R.id.ibtn_back);
        ibtn_back.setOnClickListener(this);
    }

    protected void getSMSCode(){
        // The length()==0 test is already covered by !=11, so only exactly 11 characters pass.
        if(et_username.length()==0||et_username.length()!=11){
            Toast.makeText(context,"请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }else{
            HashMap<String,String> params=new HashMap<String,String>();
            params.put("mobile",et_username.getText().toString());
            MyHandler.putTask(new Task(new HttpResponseInterface() {
                @Override
                public void handMsg(String msg) {
                    HttpResponseResult result=new HttpResponseResult(msg);
                    // A "200" reply keeps its message as the expected code. Any other reply clears
                    // the tag, so signup rejects every code until a new request succeeds.
                    if(result.getCode().equals("200")){
                        showSmsCodeTime();
                        et_code.setTag(result.getMessage());
                    }else{
                        Toast.makeText(context,"获取验证码失败，请重试！", Toast.LENGTH_SHORT).show();
                        et_code.setTag(null);
                    }
                }
            },HttpUrls.getSmsCode(et_username.getText().toString(),"signup"),params,7,KuaipipiDialog.getInstance().getDialog(this)));
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops: phone length, code
     * present, code equals tag, both passwords present, passwords equal, at least 6 characters.
     * For example, "12345" typed twice passes equality but fails the length check.
     */
    protected void signup(){
        if(et_username.length()==0||et_username.length()!=11){
            Toast.makeText(context,"请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }else if(et_code.length()==0){
            Toast.makeText(context,"请输入验证码", Toast.LENGTH_SHORT).show();
        }else if(et_code.getTag()==null||!et_code.getTag().equals(et_code.getText().toString())){
            Toast.makeText(context,"验证码不一致", Toast.LENGTH_SHORT).show();
        }else if(et_password.length()==0||et_confirmpassword.length()==0){
            Toast.makeText(context,"请输入和确认密码", Toast.LENGTH_SHORT).show();
        }else if(!et_password.getText().toString().equals(et_confirmpassword.getText().toString())){
            Toast.makeText(context,"请密码不一致", Toast.LENGTH_SHORT).show();
        }else if(et_password.length()<6){
            Toast.makeText(context,"密码不得少于6位", Toast.LENGTH_SHORT).show();
        }else{
            final HashMap<String,String> params=new HashMap<String,String>();
            params.put("account",et_username.getText().toString());
            // Both values are hashed to lowercase MD5. Because the plain texts were checked equal,
            // pwd and repwd are always the same.
            params.put("pwd", MD5Util.getMD5String(et_password.getText().toString()).toLowerCase());
            params.put("repwd", MD5Util.getMD5String(et_confirmpassword.getText().toString()).toLowerCase());
            params.put("account_type", "2");
            MyHandler.putTask(new Task(new HttpResponseInterface() {
                @Override
                public void handMsg(String msg) {
                    HttpResponseResult result=new HttpResponseResult(msg);
                    if(result.getCode().equals("200")){
                        //保存设置
                        KuaipipiSetting.getInstance().setAccountId(Integer.parseInt(result.getMessage()));
                        KuaipipiSetting.getInstance().setAccountType(KuaipipiSetting.ACCOUNT_TYPE_DRIVER);
                        KuaipipiSetting.getInstance().setAccount(et_username.getText().toString());
                        String token=result.getDataAsJsonObject().get("token").getAsString();
                        KuaipipiSetting.getInstance().setToken(token);
                        startActivity(new Intent(context, DriverProfileActivity.class));
                        finish();
                    }else{
                        Toast.makeText(context,"注册失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            },HttpUrls.getSignup(),params,7,KuaipipiDialog.getInstance().getDialog(context)));
        }
    }

    protected void registerOnJpush(String user_id){

    }

    /**
     * Seconds left in the countdown. The background thread decrements it, and showSmsCodeTime
     * resets it.
     */
    int total=120;
    /**
     * The thread sleeps one second, decrements total and posts the new value to mHandler, because
     * only the main thread may touch the button. From 120 it posts 119 down to 0, then stops.
     */
    protected void showSmsCodeTime(){
        total=120;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    do{
                        Thread.sleep(1000);
                        total-=1;
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1=total;
                        mHandler.sendMessage(msg);
                    }while(total>0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created during field initialization, so it runs on the main thread's looper. Value 0
     * restores "获取验证码", the label onClick requires before it sends another request.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i=msg.arg1;
            if(msg.what == 1 ){
                if(i==0){
                    btn_yanzhengma.setText("获取验证码");
                }else{
                    btn_yanzhengma.setText("剩余"+i+"s");
                }
            }
        }
    };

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
        if (id == R.id.tv_yanzhengma) {
            // Requests are sent only while the label reads "获取验证码", so taps during the countdown
            // do nothing.
            if(((TextView)view).getText().toString().equals("获取验证码"))
                getSMSCode();
        } else if (id == R.id.btn_submit) {
            signup();
        } else if (id == R.id.ibtn_back) {
            finish();
        }
    }
}
