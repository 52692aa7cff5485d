/*
 * Stand-in for android-rss (org.mcsoxford.rss), not served by any registry. Fetches a feed over
 * HTTP and parses RSS 2.0 (channel title; item title, link and pubDate) with the platform's
 * XmlPullParser.
 */
package org.mcsoxford.rss;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RSSReader {

	public RSSFeed load(String uri) throws RSSReaderException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			try {
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					throw new RSSReaderException("HTTP " + status + " for " + uri, null);
				}
				InputStream in = connection.getInputStream();
				try {
					return parse(in);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new RSSReaderException("Cannot read " + uri, e);
		} catch (XmlPullParserException e) {
			throw new RSSReaderException("Cannot parse " + uri, e);
		}
	}

	private static RSSFeed parse(InputStream in) throws XmlPullParserException, IOException {
		// RFC 822 dates, e.g. "Tue, 10 Jun 2014 04:00:00 GMT" or "... +0200"
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// The encoding comes from the XML declaration.
		parser.setInput(in, null);

		RSSFeed feed = new RSSFeed();
		RSSItem item = null;
		StringBuilder text = new StringBuilder();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				if (parser.getName().equals("item")) {
					item = new RSSItem();
				}
				text.setLength(0);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				String name = parser.getName();
				String value = text.toString().trim();
				if (name.equals("item")) {
					feed.items.add(item);
					item = null;
				} else if (item == null) {
					// The first title outside the items is the channel's.
					if (name.equals("title") && feed.title == null) {
						feed.title = value;
					}
				} else if (name.equals("title")) {
					item.title = value;
				} else if (name.equals("link")) {
					item.link = Uri.parse(value);
				} else if (name.equals("pubDate")) {
					try {
						item.pubDate = dateFormat.parse(value);
					} catch (ParseException e) {
						// keeps new Date(0)
					}
				}
				text.setLength(0);
			}
		}
		return feed;
	}
}
