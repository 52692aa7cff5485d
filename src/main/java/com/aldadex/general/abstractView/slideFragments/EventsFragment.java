/*
 * Lists the events in the block passed as the intent's "pdf" extra. It keeps the entries of
 * appState's abstract list whose block id equals that object's id and whose short type isn't
 * "BLOCK", sorts them by time and shows them through TableAdapterAuthorInner. The public click
 * handlers take a row index from the clicked view's tag or id and use it to index pdfList, so
 * pdfList must stay in the sorted order the adapter shows. favoritesOnClick flips the star state
 * held in the view's R.string.selected tag. It then uploads the change on a thread and updates
 * both appState's unconference counts and the on-screen counter.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class EventsFragment extends Fragment implements Serializable {
	
	private Global appState;
	private PdfObject pdf;

	private ListView listView;
	private TableAdapterAuthorInner adapter;
	private ArrayList<PdfObject> pdfList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so the home item reaches onOptionsItemSelected here.
		setHasOptionsMenu(true);
		System.out.println("EventsFragment - onCreate()");

		View view = inflater.inflate(R.layout.slide_abstract_events, container, false);
		appState = (Global) getActivity().getApplicationContext();
		pdf = (PdfObject) getActivity().getIntent().getExtras().get("pdf");
		appState.loadFavoriteStarsAndDisclosure();
		
		listView = (ListView) view.findViewById(R.id.slide_abstract_list);

		ArrayList<PdfObject> tempList = appState.getAbstractList();
		pdfList = new ArrayList<PdfObject>();
		for(PdfObject pdfIn: tempList)
		{
			System.out.println("pdf.getId(): " + pdf.getId() + ", pdfIn.getBlockId(): " + pdfIn.getBlockId());
			// Ids are compared with ==, and block entries themselves are left out.
			if(pdf.getId()==(pdfIn.getBlockId()) && !pdfIn.getTypeShort().equals("BLOCK"))
			{
				pdfList.add(pdfIn);
			}
		}

		// sortList also builds the adapter, so it must run after pdfList is filled.
		sortList(listView);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes the whole activity instead of navigating up.
			getActivity().finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
	protected void sortList(View v) {
		//
		// Sort ArrayList according to time
		//
		Comparator<Object> c = new TimeComparator();

		// Sorts in place; the click handlers rely on this order matching the adapter's rows.
		Collections.sort(pdfList, c);

		//
		// Create a new adapter for the ListView and assign that to the lists adapter.
		//
		System.out.println("Adapter: " + adapter);
		// A new adapter is built on every call, replacing any previous one.
		adapter = new TableAdapterAuthorInner(getActivity(), R.layout.custom_row_view, R.id.title, pdfList);
		listView.setAdapter(adapter);
		adapter.setData(pdfList);
		adapter.notifyDataSetChanged();		
	}

	public void favoritesOnClick(View star) {
		appState.checkIfFirstTimeFavourising(getActivity());
		// The star's default tag holds the row index; the R.string.selected tag holds 0 or 1.
		PdfObject pdf = pdfList.get((Integer) star.getTag());
		appState.addOrDeletePdfToFavorites(pdf);

		Object tag = star.getTag(R.string.selected);
		RelativeLayout relLay = (RelativeLayout) star.getParent();
		TextView starText = (TextView) relLay.findViewById(R.id.abstract_cell_star_text);

		HashMap<String,Integer> attenders = appState.getUnconferenceMap();

		boolean increaseCount;
		// A value of 0 means not yet selected, so this tap selects.
		if ((Integer)tag == 0) {
			//favorites -> selected
			increaseCount = true;

			star.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(appState.getStarSelected());
			starText.setTextColor(getResources().getColor(R.color.starCounterSelected));

			UploadUnconferenceThread uut = new UploadUnconferenceThread(pdf.getId() + "", appState, true);
			uut.start();

			//Update the unconference map
			if(attenders.containsKey(pdf.getId()+"")){
				// Counts are keyed by the id as a string; an absent key starts at 1.
				attenders.put( (pdf.getId()+""), attenders.get(pdf.getId()+"") + 1);
			}
			else{
				attenders.put( (pdf.getId()+""), 1);
			}
		} else {
			//selected -> favorites
			increaseCount = false;

			star.setTag(R.string.selected, 0);
			star.setBackgroundDrawable(appState.getStar());
			starText.setTextColor(getResources().getColor(R.color.starCounterNormal));

			UploadUnconferenceThread uut = new UploadUnconferenceThread(pdf.getId() + "", appState, false);
			uut.start();

			// A count is decremented only when its key exists.
			if(attenders.containsKey(pdf.getId()+""))
				attenders.put( (pdf.getId()+""), attenders.get(pdf.getId()+"") - 1);

		}

		// The counter changes only for entries that use counts. Unparsable text counts as 0, and
		// the value never drops below 0: "3" becomes 4 on select and 2 on deselect.
		if (pdf.getUseCount()) {
			int num = 0;
			try { num = Integer.parseInt(starText.getText().toString()); } catch (Exception e) {	}
			if (increaseCount)
				num++;
			else
				if (num > 0)
					num--;

			starText.setText(num + "");
			// Resetting and clearing first lets the scale animation replay on every tap.
			Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
			a.reset();
			starText.clearAnimation();
			starText.startAnimation(a);
		}
	}

	/**
	 * Opens the map showing the correct room.
	 * @param v which has tag linking to the corresponding pdf object
	 */
	public void seeMapOnClick(final View v) {
		PdfObject pdf = pdfList.get((Integer) v.getTag());

		Intent intent = new Intent(getActivity(), MapMain.class);
		// Resolves the room id to its map room object and then to the map object passed to
		// MapMain.
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId()));
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());

		System.out.println("seeMapOnClick() - OralMain. MO: " + mo + ", roomId: " + pdf.getRoomId());
		
		startActivity(intent);
	}

	/**
	 * Starts the AbstractSlideView overview of the given abstract
	 * @param v
	 */
	public void cellOnClick(View v) {
		// The index comes from the view's id here, not from its tag as in the other handlers.
		PdfObject pdf = pdfList.get(v.getId());
		appState.removeUpdatedFromSchedule(pdf.getId());
		Intent intent = new Intent(getActivity(), AbstractSlideView.class);
		intent.putExtra("pdf", pdf);
		startActivity(intent);
	}

	public void emailOnClick() {
		// Addresses the block's email with its title as subject; the body is the default email
		// text plus the sent_through string.
		Intent i = new Intent(Intent.ACTION_SENDTO,  Uri.fromParts("mailto", pdf.getEmail(), null)); 
		i.putExtra(Intent.EXTRA_SUBJECT, pdf.getTitle());

		String extra = appState.getCL().getDefaultEmailText() + "\n\n" + getString(R.string.sent_through);
		i.putExtra(Intent.EXTRA_TEXT, extra);

		// A device with no matching activity gets a toast instead of a crash.
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
		}
	}

}
