/*
 * Main screen that links the tab bar, the mode selector and the reading, graph, settings and more
 * views to the shared BtDataPool singleton. onCreate wires this activity in as the listener for
 * those views, loads fonts and schedules the refresh and status-poll runnables on the static
 * uiHandler. The update methods pull current readings and history arrays from the pool and push
 * captions and ratios into the views. Dialogs collect the password, temperature unit, currency and
 * electricity rate. onDestroy stops the pool and clears every pending task on the handler.
 */
package com.pelbelor.cmdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;
import com.pelbelor.cmdroid.bluetooth.FanTempRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements ValueListener,
		IndexListener, Refreshable, Updatable, TabSelectionListener,
		OptionListener {

	/**
	 * Swallows any exception, including an interrupt, so the caller simply continues after a
	 * shorter or full wait.
	 */
	public static void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}

	/**
	 * Static and shared by every instance, so onDestroy must clear it or posted tasks would keep
	 * running against a destroyed activity.
	 */
	public static final Handler uiHandler = new UiMessageHandler();
	/**
	 * Set in onCreate and sent as the message object so the handler can reach this activity.
	 */
	protected MainActivity instance = null;
	protected boolean isConnected = false;
	protected boolean isFirstRun = true;
	protected boolean isReady = true;
	protected boolean isLocked = false;
	protected boolean isLoggedIn = false;
	protected TabView tabView;
	protected ModeView modeView;
	private LinearLayout dataLayout;
	private LinearLayout settingLayout;
	protected InputView inputView;
	protected OutputView outputView;
	protected ThermalAndCostView thermalAndCostView;
	private ListView graphListView;
	protected HomeView homeView;
	AdjustView2 adjustView;
	AdjustThermalAndCostView adjustThermalAndCostView;
	private Runnable refreshTask = new MainRefreshRunnable(this);
	Runnable connectTask = new MainUpdateRunnable(this);
	Runnable statusPollTask = new StatusPollRunnable(this);
	private BlankView blankView;
	MoreView moreView;
	private HomeView fullscreenHomeView;

	/**
	 * True for anything below 1000: "999.9" gives true and "1000" gives false. Text that is not a
	 * number throws NumberFormatException instead of returning.
	 */
	boolean isBelowLimit(String value) {
		return !(Float.parseFloat(value) >= 1000);
	}

	/**
	 * Shared by both buttons of the exit dialog; the listener gets the clicked button id to tell
	 * them apart.
	 */
	DialogInterface.OnClickListener exitListener = new ConfirmClickListener(
			this);

	protected boolean isDialogShowing = false;

	@Override
	public void onValueChanged(int selectedIndex) {
		// 0 opens the unit dialog, 1 the currency list, and any other index the rate dialog.
		if (selectedIndex == 0)
			showUnitDialog();
		else {
			if (selectedIndex == 1)
				showCurrencyDialog();
			else
				showRateDialog();
		}
	}

	@Override
	public void onOptionSelected(int index, FanTempRange option) {
		// Writes the chosen fan and temperature range for the given index, then debounces
		// resetTask. Each selection cancels the pending run and reschedules it, so the task runs
		// once, 3 s after the last choice.
		BtDataPool.getInstance().setFanTempRange(index, option);

		uiHandler.removeCallbacks(resetTask);
		uiHandler.postDelayed(resetTask, 1000 * 3);
	}

	protected void showErrorDialog(String text) {
		// While the flag is true, further calls return at once, so only one error dialog is shown
		// at a time.
		if (isDialogShowing)
			return;
		isDialogShowing = true;

		TextView view = new TextView(this);
		view.setText(text);

		AlertDialog dialog;

		// The buttons get null listeners here and real ones after show(). getButton returns the
		// button only once the dialog is shown, and setting the button's own click listener keeps
		// a click from dismissing the dialog automatically.
		dialog = new AlertDialog.Builder(this)
				.setTitle("").setView(view)
				.setPositiveButton("Exit", null)
				.setNegativeButton("Reconnect", null).create();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new CancelDialogListener(this, dialog));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new CancelClickListener(this, dialog));
	}

	/**
	 * cancelable is handed to the cancel button's listener, which decides from it what CANCEL
	 * does. update() opens this dialog with false.
	 */
	protected void showPasswordDialog(boolean cancelable) {
		final EditText editText = new EditText(this);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("Enter new bluetooth password:").setView(editText)
				.setPositiveButton("OK", null)
				.setNegativeButton("CANCEL", null).create();

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new PasswordChangeListener(this, editText, dialog));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new ConditionalClickListener(this, cancelable, dialog));
	}

	Runnable noDeviceTask = new NoDeviceRunnable(this);
	private Runnable resetTask = new EmptyRunnable(this);
	private Runnable hideVersionTask = new MainTaskRunnable(this);
	GraphListAdapter adapter = null;

	List itemList = new ArrayList();

	@Override
	public void onBackPressed() {
		// setButton and setButton2 fill the positive and negative slots of the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("Notice");
		dialog.setMessage("Are you sure you want to exit?");
		dialog.setButton("OK", exitListener);
		dialog.setButton2("Cancel", exitListener);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		tabView = (TabView) findViewById(R.id.tabView);
		modeView = (ModeView) findViewById(R.id.modeView);
		inputView = (InputView) findViewById(R.id.inPutView);
		outputView = (OutputView) findViewById(R.id.outPutView);
		thermalAndCostView = (ThermalAndCostView) findViewById(R.id.thermalAndCostView);
		graphListView = (ListView) findViewById(R.id.lvGraphs);
		homeView = (HomeView) findViewById(R.id.homeView);
		adjustView = (AdjustView2) findViewById(R.id.adjustView2);
		adjustThermalAndCostView = (AdjustThermalAndCostView) findViewById(R.id.adjustThermalAndCostView);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		settingLayout = (LinearLayout) findViewById(R.id.settingLayout);
		blankView = (BlankView) findViewById(R.id.blankView);
		moreView = (MoreView) findViewById(R.id.moreView);
		fullscreenHomeView = (HomeView) findViewById(R.id.fullscreenHomeView);

		// This activity is the callback target for tab, mode, adjust and more-view events, which
		// is why it implements the listener interfaces.
		tabView.setListener(this);
		modeView.setListener(this);
		adjustView.setListener(this);
		adjustThermalAndCostView.setListener(this);
		moreView.setResetPasswordListener(this);
		moreView.setBeginShowVersionListener(this);

		instance = this;
		// Fonts are loaded here, and the views only draw after onCreate returns, so the typefaces
		// are ready for the first draw.
		FontManager.getInstance().loadTypefaces(instance);
		// Tabs start in state 2; resetSession later sets them to 0 after a successful login.
		tabView.setAllTabStates(2);
		modeView.setState(true, 5);

		// The first refresh runs almost at once; the status poll starts after 2 s.
		uiHandler.postDelayed(refreshTask, 10);
		uiHandler.postDelayed(statusPollTask, 2000);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	protected void showEnterPasswordDialog() {
		final EditText editText = new EditText(this);
		// The cancel button here hands off to ActivityActionListener instead of only closing the
		// dialog.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("Enter password:").setView(editText)
				.setPositiveButton("OK", null)
				.setNegativeButton("CANCEL", null).create();

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show(); // 必须show一下才能够拿到按钮
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new PasswordSetListener(this, editText, dialog));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new ActivityActionListener(this));
	}

	@Override
	protected void onDestroy() {
		// The pool is stopped before the handler is cleared, and super is called last.
		BtDataPool.getInstance().stop();
		// The static handler would otherwise keep this activity's tasks and messages.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void refresh() {
		uiHandler.removeCallbacks(hideVersionTask);
		// Same debounce as resetTask: repeated calls within 3 s keep pushing hideVersionTask back.
		uiHandler.postDelayed(hideVersionTask, 1000 * 3);
	}

	protected ProgressDialog progressDialog = null;

	public void connectBluetooth(boolean check) {
		// The indeterminate progress dialog goes up on the UI thread before the wait starts. It is
		// kept in a field so other code can reach it later.
		progressDialog = ProgressDialog.show(this, "", "Connecting...", true);
		// The connect wait runs on its own thread so it does not block the UI thread.
		Thread thread = new Thread(new ConnectWaitRunnable(this, check));
		thread.start();
	}

	/**
	 * Queries the device with a password and reports through uiHandler messages. On first login
	 * the default password is tried: success sends 3 and failure sends 2, and the method returns
	 * false either way. Otherwise the stored password is tried: success returns true with no
	 * message, and failure sends 2 and returns false. True therefore means a stored password that
	 * matched.
	 */
	protected boolean verifyPassword() {
		boolean isVerified = false;
		String password = null;

		if (BtDataPool.getInstance().isFirstTimeLogin(this)) {
			password = BtDataPool.getInstance().getDefaultPassword();
			boolean isSuccessful = BtDataPool.getInstance().queryB3(password);
			if (isSuccessful) {
				Message message = Message.obtain();
				message.obj = instance;
				message.what = 3;
				uiHandler.sendMessage(message);
			} else {
				Message message = Message.obtain();
				message.obj = instance;
				message.what = 2;
				uiHandler.sendMessage(message);
			}
		} else {
			password = BtDataPool.getInstance().getPassword(this);
			boolean isSuccessful = BtDataPool.getInstance().queryB3(password);
			if (isSuccessful) {
				BtDataPool.getInstance().log("check pw successfully");
				isVerified = true;
			} else {
				Message message = Message.obtain();
				message.obj = instance;
				message.what = 2;
				uiHandler.sendMessage(message);
			}
		}
		return isVerified;
	}

	protected void resetSession() {
		// Marks the session as logged in and past its first run, then hides the fullscreen home
		// view.
		isLoggedIn = true;
		isFirstRun = false;
		fullscreenHomeView.setVisibility(View.GONE);
		// Waits for the pool to be idle before queuing the temperature and sensor-status requests.
		BtDataPool.getInstance().waitForIdle();
		BtDataPool.getInstance().requestTemperature();
		BtDataPool.getInstance().requestSensorStatus();
		// Enables all tabs, then selects tab 1.
		tabView.setAllTabStates(0);
		tabView.setCurrentTab(1, 1);
	}

	protected void showCurrencyDialog() {
		String currencies[] = BtDataPool.getInstance().getCurrencyCodes();
		Builder builder = new AlertDialog.Builder(this);
		// Index 0 is preselected each time, whatever currency is in use.
		builder.setSingleChoiceItems(currencies, 0, new ItemSelectListener(this,
				currencies));
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onTabSelected(int index) {
		// Everything is made visible first, then each tab hides what it does not use. 0 shows
		// home. 1 shows mode and data. 2 shows mode and graphs. 3 shows mode, selectable, with
		// settings. Any other index shows only the more view. tabView always stays visible.
		modeView.setVisibility(View.VISIBLE);
		settingLayout.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.VISIBLE);
		graphListView.setVisibility(View.VISIBLE);
		homeView.setVisibility(View.VISIBLE);
		tabView.setVisibility(View.VISIBLE);
		moreView.setVisibility(View.VISIBLE);
		modeView.setState(true, BtDataPool.getInstance().getMode());
		if (0 == index) {
			modeView.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			graphListView.setVisibility(View.GONE);
			settingLayout.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		} else if (1 == index) {
			graphListView.setVisibility(View.GONE);
			homeView.setVisibility(View.GONE);
			settingLayout.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		} else if (2 == index) {
			dataLayout.setVisibility(View.GONE);
			homeView.setVisibility(View.GONE);
			settingLayout.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		} else if (3 == index) {
			dataLayout.setVisibility(View.GONE);
			homeView.setVisibility(View.GONE);
			graphListView.setVisibility(View.GONE);
			modeView.setState(false, BtDataPool.getInstance().getMode());
			moreView.setVisibility(View.GONE);
		} else {
			modeView.setVisibility(View.GONE);
			settingLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			graphListView.setVisibility(View.GONE);
			homeView.setVisibility(View.GONE);
		}
		// Redraws the tab bar so the new selection shows.
		tabView.invalidate();
	}

	@Override
	public void onIndexChanged(int index) {
		// Nothing happens when the chosen index equals the current mode, so a repeated selection
		// sends no command.
		if (index != BtDataPool.getInstance().getMode()) {
			BtDataPool.getInstance().selectMode(index);
			// Mode 4 unmarks adjustView and asks the device for its settings; every other mode
			// marks it.
			if (index == 4) {
				adjustView.markSelected(false);
				BtDataPool.getInstance().requestSettings();
			} else
				adjustView.markSelected(true);
		}
	}

	protected void showRateDialog() {
		EditText editText = new EditText(this);
		// The two true flags allow a sign and a decimal point as well as digits.
		editText.setKeyListener(new DigitsKeyListener(true, true));
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("Enter your local electricity rate:")
				.setView(editText).setPositiveButton("OK", null)
				.setNegativeButton("CANCEL", null).create();

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new PriceInputClickListener(this, editText, dialog));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new DismissDialogListener(this, dialog));
	}

	protected void showUnitDialog() {
		CharSequence items[] = new CharSequence[] { "℃", "℉" };
		Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Please select the unit:");
		String unit = BtDataPool.getInstance().getTempUnit();
		// Only an exact match with the Celsius symbol preselects 0; any other unit string
		// preselects 1.
		int preSelection = (unit.compareTo("℃") == 0 ? 0 : 1);
		dialogBuilder.setSingleChoiceItems(items, preSelection,
				new TemperatureUnitListener(this));
		AlertDialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	protected void exitApp() {
		// Kills the process outright without finishing the activity first.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Fills ten slots for five rails in the order 5, 6, 2, 3, 4: even slots hold voltage and odd
	 * slots current. The raw values only feed the captions, for example 12.1 becomes "12.1V". The
	 * view receives the captions and the pool's scaled ratios.
	 */
	protected void updateRailReadings() {
		String captions[] = new String[10];
		float values[] = new float[10];
		float scaledValues[] = new float[10];

		values[0] = BtDataPool.getInstance().getVoltage5();
		captions[0] = values[0] + "V";
		scaledValues[0] = BtDataPool.getInstance().getVoltage5Ratio();

		values[1] = BtDataPool.getInstance().getCurrent5();
		captions[1] = values[1] + "A";
		scaledValues[1] = BtDataPool.getInstance().getCurrent5Ratio();

		values[2] = BtDataPool.getInstance().getVoltage6();
		captions[2] = values[2] + "V";
		scaledValues[2] = BtDataPool.getInstance().getVoltage6Ratio();

		values[3] = BtDataPool.getInstance().getCurrent6();
		captions[3] = values[3] + "A";
		scaledValues[3] = BtDataPool.getInstance().getCurrent6Ratio();

		values[4] = BtDataPool.getInstance().getVoltage2();
		captions[4] = values[4] + "V";
		scaledValues[4] = BtDataPool.getInstance().getVoltage2Ratio();

		values[5] = BtDataPool.getInstance().getCurrent2();
		captions[5] = values[5] + "A";
		scaledValues[5] = BtDataPool.getInstance().getCurrent2Ratio();

		values[6] = BtDataPool.getInstance().getVoltage3();
		captions[6] = values[6] + "V";
		scaledValues[6] = BtDataPool.getInstance().getVoltage3Ratio();

		values[7] = BtDataPool.getInstance().getCurrent3();
		captions[7] = values[7] + "A";
		scaledValues[7] = BtDataPool.getInstance().getCurrent3Ratio();

		values[8] = BtDataPool.getInstance().getVoltage4();
		captions[8] = values[8] + "V";
		scaledValues[8] = BtDataPool.getInstance().getVoltage4Ratio();

		values[9] = BtDataPool.getInstance().getCurrent4();
		captions[9] = values[9] + "A";
		scaledValues[9] = BtDataPool.getInstance().getCurrent4Ratio();

		outputView.setData(captions, scaledValues);
	}

	protected void updateAcPowerReadings() {
		String captions[] = new String[4];
		float values[] = new float[4];
		float efficiency = 0f;
		float powerFactor = 0;

		values[0] = BtDataPool.getInstance().getVoltage();
		captions[0] = BtDataPool.formatDecimal(values[0], 1, 1) + "V";

		values[1] = BtDataPool.getInstance().getCurrent1();
		captions[1] = BtDataPool.formatDecimal(values[1], 1, 1) + "A";

		// Input power is truncated to whole watts, so 312.8 becomes 312 and shows as "312W".
		values[2] = (int) BtDataPool.getInstance().getInputPower();
		captions[2] = (int) values[2] + "W";

		// Output power is truncated in the caption only; the value keeps its fraction.
		values[3] = BtDataPool.getInstance().getFilteredPower();
		captions[3] = (int) values[3] + "W";
		efficiency = BtDataPool.getInstance().getEfficiency();
		powerFactor = BtDataPool.getInstance().getPowerFactor();

		inputView.setValues(captions, powerFactor, efficiency);
	}

	protected void updateFanTemp() {
		int speed = (int) BtDataPool.getInstance().getSpeed();
		int temperature = (int) BtDataPool.getInstance().getTemperature();
		// For a Fahrenheit unit, the integer temperature is replaced by the pool's zeroPad result
		// before the caption is built. The comparison ignores case.
		if (BtDataPool.getInstance().getTempUnit().compareToIgnoreCase("℉") == 0) {
			temperature = (int) BtDataPool.getInstance().zeroPad(temperature);
		}

		float rpmRatio = BtDataPool.getInstance().getSpeedScaled();
		float temperatureRatio = BtDataPool.getInstance().getTemperatureScaled();
		String rpms = speed + " RPM";
		String temperatures = temperature + " "
				+ BtDataPool.getInstance().getTempUnit();

		thermalAndCostView.updateReadings(rpms, rpmRatio, temperatures,
				temperatureRatio);
	}

	protected void refreshAdjustThermal() {
		// Redraws the thermal and cost adjust view only in mode 4.
		if (BtDataPool.getInstance().getMode() == 4)
			adjustThermalAndCostView.invalidate();
	}

	/**
	 * Rebuilds all ten graph rows on every call into the same itemList. Each row maps its caption,
	 * value and ratio strings under fixed keys. Rows 3 to 7 are rails with an empty second
	 * caption, row 8 is fan and temperature, and row 9 uses the cost array for both ratios.
	 */
	protected void updateGraphList() {
		itemList.clear();
		for (int i = 0; i < 10; i++) {
			String caption1;
			String caption2;
			String value1;
			String value2;
			float[] ratio1;
			float[] ratio2;
			if (i == 0) {
				caption1 = "V-AC";
				caption2 = "I-AC";
				value1 = BtDataPool.getInstance().getVoltage() + "V";
				value2 = BtDataPool.getInstance().getCurrent1() + "A";
				ratio1 = BtDataPool.getInstance().getVoltageScaled();
				ratio2 = BtDataPool.getInstance().getCurrent1Scaled();
			} else if (i == 1) {
				caption1 = "P-IN";
				caption2 = "P-OUT";
				value1 = BtDataPool.getInstance().getInputPower() + "W";
				value2 = BtDataPool.getInstance().getFilteredPower() + "W";
				ratio1 = BtDataPool.getInstance().getInputPowerScaledArray();
				ratio2 = BtDataPool.getInstance().getPowerScaledArray();
			} else if (i == 2) {
				caption1 = "EFF";
				caption2 = "PFC";
				// Efficiency is shown as a truncated percent, so 0.874 becomes 87 and shows as
				// "87%".
				value1 = (int) (BtDataPool.getInstance().getEfficiency() * 100) + "%";
				value2 = "" + BtDataPool.getInstance().getPowerFactor();
				ratio1 = BtDataPool.getInstance().getEfficiencyArray();
				ratio2 = BtDataPool.getInstance().getPowerFactors();
			} else if (i == 3) {
				caption1 = "12V1";
				caption2 = "";
				value1 = BtDataPool.getInstance().getVoltage5() + "V";
				value2 = BtDataPool.getInstance().getCurrent5() + "A";
				ratio1 = BtDataPool.getInstance().getVoltage5RatioArray();
				ratio2 = BtDataPool.getInstance().getCurrent5RatioArray();
			} else if (i == 4) {
				caption1 = "12V2";
				caption2 = "";
				value1 = BtDataPool.getInstance().getVoltage6() + "V";
				value2 = BtDataPool.getInstance().getCurrent6() + "A";
				ratio1 = BtDataPool.getInstance().getVoltage6RatioArray();
				ratio2 = BtDataPool.getInstance().getCurrent6RatioArray();
			} else if (i == 5) {
				caption1 = "5V";
				caption2 = "";
				value1 = BtDataPool.getInstance().getVoltage2() + "V";
				value2 = BtDataPool.getInstance().getCurrent2() + "A";
				ratio1 = BtDataPool.getInstance().getVoltage2RatioArray();
				ratio2 = BtDataPool.getInstance().getCurrent2RatioArray();
			} else if (i == 6) {
				caption1 = "3.3V";
				caption2 = "";
				value1 = BtDataPool.getInstance().getVoltage3() + "V";
				value2 = BtDataPool.getInstance().getCurrent3() + "A";
				ratio1 = BtDataPool.getInstance().getVoltage3RatioArray();
				ratio2 = BtDataPool.getInstance().getCurrent3RatioArray();
			} else if (i == 7) {
				caption1 = "5Vsb";
				caption2 = "";
				value1 = BtDataPool.getInstance().getVoltage4() + "V";
				value2 = BtDataPool.getInstance().getCurrent4() + "A";
				ratio1 = BtDataPool.getInstance().getVoltage4RatioArray();
				ratio2 = BtDataPool.getInstance().getCurrent4RatioArray();
			} else if (i == 8) {
				caption1 = "FAN";
				caption2 = "TEMP";
				value1 = BtDataPool.getInstance().getSpeed() + "RPM";
				value2 = BtDataPool.getInstance().getTemperature()
						+ BtDataPool.getInstance().getTempUnit();
				ratio1 = BtDataPool.getInstance().getSpeedArray();
				ratio2 = BtDataPool.getInstance().getTemperatureArray();
			} else {// i==9
				caption1 = "COST";
				caption2 = "";
				value1 = ""
						+ BtDataPool.formatDecimal(BtDataPool.getInstance()
								.accumulateCost(), 1, 2);
				value2 = "";
				ratio1 = BtDataPool.getInstance().getCostArray();
				ratio2 = BtDataPool.getInstance().getCostArray();
			}

			Map map = new HashMap();
			map.put("caption1", caption1);
			map.put("caption2", caption2);
			map.put("value1", value1);
			map.put("value2", value2);
			map.put("ratio1", GraphListAdapter.toFloatString(ratio1));
			map.put("ratio2", GraphListAdapter.toFloatString(ratio2));
			itemList.add(map);
		}

		// The adapter is created once and bound to itemList. Later calls refill that same list in
		// place, and notifyDataSetChanged makes the list redraw.
		if (adapter == null) {
			adapter = new GraphListAdapter(this, itemList);
			graphListView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void update() {
		// The Updatable callback opens the password-change dialog with cancelable set to false.
		showPasswordDialog(false);
	}
}
