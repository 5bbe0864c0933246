/*
 * Builds a Message carrying a single boolean under the bundle key "boolean" and sends it to a
 * Handler. A receiver must read it back with that same key.
 */
package com.htc.videowidget.videoview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageFactory {
    
    public static void sendMessageWithBoolean(int type, boolean value, Handler handler){
        Message msg = new Message();
        msg.what = type;
        Bundle bundle = new Bundle();
        bundle.putBoolean("boolean", value);
        msg.setData(bundle);
        // With a null handler, the message is built and then discarded.
        if(handler != null)
            handler.sendMessage(msg);
    }
}
