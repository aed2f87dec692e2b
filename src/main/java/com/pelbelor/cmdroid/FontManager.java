/*
 * Holds one shared set of typefaces read from the app's assets. All start null, so loadTypefaces
 * must run with a Context before the getters return usable fonts.
 */
package com.pelbelor.cmdroid;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
	private static final FontManager INSTANCE = new FontManager();
	
	protected Typeface regularTypeface = null;
	protected Typeface boldTypeface = null;
	protected Typeface condensedTypeface = null;
	
	public static FontManager getInstance(){
		return INSTANCE;
	}
	
	public void loadTypefaces(Context context){
		try {
			regularTypeface = Typeface.createFromAsset(context.getAssets(), "NotoSans-Regular.ttf");		
			boldTypeface = Typeface.createFromAsset(context.getAssets(), "NotoSans-Bold.ttf");
			condensedTypeface = Typeface.createFromAsset(context.getAssets(), "TypeTrust - HeroicCondensed-Medium.otf");
		} finally{
			if (regularTypeface == null)
				regularTypeface = Typeface.SERIF;
			if (boldTypeface == null)
				boldTypeface = Typeface.SANS_SERIF;			
		}
	}
	
	public Typeface getRegularTypeface(){
		return regularTypeface;
	}
	
	public Typeface getCondensedTypeface(){
		return condensedTypeface;
	}
	

}
