package com.pelnotra;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.android.dazhihui.service.IMusicService;
import com.android.dazhihui.util.Functions;

/**
 * Client side of MusicService: binds it and forwards play, pause and stop through the bound
 * IMusicService. Every call is a no-op (or false/null) while the service is not connected.
 */
public class FmPlayer {
    /** Set by the connection's owner (FMAudioManager) once the service is connected. */
    public static IMusicService service;

    /** The result of bind, handed back to unbind. */
    public static final class ServiceBinding {
        private final ContextWrapper context;
        private final ServiceConnection connection;

        private ServiceBinding(ContextWrapper context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /**
     * Starts MusicService (so it outlives the binding while it plays) and binds it. Returns null
     * when the bind fails.
     */
    public static ServiceBinding bind(Context context, ServiceConnection callback) {
        ContextWrapper wrapper = new ContextWrapper(context);
        wrapper.startService(new Intent(wrapper, MusicService.class));
        if (wrapper.bindService(new Intent(wrapper, MusicService.class), callback, Context.BIND_AUTO_CREATE)) {
            return new ServiceBinding(wrapper, callback);
        }
        return null;
    }

    public static void unbind(ServiceBinding binding) {
        if (binding == null) {
            return;
        }
        binding.context.unbindService(binding.connection);
        // The connection's onServiceDisconnected is not called for an unbind we asked for.
        service = null;
    }

    /** Opens a new stream; the service starts playing once it is prepared. */
    public static void play(String path, String title) {
        if (service == null) {
            return;
        }
        try {
            service.openFile(path, title);
        } catch (RemoteException e) {
            Functions.printException(e);
        }
    }

    /** Resumes the current stream (or reopens the last one saved by the service). */
    public static void play() {
        if (service == null) {
            return;
        }
        try {
            service.play();
        } catch (RemoteException e) {
            Functions.printException(e);
        }
    }

    public static void pause() {
        if (service == null) {
            return;
        }
        try {
            service.pause();
        } catch (RemoteException e) {
            Functions.printException(e);
        }
    }

    public static void stop() {
        if (service == null) {
            return;
        }
        try {
            service.stop();
        } catch (RemoteException e) {
            Functions.printException(e);
        }
    }

    public static boolean isPlaying() {
        if (service == null) {
            return false;
        }
        try {
            return service.isPlaying();
        } catch (RemoteException e) {
            Functions.printException(e);
            return false;
        }
    }

    /** The path of the stream the service holds, null when none. */
    public static String getPlayingName() {
        if (service == null) {
            return null;
        }
        try {
            return service.getPath();
        } catch (RemoteException e) {
            Functions.printException(e);
            return null;
        }
    }
}
