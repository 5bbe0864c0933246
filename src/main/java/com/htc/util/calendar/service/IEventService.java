/*
 * Defines a Binder interface for fetching calendar event instances, either for one day or for a
 * begin-to-end time range, from a service that may run in another process. A caller turns an
 * IBinder into an IEventService with Stub.asInterface. When the binder is in another process the
 * caller gets a Proxy, which packs the arguments into a Parcel, sends a numbered transaction and
 * unpacks the returned list. On the serving side, Stub.onTransact reads the same arguments back
 * and calls the abstract methods that a subclass implements. Transaction codes and argument order
 * must match between Proxy and onTransact.
 */
package com.htc.util.calendar.service;

public interface IEventService extends android.os.IInterface {

    public abstract static class Stub extends android.os.Binder implements com.htc.util.calendar.service.IEventService {

        private static class Proxy implements com.htc.util.calendar.service.IEventService {

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends transaction 1 with flags 0, so the call blocks until the reply arrives. The
             * arguments are written as int, int, long, int, which is the order onTransact case 1
             * reads them.
             */
            public java.util.List<com.htc.util.calendar.EventInstance> getEventsByDay(int year, int month, long time, int calendarFilterHashCode) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                java.util.List<com.htc.util.calendar.EventInstance> _result = null;

                try {
                    data.writeInterfaceToken("com.htc.util.calendar.service.IEventService");
                    data.writeInt(year);
                    data.writeInt(month);
                    data.writeLong(time);
                    data.writeInt(calendarFilterHashCode);

                    mRemote.transact(1, data, reply, 0);

                    // Rethrows any exception the service recorded in the reply, before the list is
                    // read.
                    reply.readException();
                    // Builds a new list of EventInstance objects with their CREATOR, from what
                    // onTransact wrote with writeTypedList.
                    _result = reply.createTypedArrayList(com.htc.util.calendar.EventInstance.CREATOR);

                } finally {
                    // Both parcels come from a pool and are returned in finally, so they go back
                    // to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            /**
             * Follows the same pattern as getEventsByDay, but uses transaction 2 and sends two
             * longs.
             */
            public java.util.List<com.htc.util.calendar.EventInstance> getEventsByTime(long begin, long end) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                java.util.List<com.htc.util.calendar.EventInstance> _result = null;

                try {
                    data.writeInterfaceToken("com.htc.util.calendar.service.IEventService");
                    data.writeLong(begin);
                    data.writeLong(end);

                    mRemote.transact(2, data, reply, 0);

                    reply.readException();
                    _result = reply.createTypedArrayList(com.htc.util.calendar.EventInstance.CREATOR);

                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
        }


        /**
         * Returns null for a null binder. If queryLocalInterface yields an IEventService, that
         * object is used directly with no marshalling; otherwise calls go through a new Proxy.
         */
        public static com.htc.util.calendar.service.IEventService asInterface(android.os.IBinder binder) {
            com.htc.util.calendar.service.IEventService in = null;
            if (binder != null) {
                android.os.IInterface miniCal = binder.queryLocalInterface("com.htc.util.calendar.service.IEventService");
                if (miniCal != null && (miniCal instanceof com.htc.util.calendar.service.IEventService))
                    in = (com.htc.util.calendar.service.IEventService) miniCal;
                else {
                    Proxy proxy = new Stub.Proxy(binder);
                    in = proxy;
                }
            }

            return in;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            boolean bool = true;

            java.util.List _result;
label0:
            {
                switch (code) {
                    case 1:
                        data.enforceInterface("com.htc.util.calendar.service.IEventService");
                        // Java evaluates arguments left to right, so the reads happen in exactly
                        // the order the Proxy wrote them.
                        _result = getEventsByDay(data.readInt(), data.readInt(), data.readLong(), data.readInt());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        break label0;

                    case 2:
                        data.enforceInterface("com.htc.util.calendar.service.IEventService");
                        _result = getEventsByTime(data.readLong(), data.readLong());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        break label0;

                    // Answers this code by writing the descriptor string and reporting the
                    // transaction as handled.
                    case 1598968902:
                        reply.writeString("com.htc.util.calendar.service.IEventService");
                        break label0;

                }
                // Only codes not matched above reach the default Binder handling; matched cases
                // break out of label0 and return true.
                bool = super.onTransact(code, data, reply, flags);
            }
            return bool;
        }
    }


    public abstract java.util.List<com.htc.util.calendar.EventInstance> getEventsByDay(int year, int month, long time, int calendarFilterHashCode) throws android.os.RemoteException;

    public abstract java.util.List<com.htc.util.calendar.EventInstance> getEventsByTime(long begin, long end) throws android.os.RemoteException;
}
