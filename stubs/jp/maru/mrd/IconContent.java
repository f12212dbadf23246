// Stand-in for the icon ad SDK, which no registry serves: one icon ad, as the network hands it in.
package jp.maru.mrd;

import android.graphics.Bitmap;

public class IconContent {
	private final Bitmap icon;
	private final String title;

	public IconContent(Bitmap icon, String title) {
		this.icon = icon;
		this.title = title;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
