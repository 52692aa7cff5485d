/*
 * Loops forever on its own thread, waking every 5 seconds. On every tenth wake-up it uploads the
 * click counts and then writes them to disk. The first upload is at about 5 seconds, then about
 * every 50 seconds.
 */
package com.aldadex.general.threads;

import com.aldadex.general.clickCounter.ClickCounter;
import com.aldadex.general.global.Global;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Periodically uploads the click statistics and writes them to disk
 *
 */
public class UploadCounterThread extends Thread{
	private Global appState;

	private ClickCounter clickCounter;

	public UploadCounterThread( Global appState, ClickCounter clickCounter){
		this.appState = appState;
		this.clickCounter = clickCounter;
	}

	public void run(){
		int i = 0;
		while(true){
			try {
				Thread.sleep(5*1000);
			} catch (InterruptedException e) {
				// An interrupt is only logged and the loop goes on, so interrupting does not stop
				// this thread.
				e.printStackTrace();
			}
			if(i % 10 == 0){
				System.out.println("Upload statistics");
				try {
					clickCounter.uploadData(appState);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs whether or not the upload above threw.
				clickCounter.writeToDisk(appState);
			}
			i++;
		}
	}

}
