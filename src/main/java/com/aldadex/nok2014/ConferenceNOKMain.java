/*
 * Acts as the launch activity. On devices whose product is not sdk, sdk_x86 or full_x86, it
 * registers with GCM. It then records a pause time, starts SplashScreen with projectName nok2014
 * and finishes itself. The registration path depends on the stored push_id preference and on the
 * current GCM registration ID.
 */
package com.aldadex.nok2014;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.google.android.gcm.GCMRegistrar;

public class ConferenceNOKMain extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Global appState = ((Global) getApplicationContext());
        
        String device = Build.PRODUCT;
        System.out.println("Device: "+device);
        if (! (   (Build.PRODUCT.equals("sdk_x86")) || (Build.PRODUCT.equals("sdk")) || (Build.PRODUCT.equals("full_x86"))   ) ){
			//register gcm client
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			SharedPreferences prefs = appState.getSharedPreferences( "Push", Context.MODE_PRIVATE );
			String pushId = prefs.getString("push_id", "");		
			// When a push_id is stored but GCM has no registration ID, the device is unregistered
			// and then registered again 10 seconds later on a separate thread.
			if( (!pushId.equals("")) && (regId.equals("")) ){
				//unregister registered device to allow registration
				GCMRegistrar.unregister(this);
				Thread t = new Thread(){  
				    @Override  
				    public void run() {  
				        super.run();  
						try {
							sleep(10000);	//10 seconds
							GCMRegistrar.register(getBaseContext(), "YOUR_GCM_SENDER_ID");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				    }  
				 };  
				t.start();
			}
			else if (regId.equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} 
			else {
				System.out.println("---------Already registered");
			}
        }
        // Setting the pause time now means that an onResume check like VideoPlayer's does not
        // count startup as a long absence.
        appState.setLatestPause(System.currentTimeMillis());
        Intent intent = new Intent(this, SplashScreen.class);
		intent.putExtra("projectName", "nok2014");
		startActivity(intent);
        // finish() removes this activity from the back stack, so pressing back from the splash
        // flow does not return here.
        finish();
    }
}
