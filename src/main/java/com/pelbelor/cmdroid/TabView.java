/*
 * Draws a row of five icon tabs and turns taps into tab selections. Geometry comes from initTabs,
 * which splits the width evenly and lazily loads icons, labels and line paint. Each tab has a
 * state: 0 normal, 1 active, 2 disabled; onDraw picks icons and label colours from it. A tap
 * passes from onTouchEvent through findTabIndex to handleTap, which updates states and currentTab
 * and then notifies the single TabSelectionListener. The value 5 means "no tab", both as a miss
 * from findTabIndex and as the initial currentTab.
 */
package com.pelbelor.cmdroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TabView extends View{
	private static String TAG = "TabView";
	
	/**
	 * Paint instance used for line drawing
	 */
	private Paint linePaint = new Paint();
	/**
	 * Line width used for line drawings
	 */
	private int lineWidth = 3;
	/**
	 * Line color used for line drawings
	 */
	private int lineColor = Color.GRAY;
	/**
	 * The number of tabs shown
	 */
	private int tabCount = 5;
	/**
	 * Tabs cached locations
	 */
	private Rect tabBounds[] = new Rect[tabCount];
	/**
	 * Tabs icons for normal state
	 */
	private Drawable normalIcons[] = new Drawable[tabCount];
	/**
	 * Tabs icons for active state
	 */
	private Drawable activeIcons[] = new Drawable[tabCount];
	/**
	 * Tabs icons for disabled state
	 */
	private Drawable disabledIcons[] = new Drawable[tabCount];
	/**
	 * The tab label
	 */
	private String tabLabels[] = new String[tabCount];
	/**
	 * Background drawable of tab
	 */
	private Drawable backgroundDrawable;
	/**
	 * Tab states
	 */
	private int tabStates[] = new int[tabCount];
	
	/**
	 * Min spacing above tabs
	 */
	private int topOffset = 5;
	/**
	 * The currently selected tab
	 */
	private int currentTab = 5;
	
	/**
	 * Listener notified when a tab is selected
	 */
	private TabSelectionListener listener = null;
	
	
	/**
	 * Delegates with null attributes; no XML attributes are read, so every setting comes from the
	 * field defaults.
	 */
	public TabView(Context context) {
		this(context, null);
	}
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns the first tab whose cached bounds contain the point, or 5 on a miss; bounds must
	 * already exist, so initTabs has to have run.
	 */
	private int findTabIndex(int x, int y){
		for (int i = 0; i < tabCount; i++) 
			if(tabBounds[i].contains(x, y)) return i;
		return 5;
	}
	
	/**
	 * Sets the tab bounds from the current size, and initializes icons, labels and line settings
	 * once.
	 */
	protected void initTabs(){
		// Example: width 1083 gives tabWidth 216, so the tabs cover x 0 to 1080 and taps on the
		// last 3 pixels find no tab.
		int w = getWidth();
		// bottom of tab
		int h = getHeight() - topOffset;
		// calculate tab width
		int tabWidth = w / tabCount;
		int top = 0 + topOffset;
		int left = 0;
		// bounds
		for (int i = 0; i < tabCount; i++) {
			Rect tabBound = new Rect(0, 0, 0, 0);
			tabBound.left = left + i * tabWidth;
			tabBound.right = tabBound.left + tabWidth;
			tabBound.top = top;
			// Tabs span from topOffset down to height minus topOffset, leaving a 5 pixel margin at
			// top and bottom where taps miss.
			tabBound.bottom = h;
			tabBounds[i] = tabBound;
		}
		// Bounds above are rebuilt on every call to follow size changes, while resources load only
		// once, guarded by the first disabled icon.
		if(disabledIcons[0] == null){
			// initialize icons
			Resources resources = getContext().getResources();
			// The array index ties each icon set and label to one tab and is the index reported to
			// the listener.
			normalIcons[0] = resources.getDrawable(R.drawable.tab_home_normal);
			activeIcons[0] = resources.getDrawable(R.drawable.tab_home_active);
			disabledIcons[0] = resources.getDrawable(R.drawable.tab_home_disabled);
			normalIcons[1] = resources.getDrawable(R.drawable.tab_data_normal);
			activeIcons[1] = resources.getDrawable(R.drawable.tab_data_active);
			disabledIcons[1] = resources.getDrawable(R.drawable.tab_data_disabled);
			normalIcons[2] = resources.getDrawable(R.drawable.tab_graph_normal);
			activeIcons[2] = resources.getDrawable(R.drawable.tab_graph_active);
			disabledIcons[2] = resources.getDrawable(R.drawable.tab_graph_disabled);
			normalIcons[3] = resources.getDrawable(R.drawable.tab_setting_normal);
			activeIcons[3] = resources.getDrawable(R.drawable.tab_setting_active);
			disabledIcons[3] = resources.getDrawable(R.drawable.tab_setting_disabled);
			normalIcons[4] = resources.getDrawable(R.drawable.tab_more_normal);
			activeIcons[4] = resources.getDrawable(R.drawable.tab_more_active);
			disabledIcons[4] = resources.getDrawable(R.drawable.tab_more_disabled);
			// initialize background drawable
			this.backgroundDrawable = resources.getDrawable(R.drawable.tab_bg);
			// initialize labels
			tabLabels[0] = "HOME";
			tabLabels[1] = "OVERVIEW";
			tabLabels[2] = "MONITOR";
			tabLabels[3] = "MODES";
			tabLabels[4] = "";
			// initialize line settings
			linePaint.setStyle(Paint.Style.STROKE);
			// Dividers use this paint, so drawing lines before initTabs has run would use default
			// paint settings.
			linePaint.setStrokeWidth(lineWidth);
			linePaint.setColor(lineColor);
		}
	}
	
	protected void handleTap(float x, float y) {
		int tabIndex = findTabIndex((int)x, (int)y);
		// A tap counts only if it hits a tab that is not already current and not disabled; state 2
		// blocks selection.
		if(tabIndex != 5 && tabIndex != currentTab && tabStates[tabIndex] != 2){
			// With no tab selected, currentTab is 5, and the check keeps tabStates[5] from being
			// indexed.
			if(currentTab != 5)
				tabStates[currentTab] = 0;
			currentTab = tabIndex;
			tabStates[currentTab] = 1;
			// The listener fires after the states and currentTab are updated, so getCurrentTab
			// inside the callback returns the new tab.
			if(listener != null) listener.onTabSelected(tabIndex);
		}
	}
	
	/**
	 * Applies the caller's state as given and leaves the previous tab's state untouched, so a
	 * caller wanting one active tab resets the others itself, for example with setAllTabStates. A
	 * call with the same index and a different state does nothing.
	 */
	public void setCurrentTab(int tabIndex, int tabState){
		if(currentTab != tabIndex){
			currentTab = tabIndex;
			tabStates[currentTab] = tabState;
			invalidate();
			if(listener != null) listener.onTabSelected(currentTab);
		}
	}
	
	/**
	 * Renders the tabs to canvas
	 * @param canvas
	 */
	protected void drawTabs(Canvas canvas){
		// Builds the bounds on demand when drawing happens before onSizeChanged has done it.
		if(tabBounds[0] == null) initTabs();
		// draw tabs
		for (int i = 0; i < tabCount; i++) {
			Bitmap icon;
			int labelColor;
			// State 0 draws normal in white, 1 draws active in teal, and any other value draws the
			// disabled icon in grey.
			if(tabStates[i] == 0){
				icon = ((BitmapDrawable)normalIcons[i]).getBitmap();
				labelColor = Color.WHITE;
			}else if(tabStates[i] == 1){
				icon = ((BitmapDrawable)activeIcons[i]).getBitmap();
				labelColor = Color.rgb(0, 199, 177);
			}else{
				icon = ((BitmapDrawable)disabledIcons[i]).getBitmap();
				labelColor = Color.GRAY;
			}
			// Every tab shares one background bitmap; the casts require these drawables to be
			// BitmapDrawables.
			Bitmap background = ((BitmapDrawable)this.backgroundDrawable).getBitmap();
			CanvasDrawer.drawItemCell(canvas, tabBounds[i], background, Color.BLACK, true, 0.6f, 
				icon, tabLabels[i], FontManager.getInstance().getCondensedTypeface(), labelColor);
		}
		
	}
	
	/**
	 * Draws dividers between tabs
	 * @param canvas
	 */
	protected void drawDividers(Canvas canvas){
		// Draws a line at every tab's right edge, the last tab included.
		for (int i = 0; i < tabBounds.length; i++)
			canvas.drawLine(tabBounds[i].right, tabBounds[i].top, tabBounds[i].right, 
				tabBounds[i].bottom, linePaint);
	}
	
	/**
	 * Return the selected tab index
	 * @return
	 */
	public int getCurrentTab(){
		return currentTab;
	}
	
	//+---------------
	// Event handlers
	//+---------------
	@Override
	protected void onDraw(Canvas canvas) {
		// drawTabs runs first because it may call initTabs, which creates the bounds and sets up
		// the paint that drawDividers relies on.
		super.onDraw(canvas);
		// draw tabs
		drawTabs(canvas);
		// draw border lines
		drawDividers(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// call super
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Rebuilds the tab bounds only when the size really changed.
		if (w != oldw || h != oldh){
			// initialize tabs
			initTabs();
			invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		super.onTouchEvent(event);
		switch (event.getAction()) {
		// Returning true on down keeps the rest of the gesture coming to this view.
		case MotionEvent.ACTION_DOWN:
			result = true;
			pressed = !pressed;
			invalidate();
			tapPending = true;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		// tapPending makes an up act only after a down seen by this view; moves never cancel it,
		// so the tab is chosen where the finger lifts.
		case MotionEvent.ACTION_UP:
			if (tapPending) {
				tapPending = false;
				result = true;
				float x = event.getX();
				float y = event.getY();
				handleTap(x, y);
			}
			break;
		}
		return (result);
	}

	protected boolean pressed = false;
	protected boolean tapPending = false;
	
	/**
	 * Overwrites the current tab's state too, while currentTab keeps its index; setting every tab
	 * to 2 blocks all taps.
	 */
	public void setAllTabStates(int tabState){
		for (int i = 0; i < tabStates.length; i++)
			tabStates[i] = tabState;
		invalidate();
	}
	
	/**
	 * Changes one tab's state only, like setAllTabStates.
	 */
	public void setTabState(int tabIndex, int tabState){
		// No range check is done: tabIndex must be 0 to 4.
		tabStates[tabIndex] = tabState;
		invalidate();
	}
	
	/**
	 * Holds only one listener; a new one replaces the old, and null stops notifications.
	 */
	public void setListener(TabSelectionListener listener){
		this.listener = listener;
	}
}
