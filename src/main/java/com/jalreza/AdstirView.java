/*
 * Ad slot view that rotates among ad networks. When the window becomes visible it fetches the slot
 * settings on a worker thread the first time, and resumes after that. start picks a network on the
 * handler's thread, builds its adapter through AdapterFactory and attaches the adapter's view. The
 * adapter answers through recived, which counts the view and marks success, or through failed,
 * which marks the network out of stock and picks again. While running, a scheduler refreshes the
 * settings periodically; stop cancels it and removes the ad.
 */
package com.jalreza;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalreza.common.Log;
import com.jalreza.logic.SdkDataSetting;
import com.jalreza.logic.ViewCounter;
import com.jalreza.util.AdstirUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdstirView extends RelativeLayout{
	
    /**
     * Bound to the thread that builds the view, normally the main thread; all view changes in
     * start and the success bookkeeping in recived are posted here.
     */
    final Handler handler = new Handler();
    /** 表示先のActivity */
	Activity activity;
	
	/** 広告枠番号 */
	private int spotNo;
	
	/** メディアID */
    private String APP_ID = "";
    
    /** 表示中の広告view */
    private View view = null;
    /**
     * Paired with view: both are set together after a successful handle and cleared together by
     * deleteViews.
     */
    private AdapterBase adapter = null;
	
	/** 広告配信制御クラス */
	SdkDataSetting sdkData = null;
	
	/**
	 * XMLレイアウトから生成するコンストラクタ
	 */
	public AdstirView(Context context, AttributeSet attrs) {
		super(context);
		//xmlに記述したメディアID、スポット番号を取り出す。
		String mediaid = null;
		// With no attributes, a missing spot attribute (parseInt of null throws) or an unparsable
		// one, the slot number stays 0.
		int spotno = 0;
		if(attrs != null){
			mediaid = attrs.getAttributeValue(null, "media");
			String spotstr = attrs.getAttributeValue(null, "spot");
			try {
				spotno = Integer.parseInt(spotstr);
			} catch (NumberFormatException e) {
				Log.e("AdstirView spot param err");
			}
		}
		
		// Setup needs an Activity context; otherwise activity stays null and every adapter's
		// handle returns null.
		if (context instanceof Activity) {
			_AdstirView((Activity) context, mediaid, spotno);
		}
	}
	
	/**
	 * ソースに値をセットするコンストラクタ
	 */
	public AdstirView(Activity context, String mediaid, int spotno) {
		super(context);
		_AdstirView(context, mediaid, spotno);
	}
	
	private void _AdstirView(Activity context, String mediaid, int spotno) {
		this.activity = context;
		this.APP_ID = mediaid;
		this.spotNo = spotno;
		
		Log.i("AdstirView Media ID = " + APP_ID);
		Log.i("AdstirView Spot No = " + spotno);
		
		// A null or empty media ID is only logged, and the view continues without it.
		if(APP_ID != null && !APP_ID.equals("")){
			setHorizontalScrollBarEnabled(false);
			setVerticalScrollBarEnabled(false);
		}else{
			Log.e("AdstirView you need setting Media ID." );
		}
	}
	
	/**
	 * Set while a load is in progress. init, start and the refresh logic use it to avoid
	 * overlapping loads; recived, failed, stop and a thrown error clear it.
	 */
	private boolean isRunning = false;
	
	private void init() {
		if (isRunning) {
			Log.i("AdstirView init multiple starts");
			return;
		}
		isRunning = true;
		
		// The settings fetch runs on a new thread. start(true) then skips the isRunning guard,
		// because init has already set the flag itself.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Log.i("AdstirView init");
				
				if(sdkData == null) sdkData = new SdkDataSetting();
				
				sdkData.configGet(activity,APP_ID,spotNo);
				start(true);
				
			}
		}).start();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if(visibility == View.VISIBLE){
			// With no settings yet, or an activeNetwork count of zero or less, the settings must
			// be fetched first; otherwise the existing settings are reused.
			if (sdkData == null || sdkData.activeNetwork() <= 0) {
				init();
			}else{
				start();
			}
		}else{
			stop();
		}
	}
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		Log.i("AdstirView onAttachedToWindow");
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	private ScheduledExecutorService schedulerWeight = null;
	public void start(){
		start(false);
	}
	private void start(boolean force) {
		
		// One scheduler per running period: it re-fetches the settings every UPDATE_WEIGHTS_SECOND
		// seconds, starting after the same delay. stop discards it, so the next start creates it
		// again.
		if (schedulerWeight == null){
			schedulerWeight = Executors.newScheduledThreadPool(1);
			schedulerWeight.scheduleWithFixedDelay(new Runnable(){
				@Override
				public void run() {
					if(sdkData == null) return ;
					sdkData.configGet(activity,APP_ID,spotNo);
				}
			}, AdstirUtil.UPDATE_WEIGHTS_SECOND , AdstirUtil.UPDATE_WEIGHTS_SECOND, TimeUnit.SECONDS);//タイマー実行時間
		}
		
		
		
		// force lets init's own call through; a plain start while a load is running only logs and
		// returns.
		if (!force && isRunning) {
			Log.i("AdstirView start multiple starts");
			return;
		}
		isRunning = true;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					if(sdkData == null) return;
					
					//広告を削除する
					deleteViews();
					
					// The previous ad is removed first. A result of 0 means no network can be
					// chosen, so the view stops, which also cancels the settings refresh.
					int sdkid = sdkData.chooseSdk();
					if (sdkid == 0) {
						Log.e("AdstirView active ads is nothing");
						stop();
						return;
					}
					
					adapter = AdapterFactory.getAdapter(AdstirView.this, sdkid);
					if (adapter == null) {
						Log.e("AdstirView active ads is nothing");
						stop();
						return;
					}

					view = adapter.handle();
					// A null ad view counts as a failure of this network: failed marks it through
					// stockOver and calls start again for a new choice.
					if (view == null) {
						Log.e("AdstirView adapter.handle() null");
						adapter = null;
						view = null;
						failed(sdkid);
						return;
					}
					if (view.getLayoutParams() == null) {
						view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					addView(view);
					
				}catch(Throwable e){
					// Clearing the flag lets a later start retry; the refresh scheduler keeps
					// running.
					Log.e("AdstirView adapter.handle() Throwable",e);
					isRunning = false;
				}
			}
		});
	}
	
	/**
	 * 一時停止
	 */
	public void stop(){
		// The scheduler is shut down and set to null so that start can build a fresh one.
		isRunning = false;
		if (schedulerWeight != null && !schedulerWeight.isShutdown()) {
			schedulerWeight.shutdownNow();
			schedulerWeight = null;
		}
		
		deleteViews();
	}
	
	private void deleteViews() {
		try{
			// The ad is destroyed only when both the adapter and its view are present; if only one
			// is set, that is logged and both fields are left unchanged.
			if (adapter != null && view != null){
				removeAllViews();
				adapter.destroy(view);
				adapter = null;
				view = null;
			}else if (adapter != null || view != null) {
				Log.e("AdstirView ERR deleteViews()");
			}
		}catch(Throwable e){
			Log.e("AdstirView deleteViews() Throwable",e);
		}
	}
	
	/**
	 * 失敗フラグを立てる
	 * @param id SdkData id
	 */
	void failed(int id){
		// isRunning is cleared before start so the guard in start lets this retry through.
		if (sdkData != null) sdkData.stockOver(id);
		isRunning = false;
		
		start();
	}
	
	/**
	 * OKフラグを立てる
	 * @param id SdkData id
	 */
	void recived(final int id){
		// Counting the view and marking the network OK happen later on the handler's thread, while
		// isRunning is cleared at once on the calling thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ViewCounter.accsess( APP_ID, spotNo, id );
				if (sdkData != null) sdkData.stockOK(id);
			}
		});
		isRunning = false;
	}

	/** スポット番号を返す */
	public int getSpotNo() {
		return spotNo;
	}
	
	public String getAdstirAppId() {
		return APP_ID;
	}
	
}
