/*
 * Forwards start and stop calls to the wrapped RemoteService, catching any RemoteException and
 * passing it to Functions.printException so callers need no try block.
 */
package com.android.dazhihui.service;

import com.android.dazhihui.util.Functions;
import android.os.RemoteException;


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
			Functions.printException(e);
		}
	}
	public void stop(){
		try {
			remote.stop();
		} catch (RemoteException e) {
			Functions.printException(e);
		}
	}
}
