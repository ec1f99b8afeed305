/*
 * Shows an unpaid order with a countdown to its automatic cancellation, lets the user pick a
 * payment channel, and then pays through WeilverPay. The order id comes from the launching Intent.
 * Each onResume loads the order with OrderDetailApi and checks its price with BookingInfoApi.
 * refreshOrder then fills the views and stores the shared order field, and the payment list is
 * fetched once and applied by refreshPayment. The pay button runs a chain of calls:
 * updatePayTypeAndPay, then checkPriceAndPay, then pay, which dispatches to the channel. Every
 * outcome ends in PayResultActivity or a result code, and every real close goes through
 * super.finish(), because finish() is overridden to ask for confirmation.
 */
package com.welritro.main.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.DataType.Order;
import com.welritro.main.DataType.Pasenger;
import com.welritro.main.DataType.Payment;
import com.welritro.main.Listener.OnPaymentChangeListener;
import com.welritro.main.Page.API;
import com.welritro.main.Page.BookingInfoApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.OrderDetailApi;
import com.welritro.main.Page.OrderUpdatePriceApi;
import com.welritro.main.Page.PaymentListApi;
import com.welritro.main.Page.UpdatePayTypeApi;
import com.welritro.main.Page.WxQueryOrderApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverPay;
import com.welritro.main.Util.WeilverRequest;
import com.welritro.main.Util.WeilverStatistics;
import com.welritro.main.Widget.PayPasengerItem;
import com.welritro.main.Widget.PaymentListView;
import com.welritro.main.Widget.WeilverAlertDialog;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;

import java.text.ParseException;
import java.util.HashMap;

