/*
 * Keeps the latest readings from a Bluetooth-connected device and turns them into values for
 * display. A PollingTask thread reads the connection every half second and passes the text to
 * onDataReceived. onDataReceived splits the text into bracketed commands or four-character model
 * replies and routes each one by its prefix to a handler, which parses the value and pushes it
 * onto a nine-entry history, newest first. Getters return the newest entry or a copied array,
 * often mapped onto 0..0.99 by ratio, and derive power, efficiency and cost from them.
 * waitForIdle, queryB1 and queryB3 block their caller until the matching reply handler clears a
 * volatile flag.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelbelor.cmdroid.MainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BtDataPool {

	/**
	 * Created in the static block, so getInstance never returns null and every caller shares this
	 * one pool.
	 */
	private final static BtDataPool instance;
	static {
		instance = new BtDataPool();
	}
	public static BtDataPool getInstance() {
		return instance;
	}
	
	/**
	 * Each history list holds Float boxes with the newest at index 0. The constructor fills each
	 * list with nine zeros, and pushHistory adds one entry and drops one, so the size stays nine
	 * and index i is each channel's i-th newest reading.
	 */
	protected List voltages;
	protected List  voltages2;
	protected List  voltages3;
	protected List  voltages4;
	protected List  voltages5;
	protected List  voltages6;
	protected List currents1;
	protected List  currents2;
	protected List  currents3;
	protected List  currents4;
	protected List  currents5;
	protected List  currents6;
	protected List  powerFactors;
	protected List  speeds;
	protected List  temperatures;
	protected List costs;
	/**
	 * Raw power sum saved by the previous getFilteredPower call. Zero is taken to mean there is no
	 * earlier sample, so the next call returns its raw value.
	 */
	protected float smoothedPower;
	protected float[] voltagePair;
	protected float[]  currentPair;
	/**
	 * Holds received text that does not yet form a whole command, carried over between
	 * onDataReceived calls.
	 */
	private StringBuffer buffer = new StringBuffer();
	public BluetoothController connection = new BluetoothController();
	boolean stopped;
	private Thread worker;
	private boolean started;
	/**
	 * Starts at 5, which no mode reply produces, so the first selectMode call with 0 to 4 is not
	 * skipped as a repeat.
	 */
	private int mode = 5;
    private boolean busy;
    /**
     * Set by waitForIdle and cleared by handleMode on the receiving thread; volatile lets the
     * waiting loop see the change.
     */
    private volatile boolean querying;
	protected int voltageIndex;
	protected int currentIndex;
	protected String sensorTag;
	protected ModelType model;
	protected int errorCode;
	/**
	 * currencyCodes and currencySymbols are parallel arrays: one currencyIndex picks both a code
	 * and its symbol.
	 */
	protected final String[] currencyCodes;
	protected final String[] currencySymbols;
	protected Context context;
	protected float alarmLimit;
	protected int delay;
	protected String tempUnit;
	protected String electricityRate;
	protected int currencyIndex;
	/**
	 * Raised by queryB1 and queryB3 and cleared by their reply handlers, which ends the caller's
	 * wait loop.
	 */
	protected volatile boolean awaitingB1;
	protected volatile boolean awaitingB3;
	protected boolean b3Result;
	protected boolean b1Result;
	protected String pendingB1;
	protected boolean dirty;
	protected boolean ready;
	/**
	 * Chooses how the current command is read. True means a bracketed command ending in ']'; false
	 * means a four-character model reply. handleStartChar sets it for each command.
	 */
	protected boolean parsing;
	protected String modelName;
	protected FanTempRange[] fanTempRanges;
	int sampleCount;
	protected final String firstLoginKey;
	protected final String passwordKey;
	protected String appVersion = "";
	
	private BtDataPool() {
		super();
		stopped = false;
		started = false;
		busy = false;
		querying = false;
		voltages = new ArrayList();
		voltages2 = new ArrayList();
		voltages3 = new ArrayList();
		voltages4 = new ArrayList();
		voltages5 = new ArrayList();
		voltages6 = new ArrayList();
		currents1 = new ArrayList();
		currents2 = new ArrayList();
		currents3 = new ArrayList();
		currents4 = new ArrayList();
		currents5 = new ArrayList();
		currents6 = new ArrayList();
		powerFactors = new ArrayList();
		speeds = new ArrayList();
		temperatures = new ArrayList();
		costs = new ArrayList();
		smoothedPower = 0.0f;
		voltagePair = new float[2];
		currentPair = new float[2];
		voltageIndex = 0;
		currentIndex = 0;
		sensorTag = "";
		model = ModelType.MODELUNKNOWN;
		errorCode = 0;
		currencyCodes = new String[] { "AUD", "CNY", "EUR", "GBP", "HKD", "INR", "JPY", "SUR", "TWD", "USD" };
		currencySymbols = new String[] { "AU$", "¥", "€", "£", "HK$", "₹", "¥", "руб", "NT$", "US$" };
		context = null;
		alarmLimit = 12.1f;
		delay = 20;
		tempUnit = "℃";
		electricityRate = "0.00";
		currencyIndex = 0;
		awaitingB1 = false;
		awaitingB3 = false;
		b3Result = false;
		b1Result = false;
		pendingB1 = "";
		dirty = false;
		ready = false;
		parsing = true;
		modelName = "V Unknown";
		fanTempRanges = new FanTempRange[4];
		sampleCount = 0;
		firstLoginKey = "first_time_login";
		passwordKey = "password";
		// Gives all sixteen lists nine zeros, so arrays built from them have equal lengths before
		// any reading arrives.
		for(int i=0; i<9; i++) {
			voltages.add(0.0f);
			voltages2.add(0.0f);
			voltages3.add(0.0f);
			voltages4.add(0.0f);
			voltages5.add(0.0f);
			voltages6.add(0.0f);
			currents1.add(0.0f);
			currents2.add(0.0f);
			currents3.add(0.0f);
			currents4.add(0.0f);
			currents5.add(0.0f);
			currents6.add(0.0f);
			powerFactors.add(0.0f);
			speeds.add(0.0f);
			temperatures.add(0.0f);
			costs.add(0.0f);
		}
		// The thread is built here but started only by start.
		worker =  new Thread(new PollingTask(this));
		voltagePair[0] = 0.0f;
		voltagePair[1] = 0.0f;
		currentPair[0] = 0.0f;
		currentPair[1] = 0.0f;
		// Arguments are (duty, level), the same order handleFanTemp uses when a reply overwrites
		// an entry.
		this.fanTempRanges[0] = new FanTempRange(10.0f, 30.0f);
		this.fanTempRanges[1] = new FanTempRange(30.0f, 40.0f);
		this.fanTempRanges[2] = new FanTempRange(50.0f, 60.0f);
		this.fanTempRanges[3] = new FanTempRange(70.0f, 70.0f);
	}
	
	// keeps the newest value first and at most nine entries
	protected synchronized List pushHistory(List list,	Float value) {
		// A full list [a..i] with new value x becomes [x, a..h], and the oldest entry falls off.
		list.add(0, value);
		if (list.size() > 9) {
			list.remove(9);
		}
		return list;
	}

	/**
	 * Any [M reply clears busy and querying, which ends a waitForIdle wait. An unmatched [M reply
	 * still clears both flags but leaves mode unchanged.
	 */
	protected void handleMode(String command) {
		log("Receive: " + command);
		busy = false;
		querying = false;
		// Reply codes and mode numbers map as [M1]→1, [M2]→0, [M3]→2, [M4]→3 and [M5]→4;
		// selectMode uses the reverse table.
		if (command.compareTo("[M1]") == 0) {
			mode = 1;
		} else if (command.compareTo("[M2]") == 0) {
			mode = 0;
		} else if (command.compareTo("[M3]") == 0) {
			mode = 2;
		} else if (command.compareTo("[M4]") == 0) {
			mode = 3;
		} else if (command.compareTo("[M5]") == 0) {
			mode = 4;
			// Entering mode 4 also sends the four [Q queries.
			requestSettings();
		}
	}

	public String[] getCurrencyCodes() {
		return this.currencyCodes;
	}
	
	protected void requestStatus() {
		sendCommand("[BQ]");
	}

	/**
	 * Sends [MQ] and loops on MainActivity.sleep until an [M reply clears querying, with no time
	 * limit. If a wait is already running, it returns at once without sending.
	 */
	public void waitForIdle() {
		if(querying == false) {
			querying = true;
			sendCommand("[MQ]");
			while(querying) {
				MainActivity.sleep(20);
			}
		}
	}

	protected void handleResponse(boolean parsing,String message) {
		log("Receive Response:" + message);
		// The field parsing, set by handleStartChar for this command, is tested here rather than
		// the argument. Prefixes are checked in order. [B2 replies complete the wait begun by
		// queryB3.
		if(this.parsing) {
			if (message.startsWith("[M")) {
				handleMode(message);
			} else if (message.startsWith("[V")) {
				handleVoltage(message);
			} else if (message.startsWith("[I")) {
				handleCurrent(message);
			} else if (message.startsWith("[R")) {
				handleSpeed(message);
			} else if (message.startsWith("[P")) {
				handlePowerFactor(message);
			} else if (message.startsWith("[T")) {
				handleTemperature(message);
			} else if (message.startsWith("[t")) {
				handleTempCode(message);
			} else if (message.startsWith("[SX")) {
				handleError(message);
			} else if (message.startsWith("[A")) {
				handleAlarm(message);
			} else if (message.startsWith("[D")) {
				handleDelay(message);
			} else if (message.startsWith("[B1")) {
				handleB1Response(message);
			} else if (message.startsWith("[B2")) {
				handleB3Response(message);
			} else if (message.startsWith("[m")) {
				handleFanTemp(message);
			} else {
				log("unknown command: " + message);
			}
		}else {
			// Outside parsing mode the text is a four-character model reply.
			if(!handleModel(message)) {
				log("unknown command: " + message);
			}
		}

	}
	
	protected void sendCommand(String command) {
		log("Send Request: " + command);
		this.connection.send(command);
	}
	/**
	 * Reply form is [mN, four digits, then ]. "[m13045]" gives payload "3045": level 30 and duty
	 * 45 × 10 = 450, stored in slot N − 1. A non-digit payload throws NumberFormatException, and
	 * onDataReceived drops the reply.
	 */
	protected void handleFanTemp(String command) {
		log("Receive: "+command);
		String payload = substringBetween(command, 3, 1);
		if (payload.length() != 4) {
			log("Invalid FANTemp command: " + command);
			return;
		}
		float level = Float.parseFloat(payload.substring(0, 2));
		float duty = Float.parseFloat(payload.substring(2, 4)) * 10.0f;
		// The digit after [m picks the slot. Any other digit leaves all four slots unchanged.
		if (command.startsWith("[m1")) {
			this.fanTempRanges[0] = new FanTempRange(duty, level);
		} else if (command.startsWith("[m2")) {
			this.fanTempRanges[1] = new FanTempRange(duty, level);
		} else if (command.startsWith("[m3")) {
			this.fanTempRanges[2] = new FanTempRange(duty, level);
		} else if (command.startsWith("[m4")) {
			this.fanTempRanges[3] = new FanTempRange(duty, level);
		}
	}

	// watts over a half-second sample to kWh, scaled by the configured rate
	protected float computeCost(float f) {
		f = f / 1000.0f;
		f *= 0.00013888889f;
		// The rate is electricityRate parsed as a float. It must be numeric or Float.valueOf throws,
		// and the default "0.00" makes every result 0.
		f *= Float.valueOf(this.getElectricityRate());
		return f;
	}

	protected void handleVoltage(String command) {
		// The payload sits between the three-character prefix and the closing bracket: "[V1230.5]"
		// gives "230.5".
		final String text = substringBetween(command, 3, 1);
		if (!this.isVoltageText(text)) {
			log("Invalid V command: " + command);
			return;
		}
		Float value = Float.valueOf(text);
		if (command.startsWith("[V1")) {
			voltages = pushHistory(voltages,value);
			// V1 readings alternate between slots 0 and 1, so voltagePair always holds the last
			// two for accumulateCost.
			voltagePair[voltageIndex%2] = value;
			voltageIndex++;
		} else if (command.startsWith("[V2")) {
			voltages2 = pushHistory(voltages2,value);
		} else if (command.startsWith("[V3")) {
			voltages3 = pushHistory(voltages3,value);
		} else if (command.startsWith("[V4")) {
			voltages4 = pushHistory(voltages4,value);
		} else if (command.startsWith("[V5")) {
			voltages5 = pushHistory(voltages5,value);
		} else if (command.startsWith("[V6")) {
			voltages6 = pushHistory(voltages6,value);
		}
	}

	/**
	 * Casts the product to int, which truncates toward zero: 230.5 × 1.5 = 345.75 gives 345.0.
	 */
	protected float multiplyToInt(final float a, final float b) {
		return (int) (a * b);
	}

	/**
	 * Accepts digits with an optional point and up to two decimals. "230", "230." and "230.55"
	 * pass; "-1", ".5" and "230.555" fail, so the following Float.valueOf cannot throw.
	 */
	protected boolean isVoltageText(String command) {
		return Pattern.matches("^[0-9]+\\.{0,1}[0-9]{0,2}$", command);
	}

	protected void handleCurrent(String command) {
		final String text = substringBetween(command, 3, 1);
		if (!this.isCurrentText(text)) {
			log("Invalid I command: " + command);
			return;
		}
		Float value = Float.valueOf(text);
		if (command.startsWith("[I1")) {
			currents1 = pushHistory(currents1,value);
			// Same alternation as voltagePair, pairing I1 readings with V1 readings for
			// accumulateCost.
			currentPair[currentIndex%2] = value;
			currentIndex++;
		} else if (command.startsWith("[I2")) {
			currents2 = pushHistory(currents2,value);
		} else if (command.startsWith("[I3")) {
			currents3 = pushHistory(currents3,value);
		} else if (command.startsWith("[I4")) {
			currents4 = pushHistory(currents4,value);
		} else if (command.startsWith("[I5")) {
			currents5 = pushHistory(currents5,value);
		}else if (command.startsWith("[I6")) {
			currents6 = pushHistory(currents6,value);
		}
	}

	protected boolean isCurrentText(String text) {
		return Pattern.matches("^[0-9]+\\.{0,1}[0-9]{0,2}$", text);
	}

	/**
	 * Unlike V and I, the payload is not validated, so a non-numeric value throws
	 * NumberFormatException, and onDataReceived drops the reply. The same holds for power factor
	 * and temperature.
	 */
	protected void handleSpeed(String message) {
		log("Receive: "+message);
	       final String text = this.substringBetween(message, 3, 1);
	       final Float value = Float.valueOf(text);
	       speeds = pushHistory(speeds,value);
	}

	/**
	 * Drops startIndex characters from the front and offsetN from the end. A string shorter than
	 * their sum, such as "[V]", throws StringIndexOutOfBoundsException, which onDataReceived
	 * catches as a RuntimeException.
	 */
	protected String substringBetween(String string, int startIndex, int offsetN) {
		return string.substring(startIndex, string.length() - offsetN);
	}

	protected void handlePowerFactor(String message) {
		log("Receive: "+message);
       final String text = this.substringBetween(message, 3, 1);
        final Float value = Float.valueOf(text);
        powerFactors = this.pushHistory(powerFactors, value);	
	}

	protected void handleTemperature(String message) {
		log("Receive: "+message);
		final String text = this.substringBetween(message, 3, 1);
        final Float value = Float.valueOf(text);
        temperatures = this.pushHistory(temperatures, value);	
	}

	protected void handleTempCode(String message) {
		log("Receive: "+message);
		this.sensorTag = this.substringBetween(message, 3, 1);
	}

	protected void handleError(String message) {
		log("Receive: "+message);
      final String text = this.substringBetween(message, 3, 1);
        // A non-integer payload such as "1.5" throws NumberFormatException, and the reply is
        // dropped.
        this.errorCode = Integer.parseInt(text);
	}

	/**
	 * Accepts only a four-character reply that starts with C or F. The model name is the three
	 * characters after the letter, so "F123" gives "123".
	 */
	protected boolean handleModel(String message) {
		boolean result = true;
	       this.log("Receive: "+message);
	        if (message.startsWith("C") && message.length() == 4) {
	            this.model = ModelType.MODEL1200W;
	            this.modelName = message.substring(1, message.length());
	        } else if (message.startsWith("F") && message.length() == 4) {
	            this.model = ModelType.MODEL1500W;
	            this.modelName = message.substring(1, message.length());
	        } else {
	        	result = false;
	        }
		return result;
	}

	// appends incoming data and dispatches every complete command in the buffer
	public synchronized void onDataReceived(String data) {
		// An empty read returns without touching the buffer.
		if(data.length() == 0) {
			return;
		}
		buffer.append(data);
		int i = 0;

        // Each outer pass strips leading spaces, checks the first character, then scans for the
        // end of one command. For example, the buffer "[V1230.5][I1" dispatches "[V1230.5]", then
        // stops and keeps "[I1" until a later call brings its ']'.
        while (buffer.length() != 0) {
            while (buffer.charAt(0) == ' ') {
                this.buffer = new StringBuffer(this.buffer.substring(1, this.buffer.length()));
                if (this.buffer.length() == 0) {
                    break;
                }
            }
            if (this.buffer.length() == 0) {
                return;
            }
            // An unexpected first character discards the whole buffer, including any complete
            // commands later in it.
            if (!this.handleStartChar(this.buffer.charAt(0))) {
                this.log("discard command: " + this.buffer);
                this.buffer.setLength(0);
				return;
			}
            // i scans from the start of the buffer. After a dispatch it resets to 0. If no end is
            // found, i reaches the buffer length and the inner loop stops.
            do {
                if(i >= buffer.length())
                	break;
                 if (!isEndOfCommand(buffer.charAt(i), i)) {
                	 i++;
                     continue;
                 }
                 else{
                	 String command = this.buffer.substring(0, i + 1);
                     try {
                         this.handleResponse(parsing, command);
                     } catch (RuntimeException e) {
                         // A reply whose value can't be read is dropped; the rest still counts.
                         this.log("discard command: " + command);
                     }
                     // Cuts the dispatched command off the front before scanning resumes.
                     this.buffer = new StringBuffer(this.buffer.substring(i + 1, this.buffer.length()));
                     i = 0;
                     break;
                 }
        	}
        	while(true);
            // After a dispatch i is 0, so this stops only on an empty buffer. Otherwise it stops
            // when the scan ran past an incomplete command.
            if (i >= this.buffer.length()) {
                break;
            }
        }
	}
	
	// '[' starts a bracketed command, 'C' or 'F' a four-character model reply
	protected boolean handleStartChar(char ch) {
        boolean result = true;
        // Sets parsing as a side effect; isEndOfCommand and handleResponse then read that field
        // for this command.
        if(ch =='[') {
        	this.parsing = true;
        	result = true;
        }
        else {
	        switch (ch) {
	           case 'C':
	           case 'F':{
	                this.parsing = false;
	                break;
	            }
	            default:
	                result = false;
	                break;
	        }
        }
		return result;
	}

	/**
	 * Outside parsing mode the command ends at position 3, which gives the four characters
	 * handleModel expects.
	 */
	protected boolean isEndOfCommand(char ch, int pos) {
        if (this.parsing) {
            return ch == ']';
        }
        return pos == 3;
    }
    
    /**
     * Only the first call has an effect, and later calls keep the first context.
     */
    public void start(Context context) {
        if (!this.started) {
           this.context = context;
            this.started = true;
            this.worker.start();
           this.connection.start(this.context);
        }
    }
    
    /**
     * Sets stopped, then join waits until PollingTask sees it and leaves its loop, and only then
     * disconnects.
     */
    public void stop() {
        if (this.started) {
            this.started = false;
            this.stopped = true;
            try {
                this.worker.join();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            this.connection.disconnect();
        }
    }

	public void log(String info)
    {
        Log.w("BTDataPool", info);
    }

	/**
	 * Blocks, looping on MainActivity.sleep, until a [B1 reply arrives, with no time limit.
	 * Returns true only when the echoed payload equals the password sent.
	 */
	public boolean queryB1(String password) {
	       final String command = "[B1" + password + "]";

	        this.awaitingB1 = true;
	        this.b1Result = false;
	        this.pendingB1 = password;
	        this.sendCommand(command);
	        while (this.awaitingB1) {
	            MainActivity.sleep(100);
	        }
		return this.b1Result;
    }	
	protected void handleB1Response(String message){
		log("Receive: "+message);
        final String text = this.substringBetween(message, 3, 1);
        if (text.compareTo(this.pendingB1) == 0) {
            this.b1Result = true;
        } else {
            this.b1Result = false;
        }
        this.awaitingB1 = false;
	}
	
	/**
	 * Blocks until a [B2 reply clears awaitingB3. Every tenth pass (n = 10, 20, ...) sends [BQ]
	 * again while waiting.
	 */
	public boolean queryB3(String password){
	       final String command = "[B3" + password + "]";
	        int n = 0;

	        this.awaitingB3 = true;
	        this.b3Result = false;
	        this.sendCommand(command);
	        while (this.awaitingB3) {
	            MainActivity.sleep(100);
	            if (++n % 10 == 0) {
	                this.requestStatus();
	            }
	        }
	        
		return this.b3Result;
	}
	
	protected void handleB3Response(String message){
		log("Receive: "+message);
		final String text = this.substringBetween(message, 3, 1);
		// Only the payload "1" counts as success.
		if(text.compareToIgnoreCase("1") == 0)
		{
			this.b3Result  = true;
		}else
			this.b3Result = false;
		this.awaitingB3 = false;
	}
	
	public boolean isConnected() {
		return connection.isReady();
	}

	public boolean isConnecting() {
		return connection.isConnecting();
	}

	/**
	 * Multiplies the newest V1 reading by the newest I1 reading and truncates the result to a
	 * whole number.
	 */
	public float getInputPower() {
		return this.multiplyToInt(this.getVoltage(), this.getCurrent1());
	}

	public synchronized float[] getCurrent1Scaled() {
		return scaleArray(toFloatArray(currents1), 20.0f, 0.0f);
	}

    public float getVoltage2Ratio() {
    return ratio(firstValue(voltages2),5.3f, 4.7f);
}
	public float getVoltage3Ratio() {
		return ratio(firstValue(voltages3),3.5f, 3.1f);
	}

	public float getVoltage4Ratio() {
		return ratio(firstValue(voltages4),5.3f, 4.7f);
	}

	/**
	 * Each ratio getter maps the newest reading onto its own window. For voltages5, 12.0 in
	 * 11.4..12.6 gives 0.6 / 1.2 = 0.5.
	 */
	public float getVoltage5Ratio() {
		return ratio(firstValue(voltages5),12.6f, 11.4f);
	}
    public float getVoltage6Ratio() {
    return ratio(firstValue(voltages6),12.6f, 11.4f);
}

	public float getCurrent2Ratio() {
		return ratio(firstValue(currents2),30.0f, 0.0f);
	}

	public float getCurrent3Ratio() {
		return ratio(firstValue(currents3),25.0f, 0.0f);
	}

	public float getCurrent4Ratio() {
		return ratio(firstValue(currents4),3.0f, 0.0f);
	}
    public float getCurrent5Ratio() {
    return ratio(firstValue(currents5),65.0f, 0.0f);
}
	public float getCurrent6Ratio() {
	    return ratio(firstValue(currents6),65.0f, 0.0f);
	}
	// maps a value (capped at b) onto the range c..b, at most 0.99
	public float ratio(final float a, final float b, final float c) {
	       float a2;
           if (a >= b) {
               a2 = b;
           } else {
                a2 = a;
           }
           final float a3;
           if (b - c != 0.0f) {
               a3 = (
                       a2 - c) / (
                          b - c);
               if (!(a3 >= 0.99f)) {
                      return a3;
                  }
              }
           return 0.99f;
	}

	/**
	 * Each call also moves the smoothing state forward, so calling it twice on different readings
	 * changes what the next call returns.
	 */
	public float getFilteredPower() {
		final float weightedSum = this.weightedSum(this.getVoltage5(), this.getCurrent5(), this.getVoltage6(), 
				this.getCurrent6(),this.getVoltage2(), this.getCurrent2(), this.getVoltage3(), this.getCurrent3(), this.getVoltage4(), this.getCurrent4());
       if (this.smoothedPower == 0.0f) {
           this.smoothedPower = weightedSum;
           return this.smoothedPower;
       }
               // Returns the average of the previous and current raw sums but stores the raw sum.
               // With 100 then 200, it returns 150 and keeps 200.
               final float smoothedPower = (this.smoothedPower + weightedSum) / 2.0f;
               this.smoothedPower = weightedSum;
               return smoothedPower;
	}
    /**
     * Sums five volt-amp products and truncates the total to a whole number.
     */
    protected float weightedSum(final float volts1, final float amps1, final float volts2, 
    		final float amps2, final float volts3, final float amps3, final float volts4, 
    		final float amps4, final float volts5, final float amps5) {
        return (int)(volts1 * amps1 + volts2 * amps2 + volts3 * amps3 
        	+ volts4*amps4 + volts5*amps5);
    }

	public synchronized float getCurrent1() {
	    return firstValue(currents1);
	}

	public synchronized float getCurrent2() {
		return firstValue(currents2);
	}

	public synchronized float getCurrent3() {
		return firstValue(currents3);
	}

	public synchronized float getCurrent4() {
		return firstValue(currents4);
	}
	
	public synchronized float getCurrent5() {
		return firstValue(currents5);
	}
  public synchronized float getCurrent6() {
  return firstValue(currents6);
}
	public synchronized float[] getVoltageArray() {
		return toFloatArray(voltages);
	}

	public synchronized float[] getVoltage2Array() {
		return toFloatArray(voltages2);
	}

	public synchronized float[] getVoltage3Array() {
		return toFloatArray(voltages3);
	}

	public synchronized float[] getVoltage4Array() {
		return toFloatArray(voltages4);
	}

	public synchronized float[] getVoltage5Array() {
		return toFloatArray(voltages5);
	}
	public synchronized float[] getVoltage6Array() {
	return toFloatArray(voltages6);	}

	public synchronized float[] getCurrent1Array() {
		return toFloatArray(currents1);
	}

	public synchronized float[] getCurrent2Array() {
		return toFloatArray(currents2);
	}

	public synchronized float[] getCurrent3Array() {
		return toFloatArray(currents3);
	}

	public synchronized float[] getCurrent4Array() {
		return toFloatArray(currents4);
	}

	public synchronized float[] getCurrent5Array() {
		return toFloatArray(currents5);
	}
public synchronized float[] getCurrent6Array() {
	return toFloatArray(currents6);}
	
	/**
	 * Returns 0 for an empty list. The cast unboxes the Float that pushHistory stored.
	 */
	private float firstValue(List list) {
		return list.size() == 0 ? 0.0f : (Float) list.get(0);
	}

	/**
	 * Copies into a new array, so the caller cannot change the history through it.
	 */
	protected float[] toFloatArray(List list) {
        float[] ret = new float[list.size()];
        for(int i = 0 ; i < list.size() ; i++)
        ret[i] = (Float) list.get(i);
        return ret;
    }
    
    public float[] getPowerArray() {
        final float[] voltage5Array = this.getVoltage5Array();
        final float[] current5Array = this.getCurrent5Array();
        final float[] voltage6Array = this.getVoltage6Array();
        final float[] current6Array = this.getCurrent6Array();
        final float[] voltage2Array = this.getVoltage2Array();
        final float[] current2Array = this.getCurrent2Array();
        final float[] voltage3Array = this.getVoltage3Array();
        final float[] current3Array = this.getCurrent3Array();
        final float[] voltage4Array = this.getVoltage4Array();
        final float[] current4Array = this.getCurrent4Array();
        // The length comes from voltages5. Every history list has the same size, so index i is
        // valid in all ten arrays.
        final float[] ret = new float[voltage5Array.length];
        for (int i = 0; i < ret.length; ++i) {
             ret[i] = this.weightedSum(voltage5Array[i], current5Array[i], voltage6Array[i], 
            		 current6Array[i],voltage2Array[i], current2Array[i], 
                     voltage3Array[i], current3Array[i], voltage4Array[i], current4Array[i]);
        }
       return ret;
    }

    public float[] getInputPowerArray() {
        final float[] voltageArray = this.getVoltageArray();
        final float[] current1Array = this.getCurrent1Array();
        final float[] ret = new float[voltageArray.length];
        for (int i = 0; i < ret.length; ++i) {
            ret[i] = this.multiplyToInt(voltageArray[i], current1Array[i]);
        }
        return ret;
    }

    public float[] getPowerScaledArray() {
        final float[] powerArray = this.getPowerArray();
        final float[] ret = new float[powerArray.length];
        for (int i = 0; i < ret.length; ++i) {
            // Output power is mapped from 300..2000 here, while input power below is mapped from
            // 0..2000.
            ret[i] = this.ratio(powerArray[i], 2000.0f, 300.0f);
        }
        return ret;
    }

    public float[] getInputPowerScaledArray() {
        final float[] inputPowerArray = this.getInputPowerArray();
        final float[] ret = new float[inputPowerArray.length];
        for (int i = 0; i < ret.length; ++i) {
            ret[i] = this.ratio(inputPowerArray[i],2000.0f, 0.0f);
        }
        return ret;
    }

    /**
     * Calls getFilteredPower, so it advances that method's smoothing state.
     */
    public float getEfficiency() {
        return this.safeRatio(this.getFilteredPower(), this.getInputPower());
    }

    /**
     * Divides f1 by f2 and caps the result at 0.99; a zero divisor gives 0.99. Example: 900 / 1000
     * = 0.9.
     */
    protected float safeRatio(final float f1, final float f2) {
       if (f2 != 0.0f) {
           final float a = f1 / f2;
            if (!(a >= 0.99f)) {
                return a;
            }
        }
       return 0.99f;
    }

    public float[] getEfficiencyArray() {
        final float[] powerArray = this.getPowerArray();
        final float[] inputPowerArray = this.getInputPowerArray();
        final float[] ret = new float[powerArray.length];
        for (int i = 0; i < ret.length; ++i) {
            if (inputPowerArray.length == 0) {
                ret[i] = 0.0f;
            } else {
                ret[i] = this.safeRatio(powerArray[i], inputPowerArray[i]);
            }
        }
        return ret;
    }
    
    public synchronized float[] getSpeedArray() {
        return this.scaleArray(this.toFloatArray(this.speeds),3000.0f, 0.0f);
    }

    public synchronized float[] getTemperatureArray() {
        return this.scaleArray(this.toFloatArray(this.temperatures),80.0f, 0.0f);
    }

    protected float[] scaleArray(final float[] array, final float n, final float n2) {
        final float[] ret = new float[array.length];
        for (int i = 0; i < array.length; ++i) {
            ret[i] = this.ratio(array[i], n, n2);
        }
        return ret;
    }
    
    public synchronized float getSpeedScaled() {
    	return ratio(firstValue(speeds),  3000.0f , 0.0f);
    }
    
    public synchronized float getTemperatureScaled() {
    	return ratio(firstValue(temperatures), 80.0f, 0.0f);
    }

    /**
     * Prices the last two V1/I1 pairs and stores their sum as one cost history entry. The same
     * pairs are priced again on each call until new V1 and I1 readings replace them.
     */
    public float accumulateCost() {
        ++this.sampleCount;
        final float power1 = this.multiplyToInt(this.voltagePair[0], this.currentPair[0]);
        final float power2 = this.multiplyToInt(this.voltagePair[1], this.currentPair[1]);
        final float cost1 = this.computeCost(power1);
        final float cost2 = this.computeCost(power2);
        this.costs = this.pushHistory(this.costs, cost1 + cost2);
        return cost1 + cost2;
    }
    
    public synchronized float[] getCostArray() {
        // The scale runs from 0 up to the cost of 2000 W on both pairs. computeCost throws if the
        // rate is not numeric. With the default rate "0.00" that top is 0, so ratio returns 0.99
        // for every entry.
        final float[] value = this.scaleArray(this.toFloatArray(this.costs),computeCost(2000.0f) * 2.0f, computeCost(0.0f) * 2.0f);
        for (int i = 0; i < value.length; ++i) {
            // Inverted, so a cost at half the top gives 1 − 0.5 = 0.5 and a zero cost gives 1.0.
            value[i] = 1.0f - value[i];
        }
        return value;
    }

    /**
     * Sends the four queries back to back without waiting for replies.
     */
    public void requestSettings() {
         sendCommand("[Q1]");
         sendCommand("[Q2]");
            sendCommand("[Q3]");
            sendCommand("[Q4]");
    }

    public synchronized float getSpeed() {
        return firstValue(speeds);
    }

    /**
     * Returns without sending while busy or when mode is already current. The mode field changes
     * only when the device answers with an [M reply.
     */
    public void selectMode(final int mode) {
        if (this.busy) {
            return;
        }
        if (mode == this.mode) {
            return;
        }
        // A mode outside 0 to 4 leaves command empty, so nothing is sent.
        String command = "";
        if (mode == 1) {
            command = "[M1]";
        } else if (mode == 0) {
            command = "[M2]";
        } else if (mode == 2) {
            command = "[M3]";
        } else if (mode == 3) {
            command = "[M4]";
        } else if (mode == 4) {
            command = "[M5]";
        }
        if (command.length() > 0) {
           sendCommand(command);
        }
    }
    
    /**
     * currencyIndex is kept in range by setCurrency, which only sets valid positions.
     */
    public String getCurrencySymbol() {
        return this.currencySymbols[this.currencyIndex];
    }
    
    public String getCurrencyCode() {
        return this.currencyCodes[this.currencyIndex];
    }

    protected void handleDelay(final String message) {
        this.log("Receive: " + message);
        // The value is parsed as a float and truncated: "[D20.7]" stores 20.
        this.delay = (int) Float.parseFloat(this.substringBetween(message, 3, 1));
    }

    protected void handleAlarm(final String message) {
        this.log("Receive: " + message);
        // The value is truncated before it is stored, so "[A12.1]" gives 12.0.
        this.alarmLimit = (int) Float.parseFloat(this.substringBetween(message, 3, 1));
    }

    /**
     * These array versions use the same windows as the single-value ratio getters above.
     */
    public synchronized float[] getVoltage2RatioArray() {
        return this.scaleArray(this.toFloatArray(this.voltages2), 5.3f, 4.7f);
    }

    public synchronized float[] getVoltage3RatioArray() {
        return this.scaleArray(this.toFloatArray(this.voltages3), 3.5f,3.1f);
    }

    public synchronized float[] getVoltage4RatioArray() {
        return this.scaleArray(this.toFloatArray(this.voltages4), 5.3f,4.7f);
    }

    public synchronized float[] getVoltage5RatioArray() {
        return this.scaleArray(this.toFloatArray(this.voltages5), 12.6f,11.4f);
    }
    public synchronized float[] getVoltage6RatioArray() {
        return this.scaleArray(this.toFloatArray(this.voltages6), 12.6f,11.4f);
    }

    public synchronized float[] getCurrent2RatioArray() {
        return this.scaleArray(this.toFloatArray(this.currents2), 30.0f, 0.0f);
    }

    public synchronized float[] getCurrent3RatioArray() {
        return this.scaleArray(this.toFloatArray(this.currents3), 25.0f, 0.0f);
    }

    public synchronized float[] getCurrent4RatioArray() {
        return this.scaleArray(this.toFloatArray(this.currents4), 3.0f, 0.0f);
    }

    public synchronized float[] getCurrent5RatioArray() {
        return this.scaleArray(this.toFloatArray(this.currents5), 65.0f, 0.0f);
    }
public synchronized float[] getCurrent6RatioArray() {
        return this.scaleArray(this.toFloatArray(this.currents6), 65.0f, 0.0f);
    }

    /**
     * V1 readings are mapped from 0..300.
     */
    public synchronized float[] getVoltageScaled() {
        return this.scaleArray(this.toFloatArray(this.voltages), 300.0f, 0.0f);
    }
    
    public synchronized float[] getPowerFactors() {
        return this.toFloatArray(this.powerFactors);
    }

	public synchronized ModelType getModel() {
		return model;
	}

	public synchronized float getVoltage() {
		return this.firstValue(this.voltages);
	}

	public synchronized float getVoltage2() {
		return this.firstValue(this.voltages2);
	}

	public synchronized float getVoltage3() {
		return this.firstValue(this.voltages3);
	}

	public synchronized float getVoltage4() {
		return this.firstValue(this.voltages4);
	}

	public synchronized float getVoltage5() {
		return this.firstValue(this.voltages5);
	}
    public synchronized float getVoltage6() {
        return this.firstValue(this.voltages6);
    }

	public synchronized int getMode() {
		return mode;
	}
	
	/**
	 * Builds a pattern of intSize zeros, a point and pointSize zeros. formatDecimal(3.14159f, 2,
	 * 1) uses "00.0" and gives "03.1".
	 */
	public static String formatDecimal(float data,int intSize,int pointSize){

		String formatstr="";
		for(int i=0;i<intSize;i++){
			formatstr+="0";
		}
		formatstr+=".";
		for(int j=0;j<pointSize;j++){
			formatstr+="0";
		}
		DecimalFormat formatter = new DecimalFormat(formatstr);
		String result = formatter.format(data);			
		return result;

	}

	public synchronized float getPowerFactor() {
		return firstValue(this.powerFactors);
	}

	public boolean isFirstTimeLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("BTDataPool", Context.MODE_PRIVATE);
		// A missing key defaults to "1". Empty or "1" counts as a first login; any other stored
		// value does not.
		String login = sp.getString(firstLoginKey, "1");
		if(login.length() == 0) {
			return true;
		}
		else {
			if(login.compareTo("1") == 0)
				return true;
			else 
				return false;
		}
	
	}

	/**
	 * commit writes to the "BTDataPool" preferences before returning.
	 */
	public void savePassword(Context context, String pw) {
		SharedPreferences sp = context.getSharedPreferences("BTDataPool", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(passwordKey, pw);
		editor.commit();
		
	}

	/**
	 * Stores the flag as the string "1" or "0", which isFirstTimeLogin reads back.
	 */
	public void saveFirstLoginFlag(Context context, boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences("BTDataPool", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int login = 0;
		if(isFirst == true) {
			login = 1;
		}
		else {
			login = 0;
		}
		editor.putString(firstLoginKey, String.valueOf(login));
		editor.commit();
	}

	public FanTempRange[] getFanTempRanges() {
		return fanTempRanges;
	}

	/**
	 * index must be 0 to 3. The command mirrors handleFanTemp: index 0, level 30 and duty 450
	 * give "[m13045]". The four-digit round trip holds only for a level from 10 to 99 and a duty
	 * below 1000.
	 */
	public void setFanTempRange(int index, FanTempRange range) {
		fanTempRanges[index] = range;
        // The local slot is updated before the command is sent, without waiting for a reply.
        String command = "[m" + (index+1) + (int)range.level;
        final int dutyDigits = (int) (range.duty / 10.0);
        // A single-digit duty is padded: index 1, level 40 and duty 50 give "[m24005]".
        if (dutyDigits < 10) {
	        command += "0";
	        command += dutyDigits;
        }else {
            command += dutyDigits;
        }
        command += "]";
        sendCommand(command);
	}

	/**
	 * Converts only when the unit is "℉": 25 becomes 77, while a reading of exactly 0 stays 0.
	 */
	public synchronized float getTemperature() {
		float temperature = firstValue(this.temperatures);
		if(tempUnit.equals("℉")) {
        	if(temperature != 0) {
        		temperature = celsiusToFahrenheit(temperature);
        	}
        }
		return temperature;
	}
	
	/**
	 * Zero padding adds no digits of value, so the whole-number reading comes back unchanged.
	 */
	public int zeroPad(int value) {
		return value;
	}

	/**
	 * Example: 100 gives 9 × 100 / 5 + 32 = 212.
	 */
	public static float celsiusToFahrenheit(float celsius) {
		  return (9 * celsius / 5) + 32;
		 }

	public void setTempUnit(String tempUnit) {
		this.tempUnit = tempUnit;
	}

	public void setElectricityRate(String electricityRate) {
		this.electricityRate = electricityRate;
	}

	/**
	 * Matches codes ignoring case. An unknown code falls back to index 0, AUD.
	 */
	public void setCurrency(String currency) {
		this.currencyIndex = 0;
        for (int i = 0; i < this.currencyCodes.length; ++i) {
            if (this.currencyCodes[i].compareToIgnoreCase(currency) == 0) {
                this.currencyIndex = i;
                break;
            }
        }
	}

	public String getTempUnit() {
		return this.tempUnit;
	}

	public String getElectricityRate() {
		return this.electricityRate;
	}

	public String getDefaultPassword() {
		return "0000";
	}

	/**
	 * Uses the context saved by start, which is still null if start has not been called.
	 */
	public void connect() {
		connection.start(context);
	}

	/**
	 * Returns "" when no password has been saved.
	 */
	public String getPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences("BTDataPool", Context.MODE_PRIVATE);
		String ret = sp.getString(passwordKey, "");
		return ret;
	}
	
	public void requestTemperature() {
	       sendCommand("[tQ]");
	}
	
	public void requestSensorStatus() {
	       sendCommand("[SQ]");
	}

	/**
	 * Looked up only once a context is set, then cached. On an exception it stays empty, and the
	 * next call tries again.
	 */
	public String getAppVersion() {
		if(appVersion.length() == 0) 
		{
			if(this.context != null) {
				try {
				appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
				}catch(Exception ex) {}
			}
		}
		return appVersion;
	}


}
