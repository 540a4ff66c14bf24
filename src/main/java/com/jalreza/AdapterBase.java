/*
 * Base class for ad-network adapters. AdapterFactory binds each adapter to its owning view and
 * network ID through setData. handle then reads that network's options and the slot size from the
 * view's settings and asks the subclass to build the ad view. The subclass later reports the load
 * result through recived or failed, and that result reaches the owning view at most once.
 */
package com.jalreza;

import android.app.Activity;
import android.view.View;

import com.jalreza.common.Log;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 広告ネットワーク連携 親アダプタクラス
 */
public abstract class AdapterBase {
	/** 連携先ネットワークID */
	private int networkID;
	
	/**
	 * Held weakly so the adapter does not keep the view, or its Activity, reachable; it is null
	 * until setData has run.
	 */
	private WeakReference<AdstirView> adstirViewReference;
	/**
	 * ビューインスタンス参照
	 * @return ビューインスタンス
	 */
	protected AdstirView getAdstirView(){
		// Returns null once the view has been garbage-collected.
		return adstirViewReference.get();
	}
	
	/**
	 * データセットアップ
	 * @param adstirView 広告ビュー
	 * @param networkID 連携先ネットワークID
	 */
	protected void setData(AdstirView adstirView , int networkID){
		this.networkID = networkID;
		this.adstirViewReference = new WeakReference<AdstirView>(adstirView);
	}
	
	/** 子アダプタがオプションと上位ビューのサイズを元に表示処理するメソッド */
	protected abstract View createView(Activity activity, Map<String, String> option, int adstirWidth , int adstirHeight);
	
	/**
	 * 広告読み込みOK
	 */
	protected void recived(){
		//結果通知は一度だけ行う
		if(isCall) return;
		// The flag is set before the view lookup, so a report is used up even when the view is
		// already gone.
		isCall = true;

		Log.i(getClass().getSimpleName()+" recived");
		
		AdstirView adview = adstirViewReference.get();
		if(adview == null){
			return ;
		}
		adview.recived(this.networkID);		
	}
	
	/** 広告読込失敗 */
	protected void failed(){
		//結果通知は一度だけ行う
		if(isCall) return;
		isCall = true;

		Log.w(getClass().getSimpleName()+" stock over");

		AdstirView adview = adstirViewReference.get();
		if(adview == null){
			return ;
		}
		adview.failed(this.networkID);
	}
	/**
	 * Shared by recived and failed: whichever runs first wins, and any later call to either
	 * returns at once.
	 */
	private boolean isCall = false;

	/**
	 * 広告ビュー破棄処理
	 */
	protected abstract void destroy(View view);
	
	/**
	 * 一連処理
	 * @return 広告ビュー
	 */
	protected View handle(){

		Log.i(getClass().getSimpleName()+" start");
		
		AdstirView adview = adstirViewReference.get();
		if(adview == null){
			return null;
		}
		if(adview.activity == null){
			return null;
		}
		// A missing view, activity, settings object or option map for this network ID each yield
		// null, which AdstirView treats as a failure of this network.
		if(adview.sdkData == null) return null;

		Map<String, String> option = adview.sdkData.getOption(networkID);
		
		if(option == null){
			return null;
		}
		
		// The subclass gets the slot width and height taken from the shared settings.
		return createView(adview.activity, option, adview.sdkData.getWidth(), adview.sdkData.getHeight());
	}
}
