package com.melnotia.my_common_plugin.stepcounter.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface of the bound step service, in the form of an AIDL interface. The service runs in
 * the app's own process, so Stub.asInterface hands back the service's own binder.
 */
public interface ISportStepInterface extends IInterface {
    /** Today's steps. */
    int getCurrentTimeSportStep() throws RemoteException;

    /** Refreshes the notification with today's steps. */
    void updateNotify() throws RemoteException;

    /** Takes today's count from the server. */
    void updateTodayStepFormServer(int step) throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {
        private static final String DESCRIPTOR = "com.melnotia.my_common_plugin.stepcounter.lib.ISportStepInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISportStepInterface asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISportStepInterface ? (ISportStepInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
