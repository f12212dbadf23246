// Stand-in for the icon ad SDK, which no registry serves: what an IconLoader calls back.
package jp.maru.mrd;

public interface IconHandler<T> {
	void iconLoaderDidReceiveContent(IconLoader<T> iconLoader, T touchId, IconContent iconContent);

	void iconLoaderDidFailToLoad(IconLoader<T> iconLoader, T touchId);

	void iconLoaderClearContent(IconLoader<T> iconLoader, T touchId);
}
