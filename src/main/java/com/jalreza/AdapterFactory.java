/*
 * Builds the adapter for a network ID. It looks up that network's settings on the view, lets them
 * validate themselves, instantiates the named adapter class by reflection and binds it to the
 * view. Any exception, such as an unknown class name, is logged and gives null.
 */
package com.jalreza;

import com.jalreza.common.Log;
import com.jalreza.logic.SdkData;

public final class AdapterFactory{
	

	static final AdapterBase getAdapter(AdstirView view,int networkID){
		try{

			SdkData sdkData = view.sdkData.get(networkID);
			if(sdkData == null)			return null;

			if(!sdkData.check())		return null;

			@SuppressWarnings("unchecked")
			Class<AdapterBase> sdkclass = (Class<AdapterBase>) Class.forName(sdkData.adapterClassName);
			
			// The adapter class needs a public no-argument constructor, and setData must run
			// before the adapter's handle is called.
			AdapterBase adapterInstance = sdkclass.getConstructor().newInstance();
			adapterInstance.setData(view,networkID);

			return adapterInstance;

		}catch(Exception e){
			Log.e("AdapterFactory getAdapter Exception",e);
		}

		return null;
	}

}
