/*
 * Holds one ad network's settings and, when built, checks whether the SDK classes it names can be
 * loaded. That result is fixed for the object's life and is read through check(). Weight,
 * priority, stock status and string options start at defaults and are filled in later by
 * SdkDataSetting from the downloaded config.
 */
package com.jalreza.logic;

import com.jalreza.common.Log;

import java.util.Map;

/**
 * SDKの設定情報が入るクラス
 */
public class SdkData {
	public String networkName = "";											//netwoekName (for Log)
	public int networkID = 0;												//networkID (SDKごとに0以外を指定)
	public String adapterClassName = null;									//使用するアダプタのクラス名
	public String checkClassName = null;									//使用するSDKのクラス名
	public String checkClassName2 = null;									//その他の確認を行いたい場合にクラス名を追加
	/**
	 * True only if every non-null class name given to the constructor was found; it never changes
	 * after construction.
	 */
	private boolean checkReturn;
	
	/**
	 * コンストラクタ
	 */
	public SdkData(String NetName, int id, String adClass, String chkClass, String chkClass2) {
		
		// 各パラメータをセット
		networkName = NetName;
		networkID = id;
		adapterClassName = adClass;
		checkClassName = chkClass;
		checkClassName2 = chkClass2;
		
		// SDKの存在確認
		checkReturn = true;				//すべてがTrueになるようにtrueのみで。
		boolean result = false;

		if(checkClassName == null) {		//NULLの時は問答無用にtrue(成功)
			result = true;
		} else {
			result = classCheck(checkClassName);			//SDKの存在の確認
		}
		checkReturn = checkReturn & result;
		if(checkClassName2 == null) {		//NULLの時は問答無用にtrue(成功)
			result = true;
		} else if (checkReturn) {			//1つめが失敗していれば確認しない
			result = classCheck(checkClassName2);
		}
		checkReturn = checkReturn & result;
		
		
		Log.i("SdkData Sdk check "+ networkName + " " + (checkReturn?"OK":"NG"));
		
	}
	
	/**
	 * セットアップ成否を返す
	 */
	public boolean check() {
		return checkReturn;
	}
	
	
	// 配信優先度
	private int weight = 0;
	public int getWeight() {
		return weight;
	}
	public void setWeight(int Input) {
		weight = Input;
	}

	// ストックオーバー状態
	private boolean status = false;
	public boolean getStatus() {
		return status;
	}
	public void setStatus(boolean Input) {
		status = Input;
	}

	// 配信優先順
	private int priority = Integer.MAX_VALUE;
	public int getPriority() {
		return priority;
	}
	public void setPriority(int Input) {
		priority = Input;
	}
	// その他のオプション（文字列）
	private Map<String,String> option = null;
	public Map<String,String> getOption() {
		return option;
	}
	public void setOption(Map<String, String> map) {
		option = map;
	}
	
	/**
	 * クラスの存在チェック
	 * @param str クラス名
	 * @return 存在確認
	 */
	private static boolean classCheck(String str) {
		try {
			// Class.forName also initializes the class. Only ClassNotFoundException is turned into
			// false; other errors from loading pass to the caller.
			Class.forName(str);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
