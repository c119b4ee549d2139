package com.android.dazhihui.service;

import android.os.RemoteException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class RemoteServiceProxy {
	private RemoteService remote;
	public RemoteServiceProxy(RemoteService remote) {
		super();
		this.remote = remote;
	}
	public void start(){
		try {
			remote.start();
		} catch (RemoteException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	public void stop(){
		try {
			remote.stop();
		} catch (RemoteException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
