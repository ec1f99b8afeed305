/*
 * Base for the image loaders: requests wait as ImageLoadTask objects in a shared list that worker
 * threads drain, subclasses decide how loadImage fills that list, and the methods here handle
 * retries and cancelling one view's request.
 */
package loki.soft.android.widget.AsyncImageView;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.LinkedList;

public abstract class AsyncImageLoader {

	public interface OnImageLoadListener {
		public void onFinish(Drawable drawable);
		public void onFaild();
		public void onUpdate(int size);
		public void onCancel();
	}
	protected LinkedList<ImageLoadTask> taskQueue = new LinkedList<ImageLoadTask>();
	public boolean sleeping;
	private Handler handler;

	@SuppressLint("HandlerLeak")
	public AsyncImageLoader() {
	}
	
	public void loadNext(){
		if (!taskQueue.isEmpty()) {
		}
	}
	/**
	 * retryTimes is raised before the test, so with MAX_RETRYTIMES at 5 a task is queued again
	 * after failures one to four, and the view is told on the fifth (5 == 5); a cancelled task
	 * already at 6 goes to 7 and is dropped without notice.
	 */
	protected void loadFailed(ImageLoadTask runningTask) {
		if (runningTask != null
				&& ++runningTask.retryTimes < ImageLoadTask.MAX_RETRYTIMES)
			synchronized (taskQueue) {
				taskQueue.addLast(runningTask);
			}
		else if (runningTask != null
				&& runningTask.retryTimes == ImageLoadTask.MAX_RETRYTIMES)
			if (runningTask.imageView != null) {
				runningTask.imageView.loadImageFail();
			}
	}
	
	public void cancel(AsyncImageView imageView, String imageUrl){
		if(imageUrl==null || imageView==null)return;
		// Worker threads remove from this same list while the pass runs (as in the pools' own
		// passes); an exception ends the pass, and the remaining tasks stay unmarked.
		try {
		for(int i=0;i<taskQueue.size();i++){
			ImageLoadTask temp = taskQueue.get(i);
			if(imageView.equals(temp.imageView) && imageUrl.equals(temp.imageUrl)){
				temp.imageUrl = null;
				temp.retryTimes = ImageLoadTask.MAX_RETRYTIMES + 1;
			}
		}
		} catch (Exception e) {
		}
	}
	
	public abstract Drawable loadImage(AsyncImageView imageView, String imageUrl);

	public abstract void cancel();
}
