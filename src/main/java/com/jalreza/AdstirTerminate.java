/*
 * Sends the collected view report in the background. If AdstirUtil reports a network connection,
 * an AsyncTask runs ViewCounter.postReport off the calling thread; with no connection nothing is
 * sent. Constructing the class does the same as calling init.
 */
package com.jalreza;

import android.content.Context;
import android.os.AsyncTask;

import com.jalreza.common.Log;
import com.jalreza.logic.ViewCounter;
import com.jalreza.util.AdstirUtil;

public class AdstirTerminate {
	
	/** コンストラクタ*/
    public AdstirTerminate( Context context ) {
    	init(context);
	}
    

	/**
     * 非同期処理でレポートを送信する.
     * 
     */
    public static void init( Context context ) {
    	// Errors from the connectivity check or from starting the task are logged and not thrown
    	// to the caller.
    	try {
			
			if ( !AdstirUtil.networkStateCheck( context ) ) {
				Log.w("AdstirTerminate Netowok is Not connect");
				return;
			}
    		
    		//レポートを送信する
    		AsyncTask<Void, Void, Void> noticeOfResultsTask = new AsyncTask<Void, Void, Void>() {
    		    protected Void doInBackground(final Void... unused) {
    		    	
    		    	Log.d( "AdstirTerminate doInBackground");
    		    	// Runs on the AsyncTask worker thread.
    		    	ViewCounter.postReport();
    		    	
    		    	return null;
				}
    		};
    		noticeOfResultsTask.execute();

    	} catch ( Exception e ) {
    		Log.e( "AdstirTerminate Exception",e );
        }
    }
}
