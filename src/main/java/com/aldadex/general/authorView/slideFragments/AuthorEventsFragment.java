/*
 * Lists the events of one author, taken from the shared abstract list, and handles the row clicks
 * that the hosting activity forwards to it. onCreateView reads the author from the activity
 * intent's "no" extra and keeps only the abstracts that name that author. sortList then orders
 * them by title and binds the list adapter. favoritesOnClick, seeMapOnClick and cellOnClick each
 * look up a PdfObject in pdfList by a position carried on the clicked view. They therefore depend
 * on pdfList staying in the same order the adapter shows.
 */
package com.aldadex.general.authorView.slideFragments;

import android.content.Intent;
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

import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AuthorEventsFragment extends Fragment implements Serializable{
	private ListView listView;
	private TableAdapterAuthorInner adapter;
	private NameObject no;
	/**
	 * Holds this author's entries, rebuilt on each onCreateView; the positions stored on row views
	 * index into this list.
	 */
	private ArrayList<PdfObject> pdfList;
	private Global appState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		System.out.println("AuthorEventsFragment - onCreate()");
		View view = inflater.inflate(R.layout.author_author_list, container,false);
		appState=((Global)getActivity().getApplicationContext());
		this.no=(NameObject)getActivity().getIntent().getExtras().get("no");
		appState.loadFavoriteStarsAndDisclosure();
		listView = (ListView) view.findViewById(R.id.slide_abstract_list);
		
		ArrayList<PdfObject> tempList=appState.getAbstractList();
		pdfList=new ArrayList<PdfObject>();
		// An empty abstract list, or one with no match, leaves pdfList empty and the list blank.
		for(PdfObject pdfIn: tempList){
			if(isAuthorEqual(this.no,pdfIn)){
				pdfList.add(pdfIn);
			}
		}
		System.out.println("pdfList: "+pdfList.size());
		sortList(listView);
		return view;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled=false;
    	if(item.getItemId()== android.R.id.home){
    		getActivity().finish();
        	handled=true;
    	}
		if(!handled)		
			return super.onOptionsItemSelected(item);
		else 
			return handled;
	}
	
	  /**
	   * Scans the entry's names and stops at the first one whose id equals the author's id.
	   */
	  private boolean isAuthorEqual(NameObject author, PdfObject pdf) {
			ArrayList<NameObject> nl= pdf.getNameObjects();
			boolean equal=false;
			for(NameObject n:nl){
				if(n.getId()==no.getId()){
					equal=true;
					break;
				}
			}
			return equal;
			
		}

	/**
	 * Sorting happens before the adapter is built, so row positions match pdfList indexes; a new
	 * adapter replaces the old one on every call.
	 */
	protected void  sortList(View v) {
			Comparator<Object> c= new TitleComparator();			
			Collections.sort(pdfList, c);
		System.out.println("Adapter: "+adapter);
			adapter = new TableAdapterAuthorInner(getActivity(), R.layout.custom_row_view, R.id.title,pdfList);
		listView.setAdapter(adapter);
		adapter.setData(pdfList);
		adapter.notifyDataSetChanged();
	}

	public void favoritesOnClick(View star){
		appState.checkIfFirstTimeFavourising(getActivity());
		// The star's plain tag holds the row position, and its R.string.selected tag holds 0 or 1
		// for the star state.
		PdfObject pdf=pdfList.get((Integer)star.getTag());
		Global appState=((Global)getActivity().getApplicationContext());
		appState.addOrDeletePdfToFavorites(pdf);
		Object tag=star.getTag(R.string.selected);
		RelativeLayout relLay=(RelativeLayout)(star.getParent());
		TextView starText=(TextView)relLay.findViewById(R.id.abstract_cell_star_text);
		HashMap<String, Integer> attenders=appState.getUnconferenceMap();
		boolean increaseCount=false;
		// State 0 means the star is off, so the tap selects it, uploads an add and raises the
		// local attendance count for this id, starting it at 1 if absent; otherwise it deselects,
		// uploads a removal and lowers only a count that already exists.
		if(((Integer)tag).intValue()==0){
			increaseCount=true;
			star.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(appState.getStarSelected());
			starText.setTextColor(getResources().getColor(R.color.starCounterSelected));
			UploadUnconferenceThread uut=new UploadUnconferenceThread(pdf.getId()+"",appState,true);
			uut.start();
			if(attenders.containsKey(""+pdf.getId())){
				attenders.put(""+pdf.getId(), attenders.get(""+pdf.getId() )+1);
			}
			else{
				attenders.put(""+pdf.getId(), 1);
			}
			
		}
		else{
			star.setTag(R.string.selected, 0);
			star.setBackgroundDrawable(appState.getStar());	
			starText.setTextColor(getResources().getColor(R.color.starCounterNormal));
			UploadUnconferenceThread uut=new UploadUnconferenceThread(pdf.getId()+"",appState,false);
			uut.start();
			if(attenders.containsKey(""+pdf.getId())){
				attenders.put(""+pdf.getId(), attenders.get(""+pdf.getId() )-1);
			}
		}
		// The new count is derived from the star text itself, with unparsable text read as 0 and
		// no decrement below 0: "3" becomes "4" on select or "2" on deselect, while "0" stays "0"
		// on deselect.
		if(pdf.getUseCount()){
			int num=0;
			try{
				num=Integer.parseInt(starText.getText().toString());	
			}catch (Exception e){
			}
			if(increaseCount)
				num++;
			else if(num>0)
				num--;
			starText.setText(num+"");
			Animation a= AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
	       	a.reset();
	       	// Clearing first lets the scale animation restart on rapid repeated taps.
	       	starText.clearAnimation();
	       	starText.startAnimation(a);
		}

	}

	public void seeMapOnClick(View v){
		PdfObject pdf=pdfList.get((Integer)v.getTag());
		
		Intent intent=new Intent(getActivity(), MapMain.class);
		// Resolves the entry's room id to a map room object and then to the map object that
		// MapMain receives, together with the room id.
		MapObject mo=appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId()));
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());
		System.out.println("seeMapOnClick() - AuthorMain. MO: "+mo+", roomId: "+pdf.getRoomId());
		startActivity(intent);
	}
	public void cellOnClick(View v){

		// The clicked view's id is the index into pdfList; type "BLOCK" opens OralMain, and any
		// other type opens AbstractSlideView, each with the entry as the "pdf" extra.
		PdfObject pdf=pdfList.get(v.getId());
		if(pdf.getType().equals("BLOCK")){
			Intent intent = new Intent(getActivity(), OralMain.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(getActivity(), AbstractSlideView.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);
		}	
	}		

}