public class PayActivity extends WeilverActivity implements View.OnClickListener,
        OnPaymentChangeListener {

    /**
     * Returned by shoudLogin.
     */
    protected boolean needLogin = true;
    private View back;
    private TextView timeUpString;
    private TextView routing;
    private TextView travelTime;
    private TextView infoPriceAndCount;
    private TextView phoneNumber;
    private TextView orderId;
    private TextView infoTotalPrice;
    private TextView totalPrice;
    private LinearLayout pasengerLayout;
    private View payBtn;
    private View content;
    /**
     * Tapping this arrow toggles the price detail panel; detailShow records which state it is
     * currently in.
     */
    ImageView arrow;
    private View detail;
    private View creditView;
    private View couponLayout;
    private View coupon2Layout;
    private TextView detailCount;
    private TextView coupon1Price;
    private TextView coupon1Name;
    private TextView coupon2Price;
    private TextView coupon2Name;
    private boolean detailShow = false;

    /**
     * These four constants and the two flags are declared here but are not read anywhere in this
     * class.
     */
    public static final String PARTNER = "";
    public static final String SELLER = "";
    public static final String RSA_PRIVATE = "";
    public static final String RSA_PUBLIC = "";
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CHECK_FLAG = 2;

    private PaymentListView paymentListView;

    private Order order;
    private String sOrderId;

    private Thread timeUpThread;
    /**
     * Created on the main thread in onCreate, so countdown messages posted from the background
     * thread are handled on the UI thread; msg.obj is always a Long holding milliseconds left.
     */
    private Handler timeUpHandler;
    private Runnable timeupRunnable;
    private WeilverAlertDialog timeUpDialog;

    /**
     * Starts true so countdown ticks are dropped until onResume clears it; onPause sets it again.
     */
    private boolean isPause = true;
    private boolean wxClickable = true;
    /**
     * Becomes true once getPaymentList has stored paymentList, so later order refreshes reuse the
     * cached list instead of fetching it again.
     */
    private boolean paymentListInited = false;

    private Payment[] paymentList;

    /**
     * The order of setup matters: the order id must be read before the views are bound. The
     * handler must also exist before onResume can start a countdown thread that posts to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getIntentParams();
        findView();
        setView();
        setListener();

        timeUpHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A positive value updates the countdown text; zero means the auto-cancel time has
                // passed.
                long time = (Long) msg.obj;
                if (time > 0)
                    // 刷新界面时间
                    refreshTime(time);
                else {
                    // 跳出超时跳出框
                    showTimeOutDialog();
                }
            }
        };

        // The detail panel starts collapsed with the down arrow.
        showDetail(false);

        initReceiver();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so WeChat results are still received
     * while the activity is paused.
     */
    private WxPayReceiver receiver;

    private void initReceiver() {
        receiver = new WxPayReceiver();
        IntentFilter filter = new IntentFilter(
                "com.weilver.www.wxpay");

        this.registerReceiver(receiver,
                filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Opens the result screen in its failure state (RESULT 2) and returns -203 with the order id.
     * It calls super.finish() so the exit confirmation is skipped. It relies on order having been
     * loaded.
     */
    protected void onPayFailed(String errorState, String msg) {
        Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
        intent.putExtra("RESULT", 2);
        intent = putResultExtra(intent);
        startActivity(intent);
        setResult(-203, new Intent().putExtra("OrderId", order.orderId));
        super.finish();
        hideProgressDialog();
    }

    /**
     * Records statistics events, opens the result screen with RESULT 1 and returns -202 with the
     * order id, then closes without the exit dialog.
     */
    protected void onPaySuccess(String msg) {
        WeilverStatistics.onEvent(PayActivity.this,
                "bookfinished", order.routingCn + order.wleid);
        WeilverStatistics.onEvent(this, "订单号", order.orderId);
        Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
        intent.putExtra("RESULT", 1);
        intent = putResultExtra(intent);
        startActivity(intent);
        setResult(-202, new Intent().putExtra("OrderId", order.orderId));
        super.finish();
        hideProgressDialog();
    }

    /**
     * 刷新剩余付款时间
     */
    private void refreshTime(long time) {
        String text = "已成功生成订单！请在 "
                + getShowTime(time)
                + "分钟内完成付款，否则系统将自动取消本次交易";
        timeUpString.setText(Html.fromHtml(text));
    }

    /**
     * Splits milliseconds into zero-padded minutes and seconds, wrapped in a colored font tag for
     * Html.fromHtml. For example, 125000 ms gives min = 2 and sec = (125000 - 120000) / 1000 = 5,
     * shown as 02:05. Minutes are not capped, so 3600000 ms shows as 60:00.
     */
    private String getShowTime(long time) {
        long min = (time / 1000) / 60;
        long sec = (time - min * 60 * 1000) / 1000;

        return "<font color=#fa6767>" + (min > 9 ? "" : "0") + min + ":"
                + (sec > 9 ? "" : "0") + sec + "</font>";
    }

    /**
     * The dialog can't be dismissed by tapping outside and has only a confirm button. Confirming
     * returns -203 with sOrderId and closes the page directly.
     */
    private void showTimeOutDialog() {
        timeUpDialog = WeilverAlertDialogBuilder.get(PayActivity.this)
                .getWeilverAlertDialog();
        timeUpDialog.setCanceledOnTouchOutside(false);
        timeUpDialog.setCancelVisibility(View.GONE, "", null);
        timeUpDialog.setConfirmVisibility(View.VISIBLE, "知道了",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        timeUpDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("OrderId", sOrderId);
                        setResult(-203, intent);
                        PayActivity.super.finish();
                    }
                });
        timeUpDialog.setMsg("付款超时，交易已取消");
        timeUpDialog.show();
    }

    /**
     * 解析传参
     */
    private void getIntentParams() {
        // The page continues only when it was started without a data URI and with an OrderId
        // extra. In every other case it shows a toast and closes through super.finish(), which
        // skips the exit dialog.
        Intent intent = getIntent();
        if (intent.getDataString() == null) {
            sOrderId = intent.getExtras().getString("OrderId");
            if (sOrderId != null)
                return;
        }
        Toast.makeText(this, "参数异常", 0).show();
        super.finish();
    }

    /**
     * 绑定变量
     */
    private void findView() {
        back = findViewById(R.id.PayActivityBack);
        timeUpString = (TextView) findViewById(R.id.PayActivityTimeUpString);
        routing = (TextView) findViewById(R.id.PayActivityRouting);
        travelTime = (TextView) findViewById(R.id.PayActivityTravelTime);
        infoPriceAndCount = (TextView) findViewById(R.id.PayActivityTicketInfoPriceAndCount);
        phoneNumber = (TextView) findViewById(R.id.PayActivityPhoneNumber);
        orderId = (TextView) findViewById(R.id.PayActivityOrderId);
        infoTotalPrice = (TextView) findViewById(R.id.PayActivityInfoTotalPrice);
        totalPrice = (TextView) findViewById(R.id.PayActivityTotalPrice);
        pasengerLayout = (LinearLayout) findViewById(R.id.PayActivityPasengerLayout);
        payBtn = findViewById(R.id.PayActivityPayBtn);

        content = findViewById(R.id.PayActivityContent);
        arrow = (ImageView) findViewById(R.id.PayActivityArrow);
        detail = findViewById(R.id.PayActivityDetail);
        creditView = findViewById(R.id.CommonCreditView);
        couponLayout = findViewById(R.id.PayActivityCouponLayout);
        coupon2Layout = findViewById(R.id.PayActivityCoupon2Layout);
        detailCount = (TextView) findViewById(R.id.PayActivityTicketInfoCount);
        coupon1Price = (TextView) findViewById(R.id.PayActivityTicketInfoCoupon1Price);
        coupon1Name = (TextView) findViewById(R.id.PayActivityTicketInfoCoupon1Name);
        coupon2Price = (TextView) findViewById(R.id.PayActivityTicketInfoCoupon2Price);
        coupon2Name = (TextView) findViewById(R.id.PayActivityTicketInfoCoupon2Name);

        paymentListView = (PaymentListView) findViewById(R.id.PayActivityPaymentListView);
    }

    /**
     * 设置变量
     */
    private void setView() {
        // The main content stays hidden until checkPriceAndRefreshOrder has a verified order to
        // show.
        content.setVisibility(View.GONE);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        back.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        arrow.setOnClickListener(this);
        creditView.setOnClickListener(this);

        paymentListView.setOnPaymentChangeListener(this);
    }

    /*
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
        if (v == creditView) {
            showCredit();
        }
        if (v == payBtn) {
            startPay();
        }
        if (v == arrow) {
            showDetail(!detailShow);
        }
    }

    /**
     * 跳转到第三方支付界面
     */
    private void startPay() {
        // Uses order.pay_type, which onPaymentChanged keeps in step with the selected channel, so
        // order must already be loaded.
        updatePayTypeAndPay(order.pay_type);
    }
    
    /**
     * The channel comes from the list view's current selection. ALIPAY and ALIPAYWAP both take the
     * Alipay route, and an empty or unknown type only shows a prompt to choose a method.
     */
    private void pay(){
        String payType = getPayType();
        if ("ALIPAY".equals(payType)) {
            alipay();
        } else if ("ALIPAYWAP".equals(payType)) {
            alipay();
        } else if ("WXPAY".equals(payType)) {
            wxpay();
        } else if ("UNIONPAY".equals(payType)) {
            unionPay();
        } else {
            Toast.makeText(this, "请先选择支付方式", Toast.LENGTH_SHORT).show();
        }
    }

    private String getPayType() {
        return paymentListView.getPayType();
    }

    /**
     * The listener ignores success here, so the success screen is reached only through
     * WxPayReceiver after the trade is confirmed with the server. Failures reported by WeilverPay
     * still go to onPayFailed.
     */
    private void wxpay() {
        WeilverPay weilverPay = new WeilverPay(this, 3);
        weilverPay.setPayInfo(order);
        weilverPay.setOnPayListener(new WeilverPay.OnPayListener() {

            @Override
            public void onPrePay() {
            }

            @Override
            public void onPaySuccess(String msg) {
            }

            @Override
            public void onPayFailed(String errorState, String msg) {
                PayActivity.this.onPayFailed(errorState, msg);
            }
        });
        weilverPay.pay();
    }

    private void unionPay() {
        WeilverPay weilverPay = new WeilverPay(this, 2);
        weilverPay.setPayInfo(order);
        weilverPay.setOnPayListener(new WeilverPay.OnPayListener() {

            @Override
            public void onPrePay() {
            }

            @Override
            public void onPaySuccess(String msg) {
                PayActivity.this.onPaySuccess(msg);
            }

            @Override
            public void onPayFailed(String errorState, String msg) {
                PayActivity.this.onPayFailed(errorState, msg);
            }
        });
        weilverPay.pay();
    }

    private void alipay() {
        WeilverPay weilverPay = new WeilverPay(this, 1);
        weilverPay.setPayInfo(order);
        weilverPay.setOnPayListener(new WeilverPay.OnPayListener() {

            @Override
            public void onPrePay() {
            }

            @Override
            public void onPaySuccess(String msg) {
                PayActivity.this.onPaySuccess(msg);
            }

            @Override
            public void onPayFailed(String errorState, String msg) {
                PayActivity.this.onPayFailed(errorState, msg);
            }
        });

        weilverPay.pay();
    }

    /**
     * Sends the chosen channel to the server before any payment starts, and keeps the pay button
     * unclickable while that request is pending. On success it re-checks the price and may go on
     * to pay, leaving the progress dialog for later steps to hide. On failure it restores the
     * button and hides the dialog.
     */
    private void updatePayTypeAndPay(String payType) {
        showProgressDialog(null);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("支付渠道", payType);
        WeilverStatistics.onEvent(this, "选择支付渠道", map);
        setPayable(false);
        UpdatePayTypeApi api = new UpdatePayTypeApi(this);
        api.setPayType(sOrderId, payType);
        api.setOnGetDataListener(new OnGetDataListener() {

            @Override
            public void onGetDataSuccess(API api, String optString) {
                setPayable(true);
                checkPriceAndPay(order);
            }

            @Override
            public void onGetDataFailed(int errorCode, String message) {
                Toast.makeText(
                        PayActivity.this,
                        message + "error" + errorCode,
                        Toast.LENGTH_SHORT).show();
                setPayable(true);
                hideProgressDialog();
            }
        });

        api.getData();
    }

    /*
     * 获取数据
     */
    @Override
    public void onResume() {
        // isPause is cleared before the order is reloaded, so the countdown started by that reload
        // can post its ticks.
        isPause = false;
        super.onResume();
        getOrderDetail(sOrderId);
    }

    @Override
    public void onPause() {
        isPause = true;
        // Interrupting makes the countdown thread's next sleep throw, which the thread catches and
        // which ends its loop. A fresh thread is started on the next resume.
        if (timeUpThread != null && !timeUpThread.isInterrupted())
            timeUpThread.interrupt();
        super.onPause();
    }

    /**
     * 获取订单详情
     * 
     * @param id
     *            订单id
     */
    private void getOrderDetail(String id) {
        // If the same order is already loaded, only the countdown is restarted. Otherwise the
        // order is fetched again and checked for price changes before it is shown.
        if (id != null && order != null && id.equals(order.orderId))
            setTimeUpThread(order);
        else {
            showProgressDialog(null);
            OrderDetailApi api = new OrderDetailApi(this);
            api.setOrderId(id);
            api.setOnGetDataListener(new OnGetDataListener() {

                @Override
                public void onGetDataSuccess(API api, String optString) {
                    checkPriceAndRefreshOrder(((OrderDetailApi) api).order,
                            false);
                }

                @Override
                public void onGetDataFailed(int errorCode, String message) {
                    Toast.makeText(
                            PayActivity.this,
                            message + "error" + errorCode,
                            Toast.LENGTH_SHORT).show();
                    // Error code 20005 is passed back as the result code; any other failure
                    // returns 0. Both close the page without the exit dialog.
                    if (errorCode == 20005) {
                        PayActivity.this.setResult(20005);
                        PayActivity.super.finish();
                    } else {
                        PayActivity.this.setResult(0);
                        PayActivity.super.finish();
                    }
                }
            });
            api.getData();
        }
    }

    /**
     * The pay argument is not read here. Only a price rise triggers the alert and a recompute. For
     * example, an old price of 1000, a new price of 1200, 2 travelers and a discount of 100 give
     * totalPrice = 2 * 1200 - 100 = 2300. Both prices must be integer strings, because
     * Integer.parseInt throws otherwise.
     */
    private void checkPriceAndRefreshOrder(final Order order,
            final boolean pay) {
        BookingInfoApi api = new BookingInfoApi(this);
        api.setWleid(order.wleid);
        api.setOrderId(order.orderId);
        api.setOnGetDataListener(new OnGetDataListener() {

            @Override
            public void onGetDataSuccess(API api, String optString) {
                // A nonzero retCode leaves the page as it is, with the content still hidden.
                if (((BookingInfoApi) api).retCode == 0) {
                    int oldPrice = Integer.parseInt(order.productLatestPrice);
                    int newPrice = Integer
                            .parseInt(((BookingInfoApi) api).message.productPrice);
                    if (newPrice > oldPrice) {
                        showPriceChangeAlertDialog(oldPrice, newPrice, false);
                        order.productLatestPrice = Integer.toString(newPrice);
                        order.totalPrice = Integer.toString(order.travelerCount
                                * newPrice - order.discount);
                    }
                    refreshOrder(order);
                    content.setVisibility(View.VISIBLE);
                    // The payment list is fetched only the first time; later refreshes reapply the
                    // cached list to the reloaded order.
                    if (!paymentListInited) {
                        getPaymentList();
                    } else {
                        refreshPayment();
                    }
                }
            }

            @Override
            public void onGetDataFailed(int errorCode, String message) {
                Toast.makeText(
                        PayActivity.this,
                        message + "error" + errorCode,
                        Toast.LENGTH_SHORT).show();
                if (errorCode == 20005) {
                    PayActivity.this.setResult(20005);
                    PayActivity.super.finish();
                } else {
                    PayActivity.super.finish();
                }
            }
        });
        api.getData();
    }

    /**
     * Same price check as checkPriceAndRefreshOrder, but it pays directly when the price is equal
     * or lower. After a rise it only shows the alert and refreshes the order; the alert is given
     * pay = false, so the user must press pay again.
     */
    private void checkPriceAndPay(final Order order) {
        BookingInfoApi api = new BookingInfoApi(this);
        api.setWleid(order.wleid);
        api.setOrderId(order.orderId);
        api.setOnGetDataListener(new OnGetDataListener() {

            @Override
            public void onGetDataSuccess(API api, String optString) {
                if (((BookingInfoApi) api).retCode == 0) {
                    int oldPrice = Integer.parseInt(order.productLatestPrice);
                    int newPrice = Integer
                            .parseInt(((BookingInfoApi) api).message.productPrice);
                    if (newPrice > oldPrice) {
                        showPriceChangeAlertDialog(oldPrice, newPrice, false);
                        order.productLatestPrice = Integer.toString(newPrice);
                        order.totalPrice = Integer.toString(order.travelerCount
                                * newPrice - order.discount);
                        refreshOrder(order);
                    } else {
                        pay();
                    }
                }
            }

            @Override
            public void onGetDataFailed(int errorCode, String message) {
                Toast.makeText(
                        PayActivity.this,
                        message + "error" + errorCode,
                        Toast.LENGTH_SHORT).show();
                if (errorCode == 20005) {
                    PayActivity.this.setResult(20005);
                    PayActivity.super.finish();
                } else {
                    PayActivity.super.finish();
                }
            }
        });
        api.getData();
    }

    /**
     * Stores the channels and marks them loaded before refreshPayment, so refreshPayment sees a
     * non-null list.
     */
    private void getPaymentList() {
        PaymentListApi api = new PaymentListApi(this);
        api.setOnGetDataListener(new OnGetDataListener() {

            @Override
            public void onGetDataSuccess(API api, String optString) {
                PaymentListApi apiTemp = (PaymentListApi) api;
                paymentList = apiTemp.paymentList;
                paymentListInited = true;
                refreshPayment();
            }

            @Override
            public void onGetDataFailed(int errorCode, String message) {
                Toast.makeText(
                        PayActivity.this,
                        message + "error" + errorCode,
                        Toast.LENGTH_SHORT).show();
                if (errorCode == 20005) {
                    PayActivity.this.setResult(20005);
                    PayActivity.super.finish();
                } else {
                    PayActivity.super.finish();
                }
            }
        });
        api.getData();
    }

    /**
     * Needs both the payment list and the order. It selects the order's stored channel and
     * recomputes the price through onPaymentChanged. When shouldUpdatePayment says the server must
     * learn the type, updatePayment sends it and hides the progress dialog afterwards; otherwise
     * the dialog is hidden right away.
     */
    private void refreshPayment() {
        if (paymentList != null && order != null) {
            paymentListView.setPyamentList(paymentList);
            paymentListView.setSelectType(order.pay_type);
            if (paymentListView.shouldUpdatePayment(order.pay_type)) {
                onPaymentChanged(paymentListView.getCurrentPayment());
                updatePayment(paymentListView.getPayType());
            } else {
                onPaymentChanged(paymentListView.getCurrentPayment());
                hideProgressDialog();
            }
        }
    }

    /**
     * Only syncs the pay type with the server. Unlike updatePayTypeAndPay, it starts no payment,
     * and failures just show a toast.
     */
    private void updatePayment(String payType) {
        UpdatePayTypeApi api = new UpdatePayTypeApi(this);
        api.setPayType(sOrderId, payType);
        api.setOnGetDataListener(new OnGetDataListener() {

            @Override
            public void onGetDataSuccess(API api, String optString) {
                hideProgressDialog();
            }

            @Override
            public void onGetDataFailed(int errorCode, String message) {
                Toast.makeText(
                        PayActivity.this,
                        message + "error" + errorCode,
                        Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });

        api.getData();
    }

    /**
     * Kept as a field so the confirm listener can dismiss the dialog it belongs to.
     */
    WeilverAlertDialog priceChangeDialog;

    /**
     * Confirm asks the server to accept the new price and passes pay through. Cancel closes the
     * page directly, without the exit dialog.
     */
    private void showPriceChangeAlertDialog(int oldPrice, int newPrice,
            final boolean pay) {
        WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(this);
        String message = "机票价格变动，订单总价已从￥" + oldPrice + "变动为￥" + newPrice
                + "\n是否继续支付？";
        priceChangeDialog = builder.showWeilverAlertDialog(message,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateOrderPrice(pay);
                        priceChangeDialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PayActivity.super.finish();
                    }
                }, false);
    }

    /**
     * Pays after the server update only when pay is true. A 20005 failure closes the page with
     * that code, and other failures leave the page open.
     */
    private void updateOrderPrice(final boolean pay) {
        showProgressDialog(null);
        OrderUpdatePriceApi api = new OrderUpdatePriceApi(this);
        api.setOrderId(order.orderId);
        api.setOnGetDataListener(new OnGetDataListener() {

            @Override
            public void onGetDataSuccess(API api, String optString) {
                hideProgressDialog();
                if (pay)
                    PayActivity.this.pay();
            }

            @Override
            public void onGetDataFailed(int errorCode, String message) {
                Toast.makeText(
                        PayActivity.this,
                        message + "error" + errorCode,
                        Toast.LENGTH_SHORT).show();
                hideProgressDialog();
                if (errorCode == 20005) {
                    PayActivity.this.setResult(20005);
                    PayActivity.super.finish();
                }
            }
        });
        api.getData();
    }

    /**
     * 刷新订单
     */
    private void refreshOrder(Order order) {
        // This is the single place that replaces the shared order. Every later step reads it,
        // including pay, putResultExtra and onPaymentChanged.
        this.order = order;
        timeUpString = (TextView) findViewById(R.id.PayActivityTimeUpString);
        routing.setText(order.title);
        travelTime.setText(order.getTravelTime());
        infoPriceAndCount.setText("￥" + order.productLatestPrice);
        detailCount.setText("x" + order.travelerCount);
        phoneNumber.setText(order.phoneNumber);
        orderId.setText(order.orderId);
        infoTotalPrice.setText("￥" + order.totalPrice);
        totalPrice.setText(order.totalPrice);
        setOrderPasengers(order.travelerList);
        // Each refresh restarts the countdown against the order's current autoCancelTime.
        setTimeUpThread(order);

        setConpons(order);
    }

    /**
     * Shows at most two coupons. One coupon hides the second row, two or more fill both rows and
     * ignore any beyond index 1, and a null or empty list hides the section.
     */
    private void setConpons(Order order) {
        if (order != null) {
            if (order.couponList != null && order.couponList.length > 0) {
                couponLayout.setVisibility(View.VISIBLE);
                if (order.couponList.length == 1) {
                    coupon2Layout.setVisibility(View.GONE);
                    coupon1Name.setText(order.couponList[0].title);
                    coupon1Price.setText("-￥" + order.couponList[0].discount);
                } else {
                    coupon2Layout.setVisibility(View.VISIBLE);
                    coupon1Name.setText(order.couponList[0].title);
                    coupon1Price.setText("-￥" + order.couponList[0].discount);
                    coupon2Name.setText(order.couponList[1].title);
                    coupon2Price.setText("-￥" + order.couponList[1].discount);
                }
            } else {
                couponLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置订单倒计时线程
     */
    private void setTimeUpThread(final Order order) {
        // Only one countdown thread should run, so any previous one is interrupted before a new
        // one starts.
        if (timeUpThread != null && !timeUpThread.isInterrupted())
            timeUpThread.interrupt();

        /**
         * 获取订单倒计时
         */
        timeUpThread = new Thread() {
            @Override
            public void run() {
                // Every 500 ms it compares the server clock with autoCancelTime parsed by
                // Constance.sdf and posts the milliseconds left. At or past expiry it posts 0 once
                // and stops. Parse or other errors end the loop without posting anything. While
                // isPause is set, ticks are dropped but the loop keeps running until it is
                // interrupted.
                while (true) {

                    long nowTime = WeilverRequest.getServerCurrentTime();
                    try {
                        long timeUp = Constance.sdf.parse(order.autoCancelTime)
                                .getTime();

                        if (timeUp > nowTime) {
                            Message msg = new Message();
                            msg.obj = (timeUp - nowTime);
                            if (!isPause)
                                timeUpHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.obj = 0L;
                            if (!isPause)
                                timeUpHandler.sendMessage(msg);
                            break;
                        }
                        sleep(500);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        timeUpThread.start();
    }

    /**
     * 设置乘机人信息
     */
    private void setOrderPasengers(Pasenger[] pasengers) {
        // The old rows are cleared first so repeated refreshes don't duplicate passengers; a null
        // array leaves the list empty.
        pasengerLayout.removeAllViews();
        if (pasengers != null) {
            for (int i = 0; i < pasengers.length; i++) {
                PayPasengerItem item = new PayPasengerItem(this);
                item.setPasenger(pasengers[i]);
                pasengerLayout.addView(item);
            }
        }
    }

    /**
     * 设置是否可以点击付款
     */
    private void setPayable(boolean payable) {
        // Only clickability changes, so the button keeps its look while a request is pending.
        payBtn.setClickable(payable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            setResult(20005);
            super.finish();
            break;
        case 2:
            Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
            intent.putExtra("RESULT", 1);
            intent = putResultExtra(intent);
            startActivity(intent);
            Intent d = new Intent();
            d.putExtra("OrderId", sOrderId);
            setResult(-202, d);
            PayActivity.super.finish();
            break;
        case 3:
            Intent i = new Intent(PayActivity.this, PayResultActivity.class);
            i.putExtra("RESULT", 2);
            i = putResultExtra(i);
            startActivity(i);
            Intent ds = new Intent();
            ds.putExtra("OrderId", sOrderId);
            setResult(-203, ds);
            PayActivity.super.finish();
            break;
        }
        return true;
    }

    /**
     * A null intent is replaced with a new one. The extras describe the order for
     * PayResultActivity, so order must be loaded.
     */
    private Intent putResultExtra(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }

        intent.putExtra("OrderId", order.orderId);
        intent.putExtra("Start",
                order.getStartCityName() + " " + order.getDTime());
        intent.putExtra("Destination", order.getDestinationsCityName("、"));
        intent.putExtra("TotalPrice", "￥" + order.totalPrice);

        return intent;
    }

    /**
     * Switches the arrow image and the detail panel together and records the new state, so the
     * next arrow click reverses it.
     */
    public void showDetail(boolean b) {
        if (b) {
            arrow.setImageResource(R.drawable.arrow_up);
            detail.setVisibility(View.VISIBLE);
        } else {
            arrow.setImageResource(R.drawable.arrow_down);
            detail.setVisibility(View.GONE);
        }
        detailShow = b;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 2, 0, "支付成功");
        menu.add(0, 3, 0, "支付失败");
        return true;
    }

    @Override
    public boolean shoudLogin() {
        return needLogin;
    }

    WeilverAlertDialog exitDialog;

    /**
     * Closing by back or the back button first asks for confirmation. The dialog is built once and
     * reused. "返回" really closes the page, and "继续支付" only dismisses the dialog.
     */
    @Override
    public void finish() {
        if (exitDialog == null) {
            exitDialog = WeilverAlertDialogBuilder.get(this)
                    .getWeilverAlertDialog();
            exitDialog.setCancelVisibility(View.VISIBLE, "返回", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    PayActivity.super.finish();
                }
            });
            exitDialog
                    .setMsg("订单尚未支付，返回将放弃支付\n您可在“我的订单”查看并继续支付");
            exitDialog.setConfirmVisibility(View.VISIBLE, "继续支付", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    exitDialog.dismiss();
                }
            });
        }
        exitDialog.show();
    }

    /**
     * 支付结果回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Toast.makeText(this, "on activity result", 0).show();
        switch (requestCode) {
        case 10:
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                WeilverStatistics.onEvent(PayActivity.this,
                        "bookfinished", order.routingCn + order.wleid);
                WeilverStatistics.onEvent(this, "订单号", order.orderId);
                Intent intent = new Intent(PayActivity.this,
                        PayResultActivity.class);
                intent.putExtra("RESULT", 1);
                intent = putResultExtra(intent);
                startActivity(intent);
                setResult(-202);
                super.finish();
                hideProgressDialog();
            }
            else if (str.equalsIgnoreCase("fail")) {
                Intent intent = new Intent(PayActivity.this,
                        PayResultActivity.class);
                intent.putExtra("RESULT", 2);
                intent = putResultExtra(intent);
                startActivity(intent);
                setResult(-203);
                super.finish();
                hideProgressDialog();
            }
            else {
                hideProgressDialog();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPaymentChanged(Payment selectPayment) {
        if (selectPayment != null) {
            order.pay_type = selectPayment.code;
            int newTotalPrice = (int) (Double.parseDouble(order.totalPrice)
                    + order.paymentDiscount - selectPayment.payment_discount);
            order.totalPrice = Integer.toString(newTotalPrice);
            order.paymentDiscount = selectPayment.payment_discount;
            refreshOrder(order);
        }
    }

    private class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            int errorCode = intent.getExtras().getInt("code");
            final String message = intent.getExtras().getString("message");
            switch (errorCode) {
            case -1:
                onPayFailed(Integer.toString(errorCode), message);
                break;
            case 0:
                WxQueryOrderApi api = new WxQueryOrderApi(PayActivity.this);
                api.setOrderId(order.orderId);
                api.setOnGetDataListener(new OnGetDataListener() {

                    @Override
                    public void onGetDataSuccess(API api, String optString) {
                        if ("SUCCESS".equalsIgnoreCase(((WxQueryOrderApi) api).tradeState)) {
                            onPaySuccess(message);
                        } else {
                            onPayFailed(((WxQueryOrderApi) api).tradeState, message);
                        }
                    }

                    @Override
                    public void onGetDataFailed(int errorCode, String message) {
                        onPayFailed(Integer.toString(errorCode), message);
                    }

                });
                api.getData();
                break;
            default:
                hideProgressDialog();
                break;
            }
        }
    }
}
