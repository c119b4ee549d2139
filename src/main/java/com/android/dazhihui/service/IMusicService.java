/*
 * Defines the player service's calls and carries them over Binder between processes. A client gets
 * an IMusicService from Stub.asInterface. Across processes, each Proxy method writes the interface
 * token and its arguments into a parcel, transacts under that method's code, then reads the status
 * and any result. On the service side, Stub.onTransact checks the code range and the token, reads
 * the arguments in the same order, calls the matching abstract method, and writes the status
 * before the result. Both sides must agree on argument order, types and code numbers.
 */
package com.android.dazhihui.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The remote interface of the FM player service (com.pelnotra.MusicService), written out as the
 * Binder code an AIDL compiler would make: Stub is the service side, Stub.asInterface gives the
 * client side (the service object itself in the same process, a Proxy across processes).
 */
public interface IMusicService extends IInterface {

    void openFile(String path, String title) throws RemoteException;

    void setPlaylist(List<String> musicList, int index) throws RemoteException;

    void stop() throws RemoteException;

    void setFullMode(boolean full) throws RemoteException;

    void next() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    long getDuration() throws RemoteException;

    long getPosition() throws RemoteException;

    String getPath() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    abstract class Stub extends Binder implements IMusicService {
        private static final String DESCRIPTOR = "com.android.dazhihui.service.IMusicService";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION: openFile is FIRST_CALL_TRANSACTION
         * and getAudioSessionId is FIRST_CALL_TRANSACTION + 11. The range check and the default
         * branch in onTransact rely on this, so a new method needs the next number and a moved
         * upper bound.
         */
        static final int TRANSACTION_openFile = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setPlaylist = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setFullMode = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getPosition = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getPath = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getAudioSessionId = IBinder.FIRST_CALL_TRANSACTION + 11;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so callers in the same process use the object directly with no parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a Proxy for it. */
        public static IMusicService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMusicService) {
                return (IMusicService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before any token check, since enforceInterface is
            // only applied to this interface's own codes.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this range fall to Binder's own handling, so the switch only ever sees
            // this interface's codes; for example, FIRST_CALL_TRANSACTION + 12 goes to super.
            if (code < TRANSACTION_openFile || code > TRANSACTION_getAudioSessionId) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws when the caller's token differs from DESCRIPTOR, so a parcel
            // meant for another interface is never read as arguments.
            data.enforceInterface(DESCRIPTOR);
            // code is one of the TRANSACTION_ values here; the last one is getAudioSessionId
            switch (code) {
                case TRANSACTION_openFile: {
                    // Arguments are read in the order the Proxy wrote them, path then title;
                    // swapping the reads would silently exchange the two strings.
                    String path = data.readString();
                    String title = data.readString();
                    openFile(path, title);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPlaylist: {
                    // createStringArrayList pairs with the Proxy's writeStringList, so a null list
                    // sent by the client arrives here as null.
                    List<String> list = data.createStringArrayList();
                    int index = data.readInt();
                    setPlaylist(list, index);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop:
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFullMode:
                    // Booleans travel as an int: the Proxy writes 1 or 0, and any nonzero value
                    // counts as true.
                    setFullMode(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_next:
                    next();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause:
                    pause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_play:
                    play();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isPlaying: {
                    boolean playing = isPlaying();
                    // The status must come before the value, because Proxy.call runs readException
                    // before the caller reads; writing the value first would make the client take
                    // it as the status.
                    reply.writeNoException();
                    reply.writeInt(playing ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDuration: {
                    long duration = getDuration();
                    reply.writeNoException();
                    reply.writeLong(duration);
                    return true;
                }
                case TRANSACTION_getPosition: {
                    long position = getPosition();
                    reply.writeNoException();
                    reply.writeLong(position);
                    return true;
                }
                case TRANSACTION_getPath: {
                    String path = getPath();
                    reply.writeNoException();
                    reply.writeString(path);
                    return true;
                }
                // Any code inside the range without its own case lands here, so a new transaction
                // needs a case added above this branch.
                default: { // TRANSACTION_getAudioSessionId
                    int sessionId = getAudioSessionId();
                    reply.writeNoException();
                    reply.writeInt(sessionId);
                    return true;
                }
            }
        }

        /**
         * Client side for a binder in another process: each method builds its data parcel with
         * start(), sends it through call(), and recycles the reply once any result has been read.
         */
        private static class Proxy implements IMusicService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call; the reply parcel is handed back positioned after the status. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // call owns data and always recycles it in finally. The reply is recycled here
                // only when transact or readException throws; otherwise the caller must recycle it
                // after reading.
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception the service side reported in place of
                    // writeNoException, and otherwise moves past the status so the result is read
                    // next.
                    reply.readException();
                } catch (RemoteException e) {
                    reply.recycle();
                    throw e;
                } catch (RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                // The token written first is what enforceInterface checks on the service side.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void openFile(String path, String title) throws RemoteException {
                Parcel data = start();
                data.writeString(path);
                data.writeString(title);
                // Void calls still wait for a reply so that a service-side exception surfaces
                // here; the reply is recycled right after call has checked its status.
                call(TRANSACTION_openFile, data).recycle();
            }

            @Override
            public void setPlaylist(List<String> musicList, int index) throws RemoteException {
                Parcel data = start();
                data.writeStringList(musicList);
                data.writeInt(index);
                call(TRANSACTION_setPlaylist, data).recycle();
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, start()).recycle();
            }

            @Override
            public void setFullMode(boolean full) throws RemoteException {
                Parcel data = start();
                data.writeInt(full ? 1 : 0);
                call(TRANSACTION_setFullMode, data).recycle();
            }

            @Override
            public void next() throws RemoteException {
                call(TRANSACTION_next, start()).recycle();
            }

            @Override
            public void pause() throws RemoteException {
                call(TRANSACTION_pause, start()).recycle();
            }

            @Override
            public void play() throws RemoteException {
                call(TRANSACTION_play, start()).recycle();
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel reply = call(TRANSACTION_isPlaying, start());
                try {
                    // Reads the int that Stub wrote after the status; finally recycles the reply
                    // even if the read throws.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long getDuration() throws RemoteException {
                Parcel reply = call(TRANSACTION_getDuration, start());
                try {
                    // readLong must pair with writeLong in onTransact, because a type mismatch
                    // would misread the reply.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long getPosition() throws RemoteException {
                Parcel reply = call(TRANSACTION_getPosition, start());
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getPath() throws RemoteException {
                Parcel reply = call(TRANSACTION_getPath, start());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getAudioSessionId() throws RemoteException {
                Parcel reply = call(TRANSACTION_getAudioSessionId, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
