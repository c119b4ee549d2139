/*
 * Checks that RemoteServiceProxy carries start and stop to a RemoteService and keeps its
 * RemoteExceptions inside. The first test forces the cross-process path: Stub.asInterface wraps a
 * binder whose queryLocalInterface returns null, so each call is written into a Parcel and
 * replayed into a counting stub. The other two tests cover a service that always throws and the
 * in-process case.
 */
package com.android.dazhihui.service;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceProxyTest {

    static class CountingService extends RemoteService.Stub {
        int starts;
        int stops;

        @Override
        public void start() {
            starts++;
        }

        @Override
        public void stop() {
            stops++;
        }
    }

    /** A binder from another process: queryLocalInterface finds nothing, so calls go through parcels. */
    static class OtherProcess extends Binder {
        /**
         * The stub that finally runs the calls; the test reads its counters after the proxy has
         * been used.
         */
        final CountingService service = new CountingService();

        @Override
        public android.os.IInterface queryLocalInterface(String descriptor) {
            // Returning null makes Stub.asInterface build its parcel proxy instead of handing back
            // a local object, so the marshalling code is exercised.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The stub's generated dispatch reads the transaction code from the parcel and calls
            // start or stop on itself.
            return service.onTransact(code, data, reply, flags);
        }
    }

    @Test
    public void startAndStopReachTheServiceThroughItsBinder() {
        OtherProcess binder = new OtherProcess();
        RemoteServiceProxy proxy = new RemoteServiceProxy(RemoteService.Stub.asInterface(binder));
        proxy.start();
        proxy.start();
        proxy.stop();
        // Two starts and one stop sent must arrive as exactly 2 and 1, so no call is lost or
        // repeated in transit.
        assertEquals(2, binder.service.starts);
        assertEquals(1, binder.service.stops);
    }

    @Test
    public void failingServiceIsLoggedNotThrown() {
        RemoteService dead = new RemoteService() {
            @Override
            public void start() throws RemoteException {
                throw new RemoteException("dead");
            }

            @Override
            public void stop() throws RemoteException {
                throw new RemoteException("dead");
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        };
        // There is no assertion: the test passes only if neither call lets the RemoteException
        // escape.
        new RemoteServiceProxy(dead).start();
        new RemoteServiceProxy(dead).stop();
    }

    @Test
    public void inProcessBinderIsTheServiceItself() {
        CountingService service = new CountingService();
        // A Stub answers its own descriptor in queryLocalInterface, so asInterface returns the
        // very same object with no parcel proxy.
        assertEquals(service, RemoteService.Stub.asInterface(service));
    }
}
