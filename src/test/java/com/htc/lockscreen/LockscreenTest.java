/*
 * Checks two lockscreen pieces. First, the LSLog error helper writes under one shared tag. Second,
 * the phone-call service's binder turns incoming transactions into calls on its handlers.
 * CallService records each handler call as text instead of acting on it, so the test can compare
 * the order of calls after draining the main looper.
 */
package com.htc.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import com.htc.lockscreen.idlescreen.phonecall.IdlePhoneCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {
    public static class CallService extends IdlePhoneCallService {
        final List<String> calls = new ArrayList<String>();

        public void answerCall(int callId) { calls.add("answer " + callId); }

        public void rejectCall(int callId) { calls.add("reject " + callId); }

        public void sendMessage(int callId) { calls.add("message " + callId); }

        public void silentCall(int callId) { calls.add("silent " + callId); }
    }

    @Test
    public void logLinesGoUnderTheLockscreenTag() {
        LSLog.e("T", "m");
        // The caller's tag is folded into the message as "tag: msg", while the entry itself is
        // filed under "lockscreen".
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("lockscreen").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("T: m", item.msg);
    }

    /**
     * Hand-builds a parcel in the layout the binder reads: the interface token, the action code, a
     * 1 marking a present Bundle, then the Bundle itself, sent as transaction code 1.
     * readException rethrows any exception the service wrote into the reply.
     */
    private static void transact(IBinder binder, int action, Bundle extras) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.htc.lockscreen.idlescreen.remote.IRemoteService");
        data.writeInt(action);
        data.writeInt(1);
        extras.writeToParcel(data, 0);
        data.setDataPosition(0);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
    }

    @Test
    public void binderActionsReachTheCallHandlerOnTheMainLooper() throws Exception {
        CallService service = Robolectric.setupService(CallService.class);
        IBinder binder = service.onBind(new Intent());
        Bundle call = new Bundle();
        call.putInt("call_id", 7);
        // In the expected list, action 2 maps to reject and action 1 maps to answer; action 9
        // produces no recorded call.
        transact(binder, 2, call);
        transact(binder, 1, call);
        transact(binder, 9, call);
        // Nothing is recorded during transact itself: the handler calls appear only once the main
        // looper is idled, and they appear in send order.
        assertEquals(0, service.calls.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("reject 7", "answer 7"), service.calls);
    }
}
