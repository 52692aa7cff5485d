/*
 * A job-queue job that downloads one URL into app storage under the name after the URL's last
 * slash. It writes the file only when forced, or when the server's Last-Modified date is later
 * than the local file's time, and only for a 2xx status. Downloaded .plist files are then handed
 * to Global as parse jobs. Errors are logged and never retried.
 */
package com.aldadex.general.threads;

import com.aldadex.general.constant.Constant;
import com.aldadex.general.global.Global;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class DownloadJob extends Job {
	private String url;
	private Global appState;
	private boolean forceDownload = false;
	private String fileName;

	public DownloadJob(String url, Global appState) {
		// Priority 10 in the job queue; ParseJob uses 20.
		super(new Params(10));
		this.url = url;

		if (url.contains("/")) {
			this.fileName = url.substring(url.lastIndexOf("/") + 1);
		} else {
			this.fileName = "untitled.txt";
		}
		this.appState = appState;

		// A path starting with "/" is made absolute as baseUrlServers + project name + the whole
		// path.
		if(url.startsWith("/")){
			this.url = Constant.baseUrlServers
					+ appState.getProjectName() + url;
		}
	}

	public DownloadJob(String url, boolean forced, Global appState) {
		super(new Params(10));
		this.url = url;
		this.forceDownload = forced;

		if (url.contains("/")) {
			this.fileName = url.substring(url.lastIndexOf("/") + 1);
		} else {
			this.fileName = "untitled.txt";
		}
		this.appState = appState;

		// Unlike the other constructor, only "/" + fileName is appended, so any folders in the
		// given path are dropped. For example, "/data/x.plist" becomes base + project +
		// "/x.plist".
		if(url.startsWith("/")){
			this.url = Constant.baseUrlServers
					+ appState.getProjectName() + "/" + fileName;
		}
	}

	protected DownloadJob(Params params) {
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
		// Anything that is not an http(s) URL, including an empty string, makes the job do
		// nothing.
		if (url.length() != 0 && url.startsWith("http")) {
			System.out.println("Download start: " + fileName);

			try {
				Date fileDate = null;
				Date onlineDate = null;

				System.out.println("URL: " + url);
				HttpGet httpget = new HttpGet(new URL(url).toURI());
				// Redirects are not followed, so a 3xx reply falls outside the 2xx check and
				// nothing is written.
				HttpClientParams.setRedirecting(httpget.getParams(), false);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpget);

				Header lastModified = response.getFirstHeader("last-modified");
				if (lastModified != null) {
					onlineDate = DateUtils.parseDate(lastModified.getValue());
				} else {
					// With no Last-Modified header the online date is 1 ms. A missing local file
					// reports 0, so it is still downloaded; an existing file is fetched only when
					// forced.
					onlineDate = new Date(1);
				}

				// Directory for storing the files
				String path = appState.getStoragePath();
				new File(path).mkdirs();

				File file = new File(path, fileName);
				long fileModified = file.lastModified();

				fileDate = new Date(fileModified);

				// Forced downloads ignore the date check, but still need a 2xx status.
				if (forceDownload || onlineDate.after(fileDate)) {

					StatusLine sl = response.getStatusLine();
					if (sl != null && sl.getStatusCode() >= 200
							&& sl.getStatusCode() < 300) {
						// The body is written through Global's file output stream under fileName;
						// getStoragePath is only used above to build the date comparison.
						FileOutputStream fo = appState
								.getFileOutputStream(fileName);

						InputStream inputStream = response.getEntity()
								.getContent();
						byte[] bytes = new byte[1024];

						int read = 0;

						while ((read = inputStream.read(bytes)) != -1) {
							fo.write(bytes, 0, read);
						}

						fo.flush();
						fo.close();
						System.out.println("-------------------"
								+ "Downloaded new file: " + fileName
								+ " - Will try to parse");
						
						if (fileName.contains(".plist")) {
							appState.addParseJob(fileName);
						}
					}
				}

				httpClient.getConnectionManager().shutdown();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (DateParseException e) {
				e.printStackTrace();
			}
		}
	}
}
