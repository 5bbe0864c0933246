/*
 * Defines the Binder contract for a remote lock-screen idle service with four calls: perform an
 * action, read a string or an int by id, and fetch an array of bundles. The nested Stub runs on
 * the service side. Its onTransact checks the interface token, reads the arguments in the order
 * the caller wrote them, and calls the abstract method the implementer supplies. It then writes a
 * no-exception marker followed by any result. Constructing a Stub registers it under the
 * descriptor string.
 */
package com.htc.lockscreen.idlescreen.remote;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface
{
    public static abstract class Stub extends Binder implements IRemoteService
    {

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            boolean flag = true;
            // Codes 1 to 4 map to the four methods in declaration order and return true. Any other
            // code falls back to Binder's own handling, whose result is returned.
            switch(i){
            default:
                flag = super.onTransact(i, parcel, parcel1, j);
                break;

            // Answers a descriptor query by writing the interface name only, with no exception
            // header before it.
            case 1598968902: 
                parcel1.writeString("com.htc.lockscreen.idlescreen.remote.IRemoteService");
                break;

            case 1: 
                Bundle actionBundle = null;
                parcel.enforceInterface("com.htc.lockscreen.idlescreen.remote.IRemoteService");
                int actionId = parcel.readInt();
                // A nullable Bundle arrives as an int flag: zero means null, otherwise the Bundle
                // follows in the parcel. The read order must match the caller's write order.
                if(parcel.readInt() != 0)
                    actionBundle = Bundle.CREATOR.createFromParcel(parcel);
                performAction(actionId, actionBundle);
                parcel1.writeNoException();
                break;

            case 2: 
                parcel.enforceInterface("com.htc.lockscreen.idlescreen.remote.IRemoteService");
                String s = getString(parcel.readInt());
                // The no-exception marker must precede the result, because the caller reads it
                // first.
                parcel1.writeNoException();
                parcel1.writeString(s);
                break;

            case 3: 
                parcel.enforceInterface("com.htc.lockscreen.idlescreen.remote.IRemoteService");
                int value = getInt(parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(value);
                break;

            case 4: 
                Bundle dataBundle = null;
                parcel.enforceInterface("com.htc.lockscreen.idlescreen.remote.IRemoteService");
                int dataId = parcel.readInt();
                if(parcel.readInt() != 0)
                    dataBundle = Bundle.CREATOR.createFromParcel(parcel);
                Bundle abundle[] = getData(dataId, dataBundle);
                parcel1.writeNoException();
                parcel1.writeTypedArray(abundle, 1);
                break;
            }
            return flag;
        }

        public Stub()
        {
            // Registering under the descriptor lets queryLocalInterface with the same string
            // return this object to in-process callers.
            attachInterface(this, "com.htc.lockscreen.idlescreen.remote.IRemoteService");
        }
    }


    public abstract void performAction(int i, Bundle bundle)
        throws RemoteException;

    public abstract String getString(int i) throws RemoteException;

    public abstract int getInt(int i) throws RemoteException;

    public abstract Bundle[] getData(int i, Bundle bundle) throws RemoteException;
}
