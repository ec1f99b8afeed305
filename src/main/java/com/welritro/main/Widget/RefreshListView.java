/*
 * A ListView that adds a pull-down refresh header and a load-more footer button. Touch events
 * drive a state machine (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING) that resizes the
 * header through its padding and updates its tip text, arrow and progress bar. Releasing past the
 * threshold calls the OnUpdateListListener's onRefresh, and the caller ends the refresh with
 * onRefreshComplete, which animates the header closed. The collapse runs on a ReturnThread that
 * sends padding values to a Handler on the UI thread. The footer button posts a delayed onLoadMore
 * through the Handler given to setAdapter, so setAdapter must be called before the button is used.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.welritro.main.Adapter.CityWeilverAdapter;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拥有下拉刷新功能以及尾部更多内容的加载的ListView
 *
 */
public class RefreshListView extends ListView implements
        AbsListView.OnScrollListener {
    /**
     * Pick how header padding follows the finger while pulling: TYPE_BUTTOM keeps a fixed top
     * inset of -headTop and grows the bottom padding, while the other type grows the top padding.
     */
    public final static int TYPE_BUTTOM=0;//默认的样式a
    public final static int TYPE_SIMPLE=1;//默认的样式b
    /**
     * NOHEAD has the same value as TYPE_SIMPLE, so passing it to setType takes the TYPE_SIMPLE
     * branch.
     */
    public final static int NOHEAD=1;//没有头部的类型
    /**
     * While state is REFRESHING or LOADING, move and up events leave the header alone;
     * onRefreshComplete returns the state to DONE.
     */
    private static final int PULL_To_REFRESH = 1;
    private static final int RELEASE_To_REFRESH = 0;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    private static final int LOADING = 4;
    /**
     * Tip texts that changeHeaderViewByState shows for the release-ready, pulling and refreshing
     * states.
     */
    private static final String CanRefresh="可以松开啦";
    private static final String BeforeRefresh="下拉就可以刷新";
    private static final String OnRefresh="奋力加载中...";

    // top
    public String textTitle = "为您推荐精彩线路";
    public int imageId = R.drawable.detail_top;
    // 实际的padding的距离与界面上偏移距离的比例
    private static final int RATIO = 2;

    private LayoutInflater inflater;

    /**
     * Starts hidden behind a negative top padding equal to its own measured height.
     */
    private LinearLayout headView;// 顶部刷新布局

    private TextView tipsTextview;//刷新文字
    private TextView lastUpdatedTextView;//更新时间
    /**
     * arrowImageView and progressBar are assigned only in setSimpleHead; with the default header
     * they stay null, so changeHeaderViewByState checks them before use.
     */
    private ImageView arrowImageView;//箭头
    private ProgressBar progressBar;//进度条

    /**
     * animation turns the arrow from 0 to -180 degrees in 250 ms on entering RELEASE_To_REFRESH,
     * and reverseAnimation turns it back in 200 ms; fillAfter keeps the end angle.
     */
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;

    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean isRecored;
    /**
     * Measured height of the default header; the touch and padding logic reads _headHeight
     * instead.
     */
    private int headContentHeight;// 头部的高度
    private int startY;// 开始点y坐标
    /**
     * Updated by onScroll; ACTION_DOWN records startY only when this is 0.
     */
    private int firstItemIndex;
    private int state;// 当前的状态 RELEASE_To_REFRESH，PULL_To_REFRESH ...
    /**
     * Set on entering RELEASE_To_REFRESH so that a later drop back to PULL_To_REFRESH plays
     * reverseAnimation; cleared on ACTION_UP.
     */
    private boolean isBack;

    // 更新的回调接口
    private OnUpdateListListener refreshListener;

    /**
     * Gates all custom touch handling: false after init, true after setOnRefreshListener or when
     * scrolling goes idle, false during a fling.
     */
    private boolean isRefreshable;
    /**
     * The caller's scroll listener; this class keeps itself registered with ListView and forwards
     * both callbacks here.
     */
    private AbsListView.OnScrollListener onScrollListener;
    private int type=TYPE_BUTTOM;
    /*
     * 加载更多
     */
    private Button loadMoreButton;
    /**
     * Kept as a field so onMoreClick can run the same code as a tap on the button.
     */
    private MyOnClickListener loadMoreButtonClickListener;
    private View loadMoreView;
    /**
     * Supplied by setAdapter and used by the load-more click; it is null until setAdapter is
     * called.
     */
    private Handler handler;
    private RelativeLayout contentLayout;
    private Scroller scroller;
    /**
     * Header height used by the pull thresholds and padding math; taken from the measured default
     * header, then replaced in setSimpleHead.
     */
    private int _headHeight;
    /**
     * Scaled to screen width in init, e.g. 720 px wide gives 720*11/320 = 24 by integer division;
     * setSimpleHead sets it to 0. The release threshold is _headHeight - headTop.
     */
    private int headTop=11;


    /**
     * Set from the idle scroll state; ACTION_MOVE starts recording a gesture only while this is
     * true.
     */
    private boolean isTop=true;
    boolean getHeight=false;

    @SuppressLint("ResourceAsColor")
    private void init(Context context) {
        setOverScrollMode(OVER_SCROLL_NEVER);
        scroller=new Scroller(context);
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so its layout params may be null and measureView supplies
        // defaults.
        headView = (LinearLayout) inflater.inflate(
                R.layout.head, null);
        loadMoreView = (LinearLayout) inflater.inflate(
                R.layout.loadmore, null);

        loadMoreButton = (Button) loadMoreView.findViewById(
                R.id.loadMoreButton);
        loadMoreButton.setBackgroundDrawable(null);
        loadMoreButtonClickListener=new MyOnClickListener();

        loadMoreButton.setOnClickListener (loadMoreButtonClickListener );
        addFooterView(loadMoreView);
        // textHeader

        contentLayout = (RelativeLayout)headView.findViewById(R.id.head_contentLayout);
        tipsTextview = (TextView) headView
                .findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView
                .findViewById(R.id.head_lastUpdatedTextView);

        // The header has not been laid out yet, so it is measured by hand to learn its height
        // before hiding it.
        measureView(headView);

        headContentHeight = headView.getMeasuredHeight();
        headView.getMeasuredWidth();
        _headHeight=headContentHeight;
        // 隐藏
        headTop=context.getResources().getDisplayMetrics().widthPixels*11/320;
        // A top padding of minus its full height pushes the header content out of view.
        headView.setPadding(0, -1 * _headHeight, 0, 0);
        headView.invalidate();
        // The null data and false flag make the header row non-selectable.
        addHeaderView(headView,null,false);
        // Registers through super because this class overrides setOnScrollListener to store the
        // caller's listener instead.
        super.setOnScrollListener(this);

        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

        // The list starts idle and ignores pulls until a refresh listener is set or a scroll
        // settles.
        state = DONE;
        isRefreshable = false;
        setDividerHeight(0);
    }

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem,
                         int visibleItemCount, int totalItemCount) {
        // Kept so ACTION_DOWN can tell whether the list is at its first item.
        firstItemIndex = firstVisiableItem;
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisiableItem,
                    visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Both branches enable refreshing; only isTop depends on whether the first row is
                // visible.
                if(getFirstVisiblePosition()==0){
                    isTop=true;
                    isRefreshable = true;
                }else{
                    isTop=false;
                    isRefreshable = true;
                }
                break;
            // A fling turns off pulling until the scroll goes idle again.
            case OnScrollListener.SCROLL_STATE_FLING:
                isTop=false;
                isRefreshable = false;
                break;
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isRefreshable) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Setting startPadding to -1 breaks the ScrollThread loop condition, and the
                    // interrupt cuts short its sleep.
                    if(sThread!=null){
                        sThread.startPadding=-1;
                        sThread.interrupt();
                    }
                    // With returnThread null, a running ReturnThread's handler drops its messages,
                    // so a collapse in progress stops moving the header while the finger is down.
                    returnThread=null;
                    // isRecored makes startY be taken only once per gesture, and only with the
                    // first item showing.
                    if (firstItemIndex == 0 && !isRecored) {
                        isRecored = true;
                        startY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Travel is capped at _headHeight + 20, e.g. 132 for a 112 px header, so a
                    // long pull collapses from at most 66 px of padding.
                    int move=(int) (ev.getY()- startY);
                    if(move>_headHeight+20){
                        move=_headHeight+20;
                    }
                    if (state != REFRESHING&&state!=LOADING) {
                        // Released before the threshold: the header goes back to DONE and
                        // collapses from the current offset, e.g. move 90 gives
                        // returnInitState(45), which steps 25, 5, 0.
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            changeHeaderViewByState();
                            returnInitState(move/RATIO);
                        }
                        // Released past the threshold: the header stays open in the refreshing
                        // state and the listener is told; onRefreshComplete later closes it.
                        if (state == RELEASE_To_REFRESH) {
                            state = REFRESHING;
                            changeHeaderViewByState();
                            onRefresh();
                        }
                    }
                    // Reset so the next gesture records a fresh startY.
                    isRecored = false;
                    isBack = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) ev.getY();

                    // Covers gestures whose ACTION_DOWN was not recorded, such as a drag that
                    // reaches the top; the first move there takes the start point and resets to
                    // DONE.
                    if (!isRecored && isTop) {
                        isRecored = true;
                        if(getScrollY()>=0){
                            startY = tempY;
                        }
                        state=DONE;
                    }

                    if (state != REFRESHING && isRecored&& state!=LOADING) {
                        // 可以松手去刷新了
                        if (state == RELEASE_To_REFRESH) {
                            // Pinning the list to the first row makes the drag resize the header
                            // instead of scrolling the rows.
                            setSelection(0);

                            // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
                            if (((tempY - startY) < _headHeight -headTop)
                                    && (tempY - startY) > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            }
                            // 一下子推到顶了
                            else if (tempY - startY <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        }
                        // 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
                        if (state == PULL_To_REFRESH) {
                            setSelection(0);
                            // 下拉到可以进入RELEASE_TO_REFRESH的状态
                            if ((tempY - startY) >= _headHeight -headTop) {
                                state = RELEASE_To_REFRESH;
                                isBack = true;
                                changeHeaderViewByState();
                            }
                            // 上推到顶了
                            else if (((tempY - startY) <= 0)) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        }

                        // DONE状态下
                        if (state == DONE) {
                            // From DONE, any downward travel starts a pull.
                            if (tempY - startY > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            }
                        }

                        // 更新headView的size
                        if (state == PULL_To_REFRESH) {
                            int move2=(tempY - startY)/RATIO;
                            if(type==TYPE_BUTTOM){
                                headView.setPadding(0, headTop*-1, 0, -1 * _headHeight+move2);
                            }else{
                                headView.setPadding(0, move2-_headHeight, 0, 0);
                            }
                        }

                        // 更新headView的paddingTop
                        if (state == RELEASE_To_REFRESH) {
                            int move2=(tempY - startY)/RATIO;
                            if(type==TYPE_BUTTOM){
                                headView.setPadding(0, move2-_headHeight, 0, 0);
                            }else{
                                headView.setPadding(0, move2-_headHeight, 0, 0);
                            }
                        }

                    }
                    break;
            }
        }
        // Every event still reaches ListView, and returning true keeps the rest of the gesture
        // coming to this view.
        super.onTouchEvent(ev);
        return true;
    }

    // 当状态改变时候，调用该方法，以更新界面
    private void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_To_REFRESH:

                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                if (arrowImageView != null) {
                    arrowImageView	.setVisibility(View.VISIBLE);
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(animation);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                tipsTextview.setText(CanRefresh);

                break;
            case PULL_To_REFRESH:
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                if (arrowImageView != null) {
                    arrowImageView.clearAnimation();
                    arrowImageView.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    isBack = false;
                    if (arrowImageView != null) {
                        arrowImageView.clearAnimation();
                        arrowImageView.startAnimation(reverseAnimation);
                    }
                    tipsTextview.setText(BeforeRefresh);

                } else {
                    tipsTextview.setText(BeforeRefresh);
                }
                break;

            case REFRESHING:
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                if (arrowImageView != null) {
                    arrowImageView.clearAnimation();
                    arrowImageView.setVisibility(View.GONE);
                }

                tipsTextview.setText(OnRefresh);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
            // DONE resets the arrow to its downward image and drops any rotation.
            case DONE:
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (arrowImageView != null) {
                    arrowImageView.setVisibility(View.VISIBLE);
                    arrowImageView.clearAnimation();
                    arrowImageView.setImageResource(R.drawable.arrow_down);
                }
                tipsTextview.setText(BeforeRefresh);

                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Registering a listener also turns on pulling, without waiting for a scroll to go idle.
     */
    public void setOnRefreshListener(OnUpdateListListener refreshListener) {
        this.refreshListener = refreshListener;
        isRefreshable = true;
    }

    /**
     * onRefresh runs on a release past the threshold; onLoadMore runs 500 ms after the footer
     * button is clicked.
     */
    public interface OnUpdateListListener {
        public void onRefresh(RefreshListView listView);

        public void onLoadMore();
    }

    @SuppressLint("SimpleDateFormat")
    public void onRefreshComplete() {

        state = DONE;
        // Produces times such as 2-digit hours and minutes after a year-month-day with no zero
        // padding on month and day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm");
        String date=format.format(new Date());
        lastUpdatedTextView.setText("最後更新  " + date);
        changeHeaderViewByState();
        loadMoreButton.setText ("点击查看更多...");
        loadMoreButton.setClickable(true);
        loadMoreButton.setBackgroundResource(R.drawable.weilverlist_more_button_bg);
        returnInitState(null);
    }
    /**
     * Disables the button but keeps its background, unlike setNoMoreButton, which clears the
     * background and leaves clickability unchanged.
     */
    public void setNoLoadMore(){
        loadMoreButton.setText ("没有更多啦");
        loadMoreButton.setClickable(false);
    }
    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * Shows the header in the refreshing state without a pull and without calling the listener;
     * nulling returnThread stops a running collapse from overwriting this padding.
     */
    public void beforeRefresh(){
        returnThread=null;
        loadMoreButton.setText ("点击查看更多...");
        loadMoreButton.setClickable(false);
        headView.setPadding(0, headTop*-1, 0, 0);
        state = REFRESHING;
        changeHeaderViewByState();
        tipsTextview.setText(OnRefresh);
        tipsTextview.setVisibility(View.VISIBLE);
        lastUpdatedTextView.setVisibility(View.VISIBLE);
    }

    private void onLoadMore() {
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    /**
     * Fills in width-filling, content-high params when missing, then measures the view outside any
     * layout pass.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A zero, unspecified parent spec lets the width be measured without a parent size.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; anything else is unbounded so the header
        // wraps its content.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Stores the handler used by the load-more click and stamps the initial update time.
     */
    public void setAdapter(CityWeilverAdapter adapter, Handler handler) {
        this.handler = handler;

        String date=format.format(new Date());
        lastUpdatedTextView.setText("最後更新 " + date);
        super.setAdapter(adapter);
    }

    /**
     * contentLayout is found in the default header, so the background applies to that header.
     */
    public void setTop(String title, int id) {
        contentLayout.setBackgroundResource(id);
        textTitle = title;
    }

    /**
     * Runs the same delayed load-more path as a tap on the button.
     */
    public void onMoreClick() {
        loadMoreButtonClickListener.onClick (loadMoreButton);
    }
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat format=new SimpleDateFormat("yyyy-M-d HH:mm");

    /**
     * TYPE_SIMPLE hides and removes the current header and sets headContentHeight to 45/320 of
     * screen width, e.g. 720 * 45 / 320 = 101 by integer division.
     */
    public void setType(int type) {
        this.type=type;
        if(type==TYPE_SIMPLE){
            headView.setVisibility(View.GONE);
            headContentHeight=0;
            LinearLayout newHead=new LinearLayout(getContext());
            int height=(int) ((getContext().getResources().getDisplayMetrics().widthPixels)*45/320);
            newHead.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));

            removeHeaderView(this.headView);
            headContentHeight=height;
        }

    }
    /**
     * Clears the background and changes the text without changing clickability.
     */
    public void setNoMoreButton(){
        loadMoreButton.setBackgroundDrawable(null);
        loadMoreButton.setText("没有更多啦");
    }

    /**
     * 把头部换成简单样式的下拉刷新布局
     */
    public void setSimpleHead() {
        try {
            removeHeaderView(headView);
        } catch (Exception e) {
            if(Constance.log){Log.e("Weilver", e.toString());}
        }
        headView = (LinearLayout) inflater.inflate(
                R.layout.pull_to_refresh_head, null);
        // 50/320 of screen width, e.g. 720 * 50 / 320 = 112 by integer division, with headTop 0
        // making the full height the release threshold.
        _headHeight=(int) ((getContext().getResources().getDisplayMetrics().widthPixels)*50/320);
        headTop=0;
        tipsTextview=(TextView) headView.findViewById(R.id.refreshText);
        lastUpdatedTextView=(TextView) headView.findViewById(R.id.refreshTime);
        lastUpdatedTextView.setVisibility(View.VISIBLE);
        lastUpdatedTextView.setText("奋力加载中...");
        arrowImageView=(ImageView) headView.findViewById(R.id.refreshImage);
        progressBar=(ProgressBar) headView.findViewById(R.id.refreshProgressBar);
        // The progress bar stays hidden until changeHeaderViewByState enters REFRESHING.
        progressBar.setVisibility(View.GONE);
        addHeaderView(headView);
        type=TYPE_SIMPLE;
    }

    /**
     * Waits 500 ms through the handler from setAdapter, then shows the loading text and calls
     * onLoadMore.
     */
    class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreButton.setText ("加载中...");
                    loadMoreButton.setBackgroundDrawable(null);
                    onLoadMore();
                }
            }, 500);
        }
    }
    /**
     * Only false has an effect: it hides, disables and removes the footer, and a removal failure
     * is ignored.
     */
    public void setLoadMoreViewable(boolean b){
        if(b==false ){
            loadMoreView.setVisibility(View.GONE);
            loadMoreButton.setClickable(b);
            try {
                removeFooterView(loadMoreView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The collapse currently in charge; a ReturnThread's handler applies its padding only while
     * this field still points to that thread.
     */
    ReturnThread returnThread;
    /**
     * Moves current toward target by at most step per tick, 20 px unless given.
     */
    class ReturnThread extends  Thread{
        float current;//当前的值
        float target;//目标值
        float step;//每次变化的幅度

        public ReturnThread(int current,int target,int step){
            this.current=current;
            this.target=target;
            this.step=step;
        }
        public ReturnThread(int current,int target){
            this.current=current;
            this.target=target;
            this.step=20;
        }
        /**
         * 计算每次变化后的值，并把当前值改变为新的值
         * @return true为有修改，false为没有修改
         */
        public boolean compute(){
            boolean change=true;
            if(current>target){
                if(current-target>step){
                    current=current-step;
                }else{
                    current=target;
                }
            }else if(current<target){
                if(target-current>step){
                    current=current+step;
                }else{
                    current=target;
                }
            }else{
                change=false;
            }
            return change;
        }
        @Override
        public void run() {
            try{
                while(compute()){
                    Bundle bundle=new Bundle();
                    bundle.putInt("padding", (int) current);
                    Message message = new Message();
                    message.setData(bundle);
                    handler.sendMessage(message);
                    sleep(100);
                }
            }catch(Exception e){
            }
        }
        /**
         * Created when the thread object is built, so it binds to the builder's Looper, the UI
         * thread in returnInitState, and views are changed there.
         */
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Messages from a thread that has been replaced or cleared are dropped.
                if(returnThread!=ReturnThread.this){
                    return;
                }
                Bundle bundle=msg.getData();
                int padding=bundle.getInt("padding");
                if(Constance.log){
                    Log.e("Weilver",padding+"s");
                }

                if(headView!=null){
                    // A padding of 0 gives bottom -_headHeight for TYPE_BUTTOM, or top
                    // -_headHeight otherwise, hiding the header.
                    if(type==TYPE_BUTTOM){
                        headView.setPadding(0, headTop*-1, 0, -1 * _headHeight+padding);
                    }else{
                        headView.setPadding(0, padding-_headHeight, 0, 0);
                    }
                }
                invalidate();
            }
        };
    }
    /**
     * null collapses from the full pull height _headHeight - headTop; a number collapses from that
     * offset. Replacing returnThread silences any earlier thread.
     */
    private void returnInitState(Integer move) {
        int moveValue;
        if(move==null){
            if(type==TYPE_BUTTOM){
                moveValue=_headHeight-headTop;
            }else{
                moveValue=_headHeight-headTop;
            }
        }else{
            moveValue=move;
        }
        returnThread=new ReturnThread(moveValue,0);
        returnThread.start();
    }

    @SuppressLint("HandlerLeak")
    Handler scollHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();
            int padding=bundle.getInt("padding");
            if(Constance.log){
                Log.e("Weilver",padding+"s");
            }

            if(headView!=null){
                if(type==TYPE_BUTTOM){
                    headView.setPadding(0, headTop*-1, 0, -1 * _headHeight+padding);
                }else{
                    headView.setPadding(0, padding-_headHeight, 0, 0);
                }
            }
        }
    };
    ScrollThread sThread;
    /**
     * Counts the padding down linearly from startPadding to 0 over TIME steps, sleeping 1 ms
     * between messages to scollHandler.
     */
    class ScrollThread extends Thread{
        float TIME=100f;
        int startPadding=0;
        Integer distance;
        public void setM(Integer distance) {
            this.distance=distance;
        }
        @Override
        public void run() {
            if(distance==null){
                if(type==TYPE_BUTTOM){
                    startPadding=_headHeight-headTop;
                }else{
                    startPadding=_headHeight-headTop;
                }
            }else{
                startPadding=distance;
            }
            // E.g. startPadding 88 gives del 0.88, so step 50 sends 88 - 44 = 44.
            float del=startPadding/TIME;

            // startPadding >= 0 is re-checked each step, so setting it to -1 from ACTION_DOWN ends
            // the loop.
            for(int j=0;j<TIME&&startPadding>=0;j++){
                int k=(int) (startPadding-j*del);
                if(k<0){
                    k=0;
                }
                Bundle bundle=new Bundle();
                bundle.putInt("padding", k);
                Message msg=new Message();
                msg.setData(bundle);
                scollHandler.sendMessage(msg);
                try {
                    sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }
}
