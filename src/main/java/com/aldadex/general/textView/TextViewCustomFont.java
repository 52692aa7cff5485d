/*
 * A TextView that swaps in the font held by the application's Global object, both when it is built
 * and on every later setTypeface(Typeface, int) call. When Global has no font (null), the
 * requested typeface is used unchanged. In the layout editor (isInEditMode) the Global lookup is
 * skipped.
 */
package com.aldadex.general.textView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aldadex.general.global.Global;

public class TextViewCustomFont extends TextView{
	
	public TextViewCustomFont(Context context) {


		super(context);
	
	    init(context);
	}
	
	public TextViewCustomFont(Context context, AttributeSet attrs) {


		super(context, attrs);
	    
	    init(context);
	}
	
	public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	    
	    init(context);
	}
	
	//  <-- Initializes the view ->
	protected void init(Context context) {
		if(isInEditMode()) return;
		
	    Global myGlobalVariables = (Global) getContext().getApplicationContext();
	    // The font is read twice from getCL() on each call: once for the null check and once to
	    // apply it.
	    if(myGlobalVariables.getCL().getFont() != null) {
	    	setTypeface(myGlobalVariables.getCL().getFont());
	    }    
	 
	}
	
	@Override
	public void setTypeface(Typeface tf, int style) {
	   // Whatever typeface the caller passes, the Global font wins when it is set; the style
	   // argument is still passed through.
	   if(!isInEditMode()) {
		   Global myGlobalVariables = (Global) getContext().getApplicationContext();
		   if(myGlobalVariables.getCL().getFont() != null) {
				tf = myGlobalVariables.getCL().getFont();
			}
	   }
	   super.setTypeface(tf, style);
	}
}
