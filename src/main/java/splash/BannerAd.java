/*
 * Rotates banner ads inside an AdView. A full-size AdWebView shows one HTML snippet at a time from
 * a bounded queue, which requestRunnable fills from the network on a background thread.
 * refreshTask polls that queue on adView.uiHandler and shows each record for 30 seconds. When the
 * queue runs dry it asks for a new batch, but only while the screen is interactive, and it retries
 * empty polls after a delay that grows up to 30 seconds. With logging on, each exchange goes to
 * AdReporter, and a cache writer thread is started and supervised by watchdogRunnable.
 */
package splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenvezo.union.AdView;

import ad.util.AdCacheWriter;
import ad.util.AdLogger;
import ad.util.AdReporter;
import ad.util.AdRequestBuilder;
import ad.util.AdUtil;
import ad.util.RemoteConstants;
import com.fenvezo.polyunion.view.FenvezoPolyUtils;

public class BannerAd {
    AdView adView;
    String slotId;
    private AdWebView bannerWebView;//展示广告（web）的view
    /**
     * SimpleDateFormat is not thread-safe, and log records are formatted on a new thread for each
     * request, so initialValue gives every thread its own instance.
     */
    static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间的格式显示
        }
    };
    /*banner 图片样式*/
    private ImageView adIconView;
    private ImageView closeIconView;
    /*阻塞队列，用来装载广告*/
    BlockingQueue<ShowTimeRecord> adQueue = new ArrayBlockingQueue<>(RemoteConstants.limit);//初始化这个阻塞队列，得到一个长度，为之后的数据流操作

    //缓存写入线程启动后，延时检查并清除缓存
    Runnable watchdogRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI handler. Once both the cache writer and the reporter report finished,
            // the writer is stopped and the checks end; otherwise the runnable reschedules itself
            // every 5 seconds. Calling removeCallbacks before postDelayed leaves at most one
            // pending copy.
            try {
                if (AdCacheWriter.getInstance(adView.getContext().getApplicationContext()).isFinished()//查看是否是在等待
                        && AdReporter.getInstance().isFinished()) {//查看当前的log状态，，是否是开启的状态
                    AdCacheWriter.getInstance(adView.getContext().getApplicationContext()).stop();//清除当前的缓存
                    AdLogger.warn("Acme write runable has removed now!!");
                } else {
                    adView.uiHandler.removeCallbacks(this);
                    adView.uiHandler.postDelayed(this, 5000);//5s后再检查
                }
            } catch (Exception e) {
                AdLogger.error(e);
            }
        }
    };

    //这个线程的用来请求广告数据
    Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {//要进行请求广告
            AdLogger.info("requestThread requesting...");
            // requestRunnable is posted to the UI handler, so the blocking network call moves to a
            // fresh thread. Each post starts another thread, so two posts close together run two
            // requests at once, and both fill the same queue.
            new Thread(new Runnable() {//新的线程
                @Override
                public void run() {
                    JSONObject rq = AdRequestBuilder.buildAdSlotRequest(adView.getMyContext(), 1, slotId);//这个是要请求的请求参数
                    AdLogger.info("banner rq json:" + rq.toString());//打印请求参数
                    String rt = AdUtil.postJson(adView.getMyContext(), RemoteConstants.url("https://ads.adunion.example/search.shtml"), rq);//请求网络数据
                    rt = rt.replaceAll("[\\t\\n\\r]", " ");//进行正则替换的匹配
                    try {//请求记录,判断是否开启了log状态
                        // With logging on, every request is recorded with its time, request and
                        // response, and a blank body is logged as an empty object. A non-blank
                        // body that is not JSON throws into the catch below, which also skips
                        // starting the cache writer.
                        if (AdView.logEnabled) {//当开启了log状态时，
                            if (FenvezoPolyUtils.isNotBlank(rt)) {//要看是不是空的
                                AdReporter.getInstance().write(new JSONObject()
                                        .put("time", dateFormat.get().format(System.currentTimeMillis()))
                                        .put("type", "横幅广告")
                                        .put("request json", rq)
                                        .put("response json", new JSONObject(rt)).toString()
                                );
                            } else {
                                AdReporter.getInstance().write(new JSONObject()
                                        .put("time", dateFormat.get().format(System.currentTimeMillis()))
                                        .put("type", "横幅广告")
                                        .put("request json", rq)
                                        .put("response json", new JSONObject()).toString()
                                );
                            }

                            // The writer thread starts only when no cache exists yet. The watchdog
                            // first runs 5 seconds later and keeps checking until the writer can
                            // be stopped.
                            if (!AdCacheWriter.hasCache()) {
                                if (adView != null) {
                                    //启动缓存线程，并延时检查
                                    new Thread(AdCacheWriter.getInstance(adView.getContext().getApplicationContext())).start();
                                    adView.uiHandler.postDelayed(watchdogRunnable, 5000);//等待5s中运行之后
                                }
                            }
                        }
                    } catch (Exception e) {
                        AdLogger.error(e);
                    }

                    try {
                        // The body is parsed again outside the logging block, so a logging failure
                        // does not stop ads from being queued.
                        JSONObject json = new JSONObject(rt);
                        AdLogger.info("response>>>" + rt);
                        if (json.optBoolean("success")) {//如果true
                            JSONArray ads = json.optJSONArray("ads");//把他的广告的对象独立出来
                            // An empty ads array is reported as a failure, and the loop below then
                            // queues nothing. A response without an ads array throws on length()
                            // and ends in the catch as "no ad returned".
                            if (ads.length() <= 0) {//如果广告的列表的长度小于等于0
                                String errorCode = json.optString("error_code");//查找他的错误code
                                adView.getListener().onAdFailed("no ad returned,error_code:  " + errorCode);
                            }

                            for (int i = 0; ads != null && i < ads.length(); i++) {
                                // Every entry must be type 1. The first entry of another type
                                // reports a failure and ends the batch, but entries already queued
                                // stay queued and will still be shown.
                                if (((JSONObject) ads.get(i)).optInt("type") != 1) {//如果第i个广告的类型不等于1
                                    adView.getListener().onAdFailed("please check you adslot,it's not banner type!!");
                                    return;
                                }
                                // Line breaks become spaces; AdWebView escapes the snippet for
                                // the page.
                                String tempStr = ((JSONObject) ads.get(i)).getString("html_snippet");
                                tempStr = tempStr.replaceAll("[\\t\\n\\r]", " ");
                                AdLogger.info("add2AdQueue:" + tempStr);
                                // Records are not shown here; the next refreshTask tick takes
                                // them. ArrayBlockingQueue.add throws once RemoteConstants.limit
                                // records are waiting, which lands in the catch below and drops
                                // the rest of the batch.
                                ShowTimeRecord record = new ShowTimeRecord(tempStr);
                                adQueue.add(record);
                            }

                        } else {
                            String errorCode = json.optString("error_code");
                            adView.getListener().onAdFailed("request ad failed,error_code:  " + errorCode);//用广告的监听来发出错误
                        }

                    } catch (Exception e) {
                        if (adView != null) {
                            adView.getListener().onAdFailed("no ad returned!!");
                        }
                        AdLogger.error(e);
                    }
                }
            }
            ).start();
        }
    };

    //这个refreshTask是用来轮换展示广告的
    public Runnable refreshTask = new Runnable() {
        // This flag belongs to the runnable instance, so onAdReady fires once per BannerAd, just
        // before the first ad is loaded.
        boolean firstRun = true;

        @Override
        public void run() {
            try {
                AdLogger.info("swithThread start running,id:" + Thread.currentThread() + " rest:" + adQueue);
                ShowTimeRecord record = adQueue.poll();
                AdLogger.info("switchThread：end of polling from adQueue:" + record);
                if (record != null) {
                    bannerWebView.currentRecord = record;
                    // Taking the last queued ad starts the next request right away, so a fresh
                    // batch can arrive before the tick 30 seconds later finds the queue empty.
                    if (adQueue.isEmpty()) {
                        AdLogger.info("requestThread requesting... & the last ad is taken out");
                        if (isScreenInteractive()) {
                            adView.uiHandler.post(requestRunnable);
                        } else {
                            AdLogger.warn("can not start request thread,because screen is off");
                        }
                    }
                    if (firstRun) {
                        adView.getListener().onAdReady();
                        firstRun = false;
                    }
                    bannerWebView.loadAd(record);
                    adView.getListener().onAdShow();
                    adView.getListener().onAdSwitch();
                    showAdIcon(adView);
                    showCloseButton(adView);
                    adView.uiHandler.postDelayed(this, 30000);
                    // A successful show resets the shared retry delay, so the next empty poll
                    // waits 2 seconds.
                    RemoteConstants.retryDelay = 1000;
                } else {//如果Polling from adQueue:  是null的
                    //屏幕处于交互状态时去请求广告
                    if (isScreenInteractive()) {
                        adView.uiHandler.post(requestRunnable);
                    } else {
                        AdLogger.warn("can not start request thread,because screen is off");
                    }
                    // retryDelay is a static field of RemoteConstants, so all banners share one
                    // backoff. Starting from 1000 after a show, successive empty polls wait 2, 3,
                    // 4 seconds and so on. Past 30000 the value keeps growing, but Math.min holds
                    // the wait at 30 seconds.
                    RemoteConstants.retryDelay += 1000;
                    adView.uiHandler.removeCallbacks(this);
                    adView.uiHandler.postDelayed(this, Math.min(RemoteConstants.retryDelay, 30000));
                }
                AdLogger.info("swithThread end running,id:" + Thread.currentThread());
            } catch (Exception e) {
                AdLogger.error(e);
            }
        }
    };

    //传参有一个是adView，一个是广告位的id
    public BannerAd(AdView adView, String slotId) {
        this.adView = adView;//获取到adView的布局样式
        this.slotId = slotId;//获取传进来的id
        bannerWebView = new AdWebView(adView);
        bannerWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));//宽高都填满父布局
        adView.addView(bannerWebView);
        // The queue is always empty when the constructor runs, so the first request is always
        // posted. Ads appear only once refreshTask is posted, and this class posts it only from
        // inside refreshTask itself.
        if(adQueue.isEmpty()) {//如果是请求队列为空的情况下，就去执行
            AdLogger.info("requestThread requesting... & cause of AdView initialized");//首次传进来的时候，因为没有搭载布局样式
            adView.uiHandler.post(requestRunnable);//就去执行线程里面的请求方法
        }
        AdLogger.info("AdView initialized");
    }

    //保证屏幕在交互的状态，
    private boolean isScreenInteractive(){
        // Uses isInteractive on API 20 and above and isScreenOn below that. A false result stops
        // refreshTask from posting new requests.
        PowerManager pm = (PowerManager)adView.getMyContext().getSystemService(Context.POWER_SERVICE);
        //如果当前的版本大于等于20
        if(Build.VERSION.SDK_INT >= 20){
            if(pm.isInteractive()){
                return true;
            }
        } else if(Build.VERSION.SDK_INT < 20) {
            if(pm.isScreenOn()){
                return true;
            }
        }
        return false;
    }

    //展示websdk的icon的图标
    public void showAdIcon(AdView adView) {
        if (adIconView == null) {//看他的jiao标有没有，如果是空的，就创建一个
            Bitmap bm = FenvezoPolyUtils.loadBitmap("adicon.png");//拿到名称为adicon.png的图标
            adIconView = new ImageView(adView.getMyContext());
            adIconView.setClickable(false);
            adIconView.setFocusable(false);
            adIconView.setImageBitmap(bm);
            // The bitmap's pixel size divided by 1.5 is taken as dp: a 30 x 15 px bitmap becomes
            // 20 x 10 dp, which is 60 x 30 px at density 3. The icon is pinned bottom-right and is
            // not clickable.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(AdRequestBuilder.dpToPx(adView.getMyContext(), (float) (bm.getWidth() / 1.5)), AdRequestBuilder.dpToPx(adView.getMyContext(), (float) (bm.getHeight() / 1.5)));//获取他的小图标，并且用父布局的layout包装一下
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.addView(adIconView, rl);//把他直接加到父布局里面
            AdLogger.info("banner adicon initialized");
        }
    }

    //展示关闭按钮
    public void showCloseButton(final AdView adView) {
        // The button is created only if AdView.bannerClosable is true at the time of a show. If
        // the flag is off then, a later show after it turns on still adds the button, because
        // closeIconView stays null.
        if (closeIconView == null && AdView.bannerClosable) {
            Bitmap bm = FenvezoPolyUtils.loadBitmap("icon_cancel.png");//获取图标的小标
            closeIconView = new ImageView(adView.getMyContext());
            closeIconView.setClickable(true);
            closeIconView.setFocusable(false);
            closeIconView.setImageBitmap(bm);

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) (20 * AdRequestBuilder.getDisplayMetrics(adView.getMyContext()).density), (int) (20 * AdRequestBuilder.getDisplayMetrics(adView.getMyContext()).density));//得到布局的样式，设置布局的参数
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.addView(closeIconView, rl);//把他加到最顶级布局中
            closeIconView.setOnClickListener(new View.OnClickListener() {//点击后移除广告并回调
                @Override
                public void onClick(View v) {
                    try {
                        // onAdDismissed fires even if adView was already detached. Detaching alone
                        // leaves refreshTask posted and the web view alive until destroy().
                        if (adView != null && adView.getParent() != null) {//如果他adview不为空，并且父布局不为空
                            ViewGroup parent = (ViewGroup) adView.getParent();//拿到父布局
                            parent.removeView(adView);//从父布局中移除adview这个布局
                        }
                    } catch (Exception e) {
                        AdLogger.error(e);
                    }
                    adView.getListener().onAdDismissed();//关闭广告接口，
                }
            });
            AdLogger.info("banner close btn initialized");
        }
    }

    //关闭广告之后，销毁webview
    public void destroy() {
        // Only the web view is torn down. The icons, the queue and anything posted to
        // adView.uiHandler are left as they are.
        AdLogger.info("banner view ondestroy");
        bannerWebView.setVisibility(View.GONE);//设为不可见
        bannerWebView.stopLoading();//停止webview的加载
        bannerWebView.destroy();//把当前webview进行“销毁”
    }

}
