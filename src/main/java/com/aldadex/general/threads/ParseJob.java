/*
 * Parses one plist through PlistHelper as a queued job, passing the filename as both of its file
 * arguments. Priority 20 puts it ahead of download jobs, and a failure is not retried.
 */
package com.aldadex.general.threads;

import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * A job that parses a plist file
 *
 */
public class ParseJob extends Job{

	private Global appState;
	private String filename;

	public ParseJob(String filename, Global appState) {
		super(new Params(20));
		this.filename = filename;
		this.appState = appState;
	}
	
	protected ParseJob(Params params) {
		super(params);
	}

	@Override
	public void onAdded() {

	}

	@Override
	protected void onCancel() {
		
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable arg0) {
		return false;
	}

	@Override
	public void onRun() throws Throwable {
		System.out.println("Parse job run: " + filename);
		PlistHelper.parseFile(filename, filename, appState);
	}

}
