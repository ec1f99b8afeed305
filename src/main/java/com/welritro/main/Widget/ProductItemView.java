/*
 * Shows one entry of a product list: either a product card through setProduct, or a preview card
 * with a live countdown through setPreview. Each call clears and re-inflates the children, and a
 * click opens the matching detail screen. The countdown runs on a TimeOutThread that polls server
 * time every 500 ms and posts to this view's Handler. The Handler updates the text on RESET_TIME
 * and calls the OnTimeOutListener on REFRESH. Because the thread reference is static, a single
 * countdown is shared by all instances; starting a new one stops the old, and detaching the owner
 * stores its target so reattaching can resume it.
 */
package com.welritro.main.Widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.Activity.PreviewInfoActivity;
import com.welritro.main.Activity.ProductInfoActivity;
import com.welritro.main.DataType.Preview;
import com.welritro.main.DataType.Product;
import com.welritro.main.Listener.OnTimeOutListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverRequest;
import com.welritro.main.Util.WeilverStatistics;

import java.text.ParseException;

public class ProductItemView extends LinearLayout {
    /**
     * Message codes for timeHandler. RESET_TIME carries the countdown text in obj; REFRESH signals
     * that the target time was reached.
     */
    private final static int RESET_TIME = 1;
    private final static int REFRESH = 2;

    OnTimeOutListener onTimeOutListener;

    private TextView routing;
    private TextView des;
    private TextView date;
    private TextView avgPrice;
    private TextView totalPrice;
    ProgressAsyncImageView image;

    Product product;

    TextView timeOutTextView;
    /**
     * Static, so shared by every instance. The view that started it last owns it, and the messages
     * it posts go to that owner's handler.
     */
    static TimeOutThread timeOutThread;

    /**
     * Target time, in milliseconds, of a countdown stopped by detaching; 0 means there is nothing
     * to resume.
     */
    private long pausedTime = 0;

    public ProductItemView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    public void setProduct(Product product) {
        removeAllViews();
        // Clearing pausedTime stops a reused view from resuming a countdown left over from its
        // previous content.
        pausedTime = 0;
        if (product != null) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_product_list_item, this);
            this.setVisibility(VISIBLE);
            des = (TextView) findViewById(R.id.ProductListItemViewDes);
            routing = (TextView) findViewById(R.id.ProductListItemViewMrouting);
            date = (TextView) findViewById(R.id.ProductListItemViewDTime);
            avgPrice = (TextView) findViewById(R.id.ProductListItemViewAvgPrice);
            totalPrice = (TextView) findViewById(R.id.ProductListItemViewPrice);
            image = (ProgressAsyncImageView) findViewById(R.id.ProductListItemViewImage);
            image.setShowShadow(false);

