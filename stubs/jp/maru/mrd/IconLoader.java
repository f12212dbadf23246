// Stand-in for the icon ad SDK, which no registry serves: it loads nothing and keeps what it was
// told (its handlers by key, whether it is loading, the last key touched).
package jp.maru.mrd;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class IconLoader<T> {
	public final String mediaCode;
	public final Map<T, IconHandler<T>> handlers = new HashMap<T, IconHandler<T>>();
	public boolean loading;
	public T touched;

	public IconLoader(String mediaCode, Context context) {
		this.mediaCode = mediaCode;
	}

	public void putIconHandler(T touchId, IconHandler<T> handler) {
		handlers.put(touchId, handler);
	}

	public void startLoading() {
		loading = true;
	}

	public void stopLoading() {
		loading = false;
	}

	public void processTouch(T touchId) {
		touched = touchId;
	}
}
