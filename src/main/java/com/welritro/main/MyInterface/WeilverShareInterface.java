/*
 * Share contract with setters for an image and for text content, and a method that opens sharing.
 */
package com.welritro.main.MyInterface;

import android.graphics.Bitmap;

public interface WeilverShareInterface {
	public void setShareImage(Bitmap bitmap);

	public void setShareContent(String content);

	public void openShare();
}
