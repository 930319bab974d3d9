/*
 * Static helpers shared by the library: tagged console logging with per-tag debug switches, and a
 * time zone read once from the app properties file. It also holds platform checks based on marker
 * files, a validated serial code, Japanese date and time strings, and error reports written as
 * JSON files. getTimeString and getDateString depend on getTimeZone and getLocale. The first two
 * PutErrorLogFile overloads fill a LibError and hand it to the third, which timestamps and writes
 * it.
 */
package jp.galbevel.RobotLib;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class CRobotUtil {
	public static boolean EnableInfoOut = true;
	public static boolean EnableErrorOut = true;
	
	public static final int LOGLEVEL_INFO = 0;
	public static final int LOGLEVEL_DEBUG = 1;
	/**
	 * A tag counts as disabled until setDebugOut enables it, so a tag missing from the map prints
	 * nothing.
	 */
	private static  HashMap<String,Boolean> OutputDebugLogEn = new HashMap<String,Boolean>();
	
	public static final String VSTONEMAGIC_HOME = "/home/galbevel/vstonemagic/";
	public static final String APP_HOME = VSTONEMAGIC_HOME + "app/jar/";
	public static final String APP_PROP_FILEPATH = APP_HOME + "app.properties";
	
	/**
	 * Prints "[Info][TAG]msg" to stdout; Err prints the same shape to stderr.
	 */
	public static void Log(String TAG,String msg){
		System.out.print("[Info][" + TAG + "]" + msg + "\n");
	}
	
	public static void Err(String TAG,String msg){
		System.err.print("[Error][" + TAG + "]" + msg + "\n");
	}
	
	public static void Debug(String TAG,String msg){
		
		Boolean b = OutputDebugLogEn.get(TAG);
		if(b != null && b)
			System.out.print("[Debug][" + TAG + "]" + msg + "\n");
	}
	
	public static void setDebugOut(String TAG,Boolean enable){
		OutputDebugLogEn.put(TAG, enable);
	}
	
	/**
	 * An interruption is swallowed, so the wait may end early.
	 */
	public static void wait(int msec){
		try{ Thread.sleep(msec);}catch(Exception e){}
	}
	
	/**
	 * Prints every frame of the current stack to stdout, including getStackTrace and calledFrom
	 * themselves.
	 */
	public static void calledFrom(){
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		String ret = "";
		for(int i=0; i<steArray.length; i++) {
	        System.out.printf("%s: %s%n", "getStackTrace", steArray[i]);
	    }
	}

    /**
     * Cache filled by the first getTimeZone call; once it is non-null, the file is not read again.
     */
    public static TimeZone timezone = null;
    /**
     * Loaded once and cached. If the file is missing, unreadable or has no TimeZone key, the JVM
     * default zone is used. An unrecognized ID yields GMT rather than the default.
     */
    public static  TimeZone getTimeZone(){
        if(timezone != null) return  timezone;
        Properties prop = new Properties();
        try (InputStreamReader reader = new InputStreamReader (new FileInputStream (
                    new File (APP_PROP_FILEPATH)), "UTF-8")) {
            prop.load(reader);
            String id = getPropValue(prop, "TimeZone");
            if(id != null) timezone = TimeZone.getTimeZone(id);
        } catch (
                FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(timezone == null) timezone = TimeZone.getDefault();
        return timezone;
    }

    public static Locale getLocale(){
        return Locale.JAPAN;
    }

    /**
     * Any exception during lookup is swallowed and returns null, the same as a missing key.
     */
    private static String getPropValue(Properties prop,String key){
        String ret = null;
        try{
            ret = prop.getProperty(key);
        } catch(Exception e){
        }
        return ret;
    }

    /**
     * Owns its own Timer: the constructor schedules the task at once, so exec runs msec
     * milliseconds after construction with no further call. After exec returns, run cancels the
     * timer so its thread can end.
     */
    public static abstract class OneShotTimerTask extends TimerTask{
        public Timer timer;

        public OneShotTimerTask(long msec){
            timer =new Timer();
            timer.schedule(this, msec);
        };

        @Override
        public void run() {
            exec();
            timer.cancel();
        }

        public abstract void exec();
    }
    /**
     * Read once at class load and lowercased, so the prefix test ignores case.
     */
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();
    public static boolean isWindows(){
        return OS_NAME.startsWith("windows");
    }
    /**
     * Each platform check only tests for a marker file under VSTONEMAGIC_HOME, so more than one
     * can be true.
     */
    public static boolean isEdison(){
        return (new File(VSTONEMAGIC_HOME + "vsmd_edison")).exists();
    }
    public static boolean isRpi(){
        return (new File(VSTONEMAGIC_HOME + "vsmd_rpi")).exists();
    }
    public static boolean isGrosseTete(){
        return (new File(VSTONEMAGIC_HOME + "vsmd_grossetete")).exists();
    }

    public final static String CONFIG_FILE_SERIALCODE = "/home/galbevel/vstonemagic/update/lcc.conf";
    public final static String CONFIG_FILE_SERIALCODE_WIN = "\\GalbevelMagicData\\lcc.conf";
    /**
     * Reads only the first line. Returns null if the file is missing or empty, or if any character
     * is outside the set in data. "12FX" comes back unchanged, while "12fx" gives null because
     * lowercase letters are not in the set. An empty first line passes and returns "".
     */
    public static String getSerialCode(){
        String filepath = CONFIG_FILE_SERIALCODE;
        if(CRobotUtil.isWindows()){
            String userProfile = System.getProperty("user.home");
            filepath = userProfile + CONFIG_FILE_SERIALCODE_WIN;
        }
        String data = "0123456789FRSWXZ";
        boolean error = false;
        String line = null;
        BufferedReader rd = null;
        try{
            File f = new File(filepath);
            rd = new BufferedReader(
                    new InputStreamReader(new FileInputStream(f)));
            line = rd.readLine();
            for(int i=0;i<line.length();i++){
                String c = line.substring(i, i+1);
                if(data.indexOf(c) < 0){
                    error = true;
                    break;
                }
            }
        }
        catch( Exception e){
            e.printStackTrace();
            error = true;
        }finally{
            if(rd != null){
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        if(error) return null;
        return line;
    }

    public static String getTimeString(){
        // Unpadded hour, minute and second with Japanese unit characters, in the configured zone.
        SimpleDateFormat sdf_time = new SimpleDateFormat( "H時　m分　s秒", CRobotUtil.getLocale());
        sdf_time.setTimeZone(CRobotUtil.getTimeZone());
        return sdf_time.format(Calendar.getInstance().getTime());
    }

    public static String getDateString(){
        // Unpadded month and day followed by the full weekday name in the Japanese locale.
        SimpleDateFormat sdf_date = new SimpleDateFormat( "yyyy年M月d日EEEE", CRobotUtil.getLocale());
        sdf_date.setTimeZone(CRobotUtil.getTimeZone());
        return sdf_date.format(Calendar.getInstance().getTime());
    }

    /**
     * Gson uses these field names as the JSON keys.
     */
    public static class LibError{
        public String ErrorCode;
        public String ErrorClass;
        public String Discription;
        public String date;
    }
    public static final String LibErrorFile = "/var/sota/sota_error";

    public static void PutErrorLogFile(Exception e){
        LibError error = new LibError();

        error.ErrorCode = (e.getClass().getName());

        // Frame 0 of a new exception is this method, so frame 1 names the class that called it.
        StackTraceElement[] es1 = (new Exception()).getStackTrace();
        error.ErrorClass = es1[1].getClassName();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(bos);
        // The full stack trace goes to an in-memory buffer that becomes Discription; the trace is
        // also printed to stderr.
        e.printStackTrace(pw);
        pw.flush();
        pw.close();

        try {
            bos.flush();
            bos.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.printStackTrace();
        error.Discription = new String(bos.toByteArray());

        CRobotUtil.PutErrorLogFile(error);
    }

    public static void PutErrorLogFile(String ErrorCode,String Discription){
        LibError error = new LibError();
        StackTraceElement[] es = (new Exception()).getStackTrace();
        error.ErrorClass = es[1].getClassName();
        error.ErrorCode = ErrorCode;
        error.Discription = Discription;

        CRobotUtil.PutErrorLogFile(error);
    }

    public static void PutErrorLogFile(LibError error){
        SimpleDateFormat sdf_dst = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Timestamp in an ISO-like form ending in a numeric UTC offset.
        error.date = sdf_dst.format(Calendar.getInstance(TimeZone.getTimeZone("JST")).getTime());

        Gson gson = new Gson();
        String json = gson.toJson(error);

        try {
            // Each report gets its own file, named LibErrorFile plus "_", the current milliseconds
            // and ".log". If the file can't be created, only a stack trace is printed.
            PrintWriter pw = new PrintWriter(new File(LibErrorFile + "_" + System.currentTimeMillis() + ".log"));
            pw.write(json);
            pw.flush();
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
