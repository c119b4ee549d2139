package com.pelnotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.RemoteException;

import com.android.dazhihui.service.IMusicService;
import com.android.dazhihui.util.Functions;

/**
 * Client side of MusicService: binds it and forwards play, pause and stop through the bound
 * IMusicService. Every call is a no-op (or false/null) while the service is not connected. The
 * service's status broadcasts set FMAudioManager's play state.
 */
public class FmPlayer {
    /** Set by the connection's owner (FMAudioManager) once the service is connected. */
    public static IMusicService service;
    /** The application the status receiver is registered with; it stays registered after unbind. */
    private static Context statusContext;

    /**
     * MusicService's "com.android.dazhihui.MUSIC" status (0 error, 1 completed, 2 paused, 3
     * playing, 4 stopped) as FMAudioManager's play state. A live room's LOADING is not the
     * stream's: startLive stops the stream after setting it, and stopLive resets only it.
     */
    private static final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FMAudioManager manager = FMAudioManager.getInstance();
            int status = intent.getIntExtra("status", -1);
            if (status == 3) {
                manager.resume();
            } else if (status == 2) {
                manager.pauseIfPlaying();
            } else if ((status == 0 || status == 1 || status == 4) && manager.getPlayState() != FMAudioManager.STATE_LOADING) {
                manager.setIdle();
            }
        }
    };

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
        Context app = context.getApplicationContext();
        if (statusContext != app) {
            IntentFilter filter = new IntentFilter("com.android.dazhihui.MUSIC");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(statusReceiver, filter);
            }
            statusContext = app;
        }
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
