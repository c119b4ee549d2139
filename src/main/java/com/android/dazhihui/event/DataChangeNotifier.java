package com.android.dazhihui.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered pages about changed data: red points (a red point's id and the kind of
 * change). Pages register while their views exist.
 */
public class DataChangeNotifier {
	public interface DataChangeListener {
		void onRedPointUpdate(String redPointId, int redPointType);
	}

	private static final List<DataChangeListener> listeners = new CopyOnWriteArrayList<>();

	public static void register(DataChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void unregister(DataChangeListener listener) {
		listeners.remove(listener);
	}

	public static void notifyRedPointUpdate(String redPointId, int redPointType) {
		for (DataChangeListener listener : listeners) {
			listener.onRedPointUpdate(redPointId, redPointType);
		}
	}
}