            // The listener reads the product field at click time, so it opens whichever product
            // was set last. Request code 7 is sent through the host, which must be an Activity for
            // the cast to succeed.
            setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ProductInfoActivity.class);
                    intent.putExtra("wleid", ProductItemView.this.product.pid);
                    WeilverStatistics.onEvent(getContext(), "vieweilver", ProductItemView.this.product.weilver.mroutingCn + ProductItemView.this.product.pid);
                    ((Activity) getContext()).startActivityForResult(intent, 7);
                }
            });

            this.product = product;
            des.setText(product.mr_name);
            routing.setText(product.weilver.mroutingCn + product.weilver.travelDays + "日游");
            try {
                date.setText(Constance.SDF_yy_mm_dd.format(Constance.sdf.parse(product.weilver.dTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            avgPrice.setText("￥" + product.weilver.avgPrice + "含税");
            // ORing the flag keeps the existing paint flags and changes nothing when the product
            // is set again.
            avgPrice.getPaint().setFlags(avgPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            totalPrice.setText(product.weilver.latestPrice);
            image.setImage(product.mainimage);
        } else {
            this.setVisibility(GONE);
        }
    }

    public void setPreview(final Preview preview) {
        removeAllViews();
        pausedTime = 0;
        if (preview != null) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_product_list_item_preview, this);
            this.setVisibility(VISIBLE);
            TextView title = (TextView) findViewById(R.id.ProductListItemPreviewTitle);
            TextView time = (TextView) findViewById(R.id.ProductListItemPreviewTime);
            ProgressAsyncImageView image = (ProgressAsyncImageView) findViewById(R.id.ProductListItemPreviewImage);
            TextView des = (TextView) findViewById(R.id.ProductListItemPreviewDes);

            title.setText(preview.title);
            image.setImage(preview.imageUrl);
            des.setText(preview.des);

            this.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    WeilverStatistics.onEvent(getContext(), "viewyg", preview.startTime);
                    Intent intent = new Intent(getContext(), PreviewInfoActivity.class);
                    intent.putExtra("IMAGE", preview.imageUrl);
                    intent.putExtra("CONTENT", preview.des);
                    ((Activity) getContext()).startActivityForResult(intent, 7);
                }
            });

            // Runs after inflation because it writes into the preview layout's time view.
            setTime(time, preview.startTime);
        }
    }

    /**
     * Points the shared countdown text at the given view and shows zero. If the start time is
     * still ahead of server time, a new countdown starts; otherwise any running countdown is
     * flagged to stop. A parse failure leaves the zero text and any running thread as they were.
     */
    private void setTime(TextView textView, String timeStr) {
        timeOutTextView = textView;
        if (textView != null) {
            textView.setText("00:00:00");

            try {
                long desTime = Constance.sdf.parse(timeStr).getTime();
                long curTime = WeilverRequest.getServerCurrentTime();
                if (curTime < desTime) {
                    startTimeOutThread(desTime);
                } else {
                    if (timeOutThread != null)
                        timeOutThread.interrupt = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flagging the old thread, without interrupting it, lets it finish its current sleep of up to
     * 500 ms. It then posts the zero reset to its own owner's handler.
     */
    private void startTimeOutThread(long time) {
        if (timeOutThread != null)
            timeOutThread.interrupt = true;

        timeOutThread = new TimeOutThread();
        timeOutThread.time = time;
        timeOutThread.start();
    }

    /**
     * Breaks the remaining milliseconds into hours, minutes and seconds, each padded to two
     * digits. For example, with 3,725,000 ms left: hour is 1, min is (3,725,000 − 3,600,000) /
     * 60,000 = 2, and sec is 3,725 − 3,600 − 120 = 5, giving "01:02:05". Hours are not capped at
     * 24.
     */
    private String getShowTime(long curTime, long desTime) {
        if (desTime <= curTime)
            return "00:00:00";

        long hour = (desTime - curTime) / 1000 / 3600;
        long min = (desTime - curTime - (hour * 3600 * 1000)) / 1000 / 60;
        long sec = (desTime - curTime) / 1000 - hour * 3600 - min * 60;

        String text = (hour > 9 ? "" : "0") + hour + ":" +
                (min > 9 ? "" : "0") + min + ":" +
                (sec > 9 ? "" : "0") + sec;

        return text;
    }

    public void setTitleColor(int color) {
        if (routing != null)
            routing.setTextColor(color);
    }

    public void setOnTimeOutListner(OnTimeOutListener listner) {
        this.onTimeOutListener = listner;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only when no other view's countdown is running, since starting one here would
        // stop that one.
        if (pausedTime > 0 && timeOutThread == null)
            startTimeOutThread(pausedTime);
        pausedTime = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the owning view stops the countdown; detaching any other view leaves it running.
        // Setting the flag and calling Thread.interrupt ends the loop whether the thread is
        // polling or asleep. An interrupted sleep returns without posting the reset.
        if (timeOutThread != null && timeOutThread.owner == this) {
            pausedTime = timeOutThread.time;
            timeOutThread.interrupt = true;
            timeOutThread.interrupt();
            timeOutThread = null;
        }
    }

    public void setText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        this.addView(textView);
        // Fixed size in pixels, replacing the full-size params set in the constructor.
        setLayoutParams(new LayoutParams(150, 30));
    }

    /**
     * Created while the view is constructed, so it binds to that thread's Looper, which is the UI
     * thread for views. This is why the worker thread can change text only by sending messages
     * here.
     */
    Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case RESET_TIME:
                        try {
                            String text = (String) msg.obj;
                            if (timeOutTextView != null)
                                timeOutTextView.setText(text);
                        } catch (Exception e) {
                        }
                        break;

                    case REFRESH:
                        if (onTimeOutListener != null)
                            onTimeOutListener.onTimeOut();
                        break;
                }
            }
        }
    };

    class TimeOutThread extends Thread {
        public long time;
        public volatile boolean interrupt = false;
        /**
         * Captured at construction so onDetachedFromWindow can tell whether this view started the
         * running countdown.
         */
        final ProductItemView owner = ProductItemView.this;

        public void run() {
            // Each pass reads server time. It either posts REFRESH and ends once the target is
            // reached, or posts the remaining time and sleeps 500 ms.
            while (!interrupt) {
                long curTime = WeilverRequest.getServerCurrentTime();
                Message msg = new Message();
                // Reaching the target posts REFRESH and returns, skipping the reset at the end of
                // run.
                if (curTime >= time) {
                    msg.what = REFRESH;
                    if (timeHandler != null)
                        timeHandler.sendMessage(msg);
                    return;
                }

                msg.what = RESET_TIME;
                String newText = getShowTime(curTime, time);
                msg.obj = newText;
                if (timeHandler != null)
                    timeHandler.sendMessage(msg);

                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }

            // Stopped by another countdown: reset the display
            Message msg = new Message();
            msg.what = RESET_TIME;
            msg.obj = "00:00:00";
            if (timeHandler != null)
                timeHandler.sendMessage(msg);
        }
    }
}
