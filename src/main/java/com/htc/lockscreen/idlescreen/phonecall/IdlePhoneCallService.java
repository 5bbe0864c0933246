/*
 * Base class for a bound service that accepts phone-call actions from remote clients and hands
 * them to subclass callbacks. A remote performAction call reads the call id from its bundle, and
 * performPhoneAction wraps the action and id in a Message. The handler then switches on codes 1 to
 * 4 and calls answerCall, rejectCall, silentCall or sendMessage.
 */
package com.htc.lockscreen.idlescreen.phonecall;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.htc.lockscreen.idlescreen.remote.RemoteServiceWrapper;

@Deprecated
public abstract class IdlePhoneCallService extends Service {
    private final IBinder mPublicBinder;

    private Handler mUIHandler;

    /**
     * If the bundle has no call_id, getInt returns 0 and that id is still forwarded.
     */
    class IdlePhoneCallServiceWrapper extends RemoteServiceWrapper{
        @Override
        public void performAction(int action, Bundle bundle) throws RemoteException {
            int callId = bundle.getInt("call_id");
            performPhoneAction(action, callId);
        }
    }

    public IdlePhoneCallService() {
        mPublicBinder = new IdlePhoneCallServiceWrapper();

        // The no-argument Handler binds to the Looper of the thread that constructs the service,
        // so binder-thread calls run there instead.
        mUIHandler = new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int msgType = message.what;
                int callId = message.arg1;
                switch (msgType) {
                    case 1:
                        answerCall(callId);
                        break;
                    case 2:
                        rejectCall(callId);
                        break;
                    case 3:
                        silentCall(callId);
                        break;
                    case 4:
                        IdlePhoneCallService.this.sendMessage(callId);
                        break;
                    // Unknown action codes are dropped without any callback.
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mPublicBinder;
    }

    public abstract void answerCall(int callId);

    public abstract void rejectCall(int callId);

    public abstract void sendMessage(int callId);

    public abstract void silentCall(int callId);

    /**
     * The action goes in what and the id in arg1, so action 2 with id 7 ends in rejectCall(7).
     */
    public void performPhoneAction(int action, int callId){
        Message message = Message.obtain();
        message.what = action;
        message.arg1 = callId;
        mUIHandler.sendMessage(message);
    }
}
