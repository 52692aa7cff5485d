/*
 * Supplies list rows for two modes picked by listType: MY_EVENT rows built from MyEventObject
 * entries, and INFO rows built from ExhibitorObject entries. getView inflates or recycles a
 * my_event_cell view, caches its children in an eventHolder, then fills the title, an optional
 * badge and a picture. Most pictures load through the inner DrawableManager on a background thread
 * and are posted back to the UI thread by a Handler kept in the ImageView's tag, so only the
 * latest request for a recycled view lands. getCount takes its size from whichever list matches
 * the mode.
 */
package com.aldadex.general.myEventView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyEventTableAdapter extends ArrayAdapter<Object>
{
	public class DrawableManager
	{
		private final Map<String, Drawable> drawableMap;
		private final Map<Integer, Drawable> drawableIntMap;

		public DrawableManager()
		{
			drawableMap = new HashMap<String, Drawable>();
			drawableIntMap = new HashMap<Integer, Drawable>();
		}

		/**
		 * With an exhibitor, the full or mini logo name is the lookup key and a miss builds the
		 * picture from the exhibitor's outer bitmap; without one, filename is turned into a raw
		 * resource id, falling back to icon_144 when the lookup gives 0. Both paths scale with the
		 * factors 0.25 and 0.1.
		 */
		public Drawable fetchDrawable(ExhibitorObject exh, boolean fullLogo, String filename)
		{
			Drawable d;
			if (exh != null)
			{
				String file;
				if (fullLogo)
					file = exh.getLogo();
				else
					file = exh.getMiniLogo();
				if (drawableMap.containsKey(file))
					d = drawableMap.get(file);
				else
				{
					d = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(appState.getExhibitorOuterBitmapFromExhibitor(exh), 0.25f, 0.1f));
				}
			}
			else
			{
				BitmapFactory.Options ops = new BitmapFactory.Options();
				// Purgeable decoding lets the system drop the pixel memory under pressure on
				// platform versions that honour this flag.
				ops.inPurgeable = true;
				int ID = appState.getResourceIDFromFile(filename);
				if (ID == 0)
					ID = R.drawable.icon_144;
				InputStream in = context.getResources().openRawResource(ID);
				d = new BitmapDrawable(getContext().getResources(),appState.bitmapWithKeptRatioAndSizeOfScreen(BitmapFactory.decodeStream(in, null, ops), 0.25f, 0.1f));
				try
				{
					// The stream is only needed for decoding; a failure while closing it is
					// ignored.
					in.close();
				}
				catch (IOException e)
				{
				}
			}
			return d;
		}

		/**
		 * When a drawable for this logo (exh set) or this id (exh null) is already stored, it is
		 * shown at once; the background load still runs and replaces it. id only keys that lookup,
		 * because fetchDrawable works from exh and filename.
		 */
		public void fetchDrawableOnThread(final ExhibitorObject exh, final int id, final String filename, final ImageView imageView, final boolean colorOverlay, final boolean fullLogo)
		{
			if (exh != null)
			{
				String logo;
				if (fullLogo)
					logo = exh.getLogo();
				else
					logo = exh.getMiniLogo();
				if (drawableMap.containsKey(logo))
					imageView.setImageDrawable(drawableMap.get(logo));
			}
			else
			{
				if (drawableIntMap.containsKey(id))
					imageView.setImageDrawable(drawableIntMap.get(id));
			}
			// Delivers the loaded drawable back on the UI thread, unless the (recycled) view has
			// since been bound again; the tag names the latest load for the view.
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message message)
				{
					if (imageView.getTag() == this)
						imageView.setImageDrawable((Drawable) message.obj);
				}
			};
			imageView.setTag(handler);

			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					// Runs off the UI thread, so only the Handler touches the view.
					Drawable d = fetchDrawable(exh, fullLogo, filename);
					if (colorOverlay)
					{
						int color = getContext().getResources().getColor(R.color.defaultIcon);
						LightingColorFilter lc = new LightingColorFilter(0, color);
						d.setColorFilter(lc);
					}
					// The what value 1 is not read by handleMessage; only obj carries the
					// drawable.
					Message message = handler.obtainMessage(1, d);
					handler.sendMessage(message);
				}
			};
			thread.start();
		}

	}

	private ArrayList<MyEventObject> myEventList;
	private DrawableManager dm;
	private LayoutInflater mInflater;
	private ArrayList<ExhibitorObject> aboutInfoList;
	private Drawable infoIcon;
	private Context context;
	private ListType listType;
	private Global appState;

	/**
	 * The ArrayAdapter base gets no items, so row count and data come from the two lists through
	 * the getCount and getView overrides.
	 */
	public MyEventTableAdapter(Context context, int textViewResourceId, ListType listType, ArrayList<ExhibitorObject> aboutInfoList, ArrayList<MyEventObject> myEventList)
	{
		super(context, textViewResourceId);
		this.listType = listType;
		this.appState = (Global) context.getApplicationContext();
		this.aboutInfoList = aboutInfoList;
		this.myEventList = myEventList;
		dm = new DrawableManager();
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		int color = appState.getResources().getColor(R.color.defaultIcon);
		LightingColorFilter lc = new LightingColorFilter(0, color);
		// Built once as the shared INFO placeholder: icon_144 scaled with the same 0.25 and 0.1
		// factors and tinted with defaultIcon.
		this.infoIcon = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.icon_144), null, ops), 0.25f, 0.1f));
		infoIcon.setColorFilter(lc);
	}

	/**
	 * Stored as the row view's tag so a recycled row skips the findViewById calls; badge is looked
	 * up only for MY_EVENT rows and stays null for INFO rows.
	 */
	static class eventHolder
	{
		TextView title;
		ImageView imgView;
		ImageView disclosure;
		TextView badge;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MyEventObject meo;
		ExhibitorObject exh;
		eventHolder holder;
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		String fileToShow;

		switch (listType)
		{
		case MY_EVENT:
			meo = myEventList.get(position);
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.my_event_cell, parent, false);
				holder = new eventHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.imgView = (ImageView) convertView.findViewById(R.id.my_event_cell_picture);
				holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
				holder.badge = (TextView) convertView.findViewById(R.id.my_event_cell_badge);
				int color = convertView.getResources().getColor(R.color.disclosure);
				LightingColorFilter lc = new LightingColorFilter(0, color);
				holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
				holder.disclosure.getDrawable().setColorFilter(lc);
				convertView.setTag(holder);
			}
			else
			{
				holder = (eventHolder) convertView.getTag();
			}

			// An empty title is filled from the controller name and written back into meo, so
			// later binds of the same item skip this step; unknown controllers keep the empty
			// title.
			if (meo.getTitle().length() == 0)
			{
				if (meo.getController().equals("myschedule"))
					meo.setTitle(appState.getString(R.string.my_program));
				else if (meo.getController().equals("favorized_exhibitors"))
					meo.setTitle(appState.getString(R.string.my_exhibitors));
				else if (meo.getController().equals("favorized_abstracts"))
					meo.setTitle(appState.getString(R.string.my_abstracts));
				else if (meo.getController().equals("favorized_authors"))
					meo.setTitle(appState.getString(R.string.my_authors));
				else if (meo.getController().equals("mynotes"))
					meo.setTitle(appState.getString(R.string.my_notes));
			}
			holder.title.setText(meo.getTitle());
			fileToShow = meo.getImage();

			// A path such as "/img/star.png" is loaded by its last segment "star.png" without
			// tint; any other value is treated as a resource name and tinted.
			if (fileToShow.startsWith("/"))
			{
				holder.imgView.setVisibility(View.VISIBLE);
				dm.fetchDrawableOnThread(null, -1, fileToShow.substring(fileToShow.lastIndexOf("/") + 1), holder.imgView, false, false);
			}
			else
			{
				holder.imgView.setVisibility(View.VISIBLE);
				int ID = appState.getResourceIDFromFile(fileToShow);
				if (ID == 0) ID = R.drawable.info_icon;
				dm.fetchDrawableOnThread(null, ID, fileToShow, holder.imgView, true, false);
			}

			// The badge shows the size of the matching updated-ID set, for example "3" for three
			// updated schedule entries, and only when the feature is on and the set is non-empty;
			// otherwise it is hidden but keeps its space.
			if (appState.getCL().isUseUpdatedNotification() && meo.getController().equals("myschedule") && appState.getUpdatedSchemeIDs().size() > 0)
			{
				holder.badge.setText("" + appState.getUpdatedSchemeIDs().size());
				holder.badge.setVisibility(View.VISIBLE);
			}
			else if (appState.getCL().isUseUpdatedNotification() && meo.getController().equals("favorized_exhibitors") && appState.getUpdatedExhibitorIDs().size() > 0)
			{
				holder.badge.setText("" + appState.getUpdatedExhibitorIDs().size());
				holder.badge.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.badge.setVisibility(View.INVISIBLE);
			}
			break;
		case INFO:
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.my_event_cell, parent, false);
				holder = new eventHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.imgView = (ImageView) convertView.findViewById(R.id.my_event_cell_picture);
				holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
				int color = convertView.getResources().getColor(R.color.disclosure);
				LightingColorFilter lc = new LightingColorFilter(0, color);
				holder.disclosure.setImageDrawable(appState.getDisclosure());
				holder.disclosure.getDrawable().setColorFilter(lc);
				// This dm is DisplayMetrics and hides the DrawableManager field inside this block
				// only.
				DisplayMetrics dm = appState.getResources().getDisplayMetrics();
				// Fixes the picture box at a tenth of screen height and a quarter of width, for
				// example 192 by 270 pixels on a 1920 by 1080 screen.
				holder.imgView.setMaxHeight((int) (dm.heightPixels * 0.1));
				holder.imgView.setMinimumHeight((int) (dm.heightPixels * 0.1));
				holder.imgView.setMaxWidth((int) (dm.widthPixels * 0.25));
				holder.imgView.setMinimumWidth((int) (dm.widthPixels * 0.25));
				convertView.setTag(holder);
			}
			else
			{
				holder = (eventHolder) convertView.getTag();
			}

			exh = aboutInfoList.get(position);
			holder.title.setText(exh.getTitle());
			
			// This local hides the appState field for the rest of the INFO case.
			Global appState = (Global) convertView.getContext().getApplicationContext();

			// The mini logo is preferred and the full logo is used only when the mini logo is
			// empty.
			if (!exh.getMiniLogo().equals(""))
				fileToShow = exh.getMiniLogo();
			else
				fileToShow = exh.getLogo();
			// The shared placeholder goes in first so a recycled row does not keep showing the
			// previous row's image while the background load runs; clearing the tag drops a load
			// still running for the row's last item.
			holder.imgView.setImageDrawable(infoIcon);
			holder.imgView.setTag(null);

			// Settings entries get the cog icon, decoded and tinted on the UI thread at each bind;
			// the cleared tag keeps a pending load from replacing it.
			if (exh.getType().equals("SETTINGS"))
			{
				int color = appState.getResources().getColor(R.color.defaultIcon);
				LightingColorFilter lc = new LightingColorFilter(0, color);
				InputStream in = context.getResources().openRawResource(R.drawable.cog);
				BitmapDrawable cogIcon = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(BitmapFactory.decodeStream(in, null, ops), 0.25f, 0.1f));
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
				cogIcon.setColorFilter(lc);
				holder.imgView.setVisibility(View.VISIBLE);
				holder.imgView.setImageDrawable(cogIcon);
			}
			else if (fileToShow.equals("empty.png"))
			{
				// "empty.png" hides the picture entirely, so the row's text takes its space.
				holder.imgView.setVisibility(View.GONE);
			}
			else if (fileToShow.startsWith("/"))
			{
				holder.imgView.setVisibility(View.VISIBLE);
				// Passing exh makes fetchDrawable build from the exhibitor's outer bitmap, so the
				// filename argument is not used on this path.
				dm.fetchDrawableOnThread(exh, -1, exh.getLogo(), holder.imgView, false, false);
			}
			else
			{
				holder.imgView.setVisibility(View.VISIBLE);
				int ID = appState.getResourceIDFromFile(fileToShow);
				if (ID == 0) ID = R.drawable.icon_144;
				dm.fetchDrawableOnThread(null, ID, fileToShow, holder.imgView, false, false);
			}
			break;
		}
		// The position is kept under the resource key R.string.cancel, since keyed tags need a
		// resource id, and also as the view id.
		convertView.setTag(R.string.cancel, position);
		convertView.setId(position);
		return convertView;
	}

	@Override
	public int getCount()
	{
		// For example, MY_EVENT with a null event list and four info entries falls through to a
		// count of 4; INFO with a null info list falls to default and gives 0.
		int size;
		switch (listType)
		{
		case MY_EVENT:
			if (myEventList != null)
			{
				size = myEventList.size();
				break;
			}
			// without an event list, falls through to the info list count
		case INFO:
			if (aboutInfoList != null)
			{
				size = aboutInfoList.size();
				break;
			}
		default:
			size = 0;
			break;
		}
		return size;
	}
}
