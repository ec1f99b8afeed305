/*
 * One request for one view and URL, carried from a worker thread back to the thread that made it.
 * The worker calls the on methods, which post Bundle messages to a Handler, and handleMessage
 * delivers them only while the view still shows this task's URL.
 */
package loki.soft.android.widget.AsyncImageView;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ImageLoadTask {
	public static int MAX_RETRYTIMES = 5;
	private Handler handler;
	public int retryTimes;
	public String imageUrl;
	public Drawable drawable;
	public AsyncImageView imageView;
	
	public ImageLoadTask(AsyncImageView imageView, String imageUrl) {
		this.imageView = imageView;
		this.imageUrl = imageUrl;
		retryTimes = 0;
		// Handler() binds to the looper of the constructing thread; tasks are made in loadImage,
		// so the callbacks run on the thread that called setImage, normally the main thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg!=null){
					Bundle data = msg.getData();
					if(data !=null){
						if(data.getBoolean("complete")){
							loadComplete();
						}else if(data.getBoolean("failed")){
							loadFailed();
						}else{
							// A bundle with neither "complete" nor "failed" is an update; a
							// missing "update" key reads as 0.
							int size = data.getInt("update");
							loadUpdate(size);
						}
					}
				}
				
			}
		};
	}
	
	private void loadFailed() {
		if (imageView != null)
			imageView.loadImageFail();
	}

	protected void onLoadImageComplete(){
		Bundle data = new Bundle();
		data.putBoolean("complete", true);
		Message msg = new Message();
		msg.setData(data);
		handler.sendMessage(msg);
	}
	protected void onLoadImageUpdate(int size){
		if(size>100||size<0)return;
		Bundle data = new Bundle();
		data.putInt("update", size);
		Message msg = new Message();
		msg.setData(data);
		handler.sendMessage(msg);
	}
	protected void loadComplete(){
		if(!(imageView == null || imageUrl == null ) && imageUrl.equals(imageView.imageUrl))
			imageView.loadComplete(drawable);
	}
	protected void loadUpdate(int size){
		if(imageView == null || imageUrl == null ) return;
		if(imageUrl.equals(imageView.imageUrl))
			imageView.loadUpdate(size);
	}
	public void onloadFailed(){
		Bundle data = new Bundle();
		data.putBoolean("failed", true);
		Message msg = new Message();
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
}
