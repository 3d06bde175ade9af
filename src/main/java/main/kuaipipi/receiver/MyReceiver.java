/*
 * Receives broadcasts and, for a JPush custom message, passes the intent's data string to every
 * registered callback and then posts one local notification that opens MainActivity. Callbacks
 * live in a static map keyed by string, so any screen can register through registerCallback and
 * receive later messages.
 */
package main.kuaipipi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import main.kuaipipi.main.MainActivity;
import main.kuaipipi.util.KuaipipiUtil;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares it; registering with a key already present
     * replaces the earlier callback.
     */
    public static HashMap<String,MyReceiverCallback> callbackHashMap = new HashMap<>();
    @Override
    public void onReceive(Context context, Intent intent) {
        if (callbackHashMap != null){
            // Other actions delivered to this receiver are ignored.
            if(intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
                Iterator<Map.Entry<String, MyReceiverCallback>> iter = callbackHashMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, MyReceiverCallback> entry = iter.next();
                    MyReceiverCallback callBack = entry.getValue();
                    // Each callback gets intent.getDataString(), not the intent extras.
                    callBack.receiveMsg(intent.getDataString());
                }

                // Posted once per message, even when no callback is registered.
                KuaipipiUtil.notification("示例货运在线","有新的货物发布了，快来看看吧！",new Intent(context,MainActivity.class),context);
            }
        }
    }

    public static void registerCallback(String key,MyReceiverCallback _callback){
        callbackHashMap.put(key,_callback);
    }

    public interface MyReceiverCallback{
        void receiveMsg(String msg);
    }
}
