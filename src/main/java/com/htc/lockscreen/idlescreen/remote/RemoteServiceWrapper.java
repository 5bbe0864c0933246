package com.htc.lockscreen.idlescreen.remote;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Base for remote services: every call is answered with nothing until a subclass overrides it.
 */
public class RemoteServiceWrapper extends IRemoteService.Stub {
    public RemoteServiceWrapper() {
    }

    public void performAction(int action, Bundle bundle) throws RemoteException {
    }

    public String getString(int id) throws RemoteException {
        return null;
    }

    public int getInt(int id) throws RemoteException {
        return 0;
    }

    public Bundle[] getData(int id, Bundle bundle) throws RemoteException {
        return null;
    }
}
