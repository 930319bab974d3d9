/*
 * Wraps a native face-analysis engine for fixed-size frames: detection of face rectangles,
 * facial-part points and head angle, face-feature extraction and matching, smile level, blink
 * scores, and age and sex estimates. Construction picks the frame size and an engine variant,
 * initialises the engine and loads the stored users; each analysis then needs its own init method
 * called first. Output flows forward: FaceDetect fills a FaceDetectResult, FacePartsDetect and
 * getFaceFeature read a face position from it, and the part points feed the smile, blink, age/sex
 * and parts-based feature calls. Each analysis also reports its outcome to the registered
 * FaceDetectUpdateListeners. A separate in-memory list of FaceUser records is kept in step with
 * JSON and PNG files in one directory.
 */
package jp.galbevel.camera;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jna.Pointer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.event.EventListenerList;

import jp.zentelio.lib.BlinkLibrary;
import jp.zentelio.lib.BlinkLibrary.BD_EYE_INFO;
import jp.zentelio.lib.BlinkLibrary.Blink_Score;
import jp.zentelio.lib.PFAGRLibrary;
import jp.zentelio.lib.PFAGRLibrary.AgeSexResult;
import jp.zentelio.lib.PFAGRLibrary.PFAGR_AGE_RESULT;
import jp.zentelio.lib.PFAGRLibrary.PFAGR_ETH_RESULT;
import jp.zentelio.lib.PFAGRLibrary.PFAGR_FACE_POSITION;
import jp.zentelio.lib.PFAGRLibrary.PFAGR_GEN_RESULT;
import jp.zentelio.lib.PFDRLibrary.PFDR_FACE_ANGLE;
import jp.zentelio.lib.PFIDLibrary;
import jp.zentelio.lib.PFIDLibrary.PFID_POINT;
import jp.zentelio.lib.SMILELibrary.SD_FACE_INFO;
import jp.galbevel.RobotLib.CRobotUtil;

/**
 * Holds one engine instance plus per-instance state (frame size, angle history, FPS timer, user
 * list), so calls on one object share all of it.
 */
public class FaceDetectLib{
	static final String TAG = "CFaceDetectThread";
	static final boolean D=false ;
	
	
	
	
	/**
	 * Set to true on the first doDetect call; nothing in this class sets it back to false.
	 */
	boolean result_detect=false;
	/**
	 * Overwritten by init according to frame size and handed to the engine as the minimum face
	 * width only in initFaceDetect, so a later change takes effect only after initFaceDetect runs
	 * again.
	 */
	public int min_face_size=40;
	int imagesize=0;
	/**
	 * Passed unchanged as the option argument of every pfid_detect call; the two fields below play
	 * the same role for parts detection and feature extraction.
	 */
	private short	pfid_option			= 1;

	private short	pfid_parts_option	= 2;

	private short	pfid_feature_option	= 2;

	
	/**
	 * Width and height go with every image buffer handed to the engine and size the photo built in
	 * saveFaceUser, so buffers must match them; init sets both.
	 */
	private short	width = 640;				/*!< 画像幅 	*/
	private short	height = 480;				/*!< 画像高さ	*/

	
	/**
	 * Mode-specific provider of the engine instance and of the ROM file names used by the init
	 * methods.
	 */
	private FaceDetectLibBase Facelib;
	private	CInterfaceFaceDetect libinstance;
	
	
	
	
	/**
	 * Each do* method loops over the array returned by getListeners, so adding or removing a
	 * listener during dispatch does not change the loop already running.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	public void addFaceDetectListener(FaceDetectUpdateListener listener) {
		listenerList.add(FaceDetectUpdateListener.class, listener);
	}
	public void removeFaceDetectListener(FaceDetectUpdateListener listener) {
		listenerList.remove(FaceDetectUpdateListener.class, listener);
	}
	
	
	/**
	 * Each listener gets its own clone of the frame, so one listener changing its bytes cannot
	 * affect the others or the caller. The try wraps the whole loop, so an exception from one
	 * listener is printed and the listeners after it are skipped.
	 */
	public void doDetect(FaceDetectResult result,byte [] image){
		
		
		try {
			//Checked Listeners
			result_detect=true;
			

			
			
			for(FaceDetectUpdateListener listener :listenerList.getListeners(FaceDetectUpdateListener.class)){
				listener.DetectFinish(result, image.clone());
				
				
			}
			
			
			
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		
	}
	
	
	/**
	 * Same dispatch pattern as doDetect; getSmile passes detect false together with the engine's
	 * negative return value as the level.
	 */
	public void doSmile(boolean detect,int smile){
		
		
		try {
			//Checked Listeners
			
			for(FaceDetectUpdateListener listener :listenerList.getListeners(FaceDetectUpdateListener.class)){
				listener.SmileFinish(detect,smile);
				
				
			}
			
			
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	public void doBlink(boolean detect,int left,int right){
		
		
		try {
			//Checked Listeners
			
			for(FaceDetectUpdateListener listener :listenerList.getListeners(FaceDetectUpdateListener.class)){
				listener.BlinkFinish(detect, left, right);
				
				
			}
			
			
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	public void doAgeandSex(boolean detect,int age,int sex){
		
		
		try {
			//Checked Listeners
			
			for(FaceDetectUpdateListener listener :listenerList.getListeners(FaceDetectUpdateListener.class)){
				listener.AgeandSexFinish(detect, age, sex);
				
				
			}
			
			
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * On a failed detection points and faceangle are both null, so listeners must check detect
	 * before using them.
	 */
	public void doPartsDetect(boolean detect,ArrayList<PFID_POINT> points,PFDR_FACE_ANGLE faceangle){
		
		
		try {
			//Checked Listeners
			
			for(FaceDetectUpdateListener listener :listenerList.getListeners(FaceDetectUpdateListener.class)){
				listener.PartsDetectFinish(detect, points,faceangle);
				
				
			}
			
			
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	
	
	/**
	 * Values for the MODE argument; each selects one engine variant in init.
	 */
	public static final int
	FACE_DETECT_MODE_SPEED			= 0,
	FACE_DETECT_MODE_ACCURACY		= 1,
	FACE_DETECT_MODE_MONITORING		= 2;
	
		
	
	/**
	 * 
	 * 顔検出コンストラクタ
	 * @param _imagesize
	 */
	public FaceDetectLib(int _imagesize)  throws IllegalArgumentException{

		
		init(_imagesize,FACE_DETECT_MODE_SPEED);
	}
	/**
	 * 顔検出コンストラクタ
	 * @param _imagesize IMAGE SIZE VGA:640*480 FULLHD:1920*1080
	 */
	public FaceDetectLib(int _imagesize,int MODE)  throws IllegalArgumentException{

		
		init(_imagesize,MODE);
	}
	
	/**
	 * The size switch runs before any engine is created, so an unsupported size throws without
	 * allocating native state. Example: PFID_IMAGE_SIZE_FULLHD sets 1920x1080 and a minimum face
	 * width of 150, VGA sets 640x480 and 40.
	 */
	private void init(int _imagesize,int MODE) throws IllegalArgumentException{
		switch(_imagesize){
		
			case PFIDLibrary.PFID_IMAGE_SIZE_VGA:
				width = 640;
				height = 480;
				min_face_size=40;
			break;
			
			case PFIDLibrary.PFID_IMAGE_SIZE_FULLHD:
				width = 1920;
				height = 1080;
				min_face_size=150;
				break;
			default:
				throw new IllegalArgumentException("not support Image size. Please set VGA or FULLHD");
				
		
		}
		
		switch(MODE){
		case FACE_DETECT_MODE_SPEED: 
			Facelib = new FaceDetectLibSpeed();
			break;
		case FACE_DETECT_MODE_ACCURACY:
			Facelib = new FaceDetectLibAccuracy();
			break;
		case FACE_DETECT_MODE_MONITORING:
			Facelib = new FaceDetectLibMonitoring();
			break;
		default:
			break;
		}
		
		CRobotUtil.Debug(TAG, "facelib.init");
		// All native calls in this class go through libinstance, which must be initialised before
		// any of the init* methods below.
		this.libinstance=Facelib.getINSTANCE();
		this.libinstance.init();
		CRobotUtil.Debug(TAG, "facelib.init end");
		
		
		
		
		
		
		// Kept for the engine init calls, which take the size code rather than the pixel
		// dimensions.
		this.imagesize = _imagesize;
		
		
		
		
		// Replaces userList with whatever is stored on disk at construction time.
		loadUserList();
	}	
	
	/**
	 * Releases the engine; the null check covers an instance whose init did not reach libinstance.
	 */
	public void uninit(){
		
		if(libinstance!=null){
			libinstance.uninit();
		}
	}
	
	
	
	
	/**
	 * Must run before FaceDetect. The detection ROM name comes from the mode's provider, and the
	 * minimum face width is applied after the engine is set up with it.
	 */
	public void initFaceDetect(){
		libinstance.initPfid("/home/galbevel/pux_faceu/bin/ROMfiles/"+Facelib.getPfdeRomName(), imagesize);
		libinstance.setPfidOptison((short) PFIDLibrary.PFID_CODE_MINFACEWIDTH, (short) min_face_size);
		
		
	}
	/**
	 * Every return path sets FPS and the detect flag and notifies listeners, so listeners see
	 * failed frames too; on success rect_list holds one Rectangle per detected face.
	 */
	public FaceDetectResult FaceDetect(byte [] image){
		CRobotUtil.Debug(TAG, "FaceDetect");
		FaceDetectResult	result = new FaceDetectResult();
		// The status is narrowed to short so it compares directly with the library's status
		// constants.
		short retData = (short) libinstance.pfid_detect(image, this.width, this.height, this.pfid_option, result.faces);
		// No face found: the result goes out with an empty rect_list and detect false.
		if(retData==PFIDLibrary.PFID_STATUS_NO_FACE){
			
			
			
			
			
			result.setFps(getFPS());
			
	        result.setDetect(false);
	        doDetect(result,image);
	    	return result;
		}
		
		
		
		// Any other non-OK status is reported exactly like no face, so callers cannot tell the two
		// apart from the result.
		if (PFIDLibrary.PFID_STATUS_OK != retData)
		{
			
			
			
			
			
			
			result.setFps(getFPS());
			
	        result.setDetect(false);
	        doDetect(result,image);
	    	return result;
		}
		// 検出した各顔の矩形をリストに追加する
		for ( int i=0; i<result.faces.num; i++ )
		{
			// Engine positions are left/top/right/bottom edges; for example l=100, t=80, r=180,
			// b=170 gives x=100, y=80, width=80, height=90.
			Rectangle	rect = new Rectangle();
			rect.x=result.faces.pos[i].rect_l;
			rect.y=result.faces.pos[i].rect_t;
			rect.width=result.faces.pos[i].rect_r - result.faces.pos[i].rect_l ;
			rect.height=result.faces.pos[i].rect_b - result.faces.pos[i].rect_t ;
			result.rect_list.add(rect);

			
		}
		
		result.setFps(getFPS());
        result.setDetect(true);
        doDetect(result,image);
		
		return result;
	}
	
	
	/**
	 * Time of the previous getFPS call; it starts at 0, so the first FPS value is 1000 divided by
	 * the whole epoch time in milliseconds and is close to zero.
	 */
	private long oldtime=0;
	
	/**
	 * Frames per second from the gap since the previous call, i.e. since the previous FaceDetect:
	 * a 50 ms gap gives 1000/50 = 20.0. Two calls in the same millisecond divide by zero in double
	 * arithmetic and return Infinity instead of throwing.
	 */
	private double getFPS(){
		final long now = Calendar.getInstance().getTimeInMillis();
		double ret =  (1000.0 / (now - oldtime));
		oldtime = now;
		return ret;
	}
	
	/**
	 * Sets up parts detection and the angle estimator; both are needed before FacePartsDetect with
	 * b_angleDetect true.
	 */
	public void initPartsDetect(){
		libinstance.initPfidParts("/home/galbevel/pux_faceu/bin/ROMfiles/PFID_dict_parts.bin", imagesize);
		libinstance.initPfdr();
		
		
	}
	
	
	
	/**
	 * Rolling windows of the last MaxSize angle samples, shared across all calls and faces on this
	 * instance, so samples from different faces interleave.
	 */
	ArrayList<Integer> log_Pitch = new ArrayList<Integer>();
	
	ArrayList<Integer> log_Roll 	= new ArrayList<Integer>();
	ArrayList<Integer> log_Yaw 	= new ArrayList<Integer>();
	
	int MaxSize=10;
	
	/**
	 * Works on face facenum of a result already filled by FaceDetect. It allocates a native buffer
	 * of PFID_FN_TOTAL_POINTS points, runs parts detection with or without angle estimation, reads
	 * the points back and stores them and the angle in result. On a non-OK status listeners get
	 * nulls and false is returned.
	 */
	public boolean FacePartsDetect(byte [] image,FaceDetectResult result,int facenum,boolean b_angleDetect){
		
		PFDR_FACE_ANGLE faceangle = new PFDR_FACE_ANGLE();
		
		ArrayList <PFID_POINT> face_parts_pos = null;
		face_parts_pos = PFIDLibrary. PFID_POINT.makeArray(PFIDLibrary.PFID_FN_TOTAL_POINTS);
		// The engine writes into pt, so the points are read back from pt after the call rather
		// than from face_parts_pos.
		Pointer pt = PFIDLibrary.PFID_POINT.List2Pointer(face_parts_pos);
		
		short ret;
		if(b_angleDetect){
			ret = (short)libinstance.pfid_parts_detect_with_PFDR(image, this.width, this.height, pfid_parts_option, result.getFacePosition(facenum), pt,faceangle);
		}else{
			ret = (short)libinstance.pfid_parts_detect(image, this.width, this.height, pfid_parts_option, result.getFacePosition(facenum), pt);
		}
		
		if(ret!=PFIDLibrary.PFID_STATUS_OK){
			
			doPartsDetect(false, null, null);
			
			CRobotUtil.Err(TAG, "FacePartsDetect Error ");
			return false;
		}
		face_parts_pos = PFIDLibrary.PFID_POINT.Pointer2List(pt, PFIDLibrary.PFID_FN_TOTAL_POINTS);
		
		result.setFaceparts(face_parts_pos);
		
		
		// Set even without angle detection, in which case it is the PFDR_FACE_ANGLE created at the
		// top of the method and left unfilled by the engine.
		result.setFaceangle(faceangle);
		
		
		// The angle history grows only on calls with angle detection.
		if(b_angleDetect)
		{
			log_Pitch.add(result.getAnglePitch());
			
			log_Roll.add(result.getAngleRoll());
			log_Yaw.add(result.getAngleYaw());
		
			// After one add a window holds at most MaxSize+1 entries, so removing the oldest keeps
			// it at 10; the 11th sample drops the 1st.
			if(log_Pitch.size()>MaxSize){
				log_Pitch.remove(0);
			}
			if(log_Roll.size()>MaxSize){
				log_Roll.remove(0);
			}
			if(log_Yaw.size()>MaxSize){
				log_Yaw.remove(0);
			}
			
				
			
			// toArray returns new arrays, so later changes to the windows do not alter a result
			// already handed out.
			result.log_Pitch=log_Pitch.toArray(new Integer[0]);
			result.log_Roll=log_Roll.toArray(new Integer[0]);
			result.log_Yaw=log_Yaw.toArray(new Integer[0]);
		
		}
		
		// Listeners
		doPartsDetect(true, face_parts_pos,faceangle);	
			
		
		
		
		return true;
		
		
	}
	
	
	/**
	 * In-memory user registry. loadUserList, removeUser and clearUser replace the list object
	 * instead of changing it in place.
	 */
	private ArrayList<FaceUser> userList = new ArrayList<FaceUser>();
	
	
	
	/**
	 * Both the JSON data file and the PNG photo of a user are named from its id inside this
	 * directory.
	 */
	static final String FACEFEATURE_LIST_DIR="/var/sota/userlist/";
	
	
	/**
	 * Per-user record serialised to JSON with Gson: id, face feature bytes, demographics, per-hour
	 * encounter counts and timestamps. Timestamps are kept as strings formatted in the robot's
	 * time zone, so the JSON holds readable text rather than Date objects.
	 */
	public static class  FaceUser implements Serializable {
		private static final long serialVersionUID = -3302668983286353146L;
		
		
		private static String FMT_DATE_YMDTIME = "yyyy-MM-dd'T'HH:mm:ssZ";
		private static String FMT_DATE_YMD = "yyyy-MM-dd";
		
		/**
		 * Gives the same name as getFaceUserDataFileName in the outer class, so FaceUser's own
		 * load and save use the file the outer class manages.
		 */
		private static final String FMT_USER_FILE_NAME = "userlist_%d.user";
		private static final String ENC_USER_FILE = "UTF-8";
		
		public static class AttachmentLv{
			public static final int FRIEND = 1;
			public static final int GOOD_FRIEND = 2;
			public static final int VERY_GOOD_FRIEND = 3;
		}
		
		/**
		 * Decides the file names; two users with the same id read and write the same files.
		 */
		long id=0;

	    byte[] facefeature;
	    int		age=0;
	    int 	sex=0;
	    int 	score=0;
	    String	name=null;
	    
	    String BirthDay=null;
	    String location=null;
	    
	    int realSex=0;
		/**
		 * One counter per hour of day, index 0 to 23 in the robot's time zone.
		 */
		long[] Encounters = new long[24];
		
		
		
		String LastTimeFound = null;
		String LastTimeBye =null;
		String LastTimeComeHome=null;
		String LastTimeGoodMorning =null;
		String LastTimeGoodNight =null;
		String LastTimeHello =null;
		/**
		 * A sighting at 14:30 increments Encounters[14] and records the same moment as
		 * LastTimeFound.
		 */
		public void incrementEncounter() {
			Calendar now = Calendar.getInstance(CRobotUtil.getTimeZone());
			int hour = now.get(Calendar.HOUR_OF_DAY);
			if( 0 <= hour && hour < 24 ) Encounters[hour]++;
			setLastTime_Found(now.getTime());
		}
		/**
		 * Returns -1 for an hour outside 0..23 instead of throwing.
		 */
		public long getEncounter( int hour ) {
			return (0 <= hour && hour < 24)? Encounters[hour]: -1;
		}
		
		public long getAllEncounter() {
			long sum=0;
			for (long l : Encounters) {
				sum+=l;
			}
			
	        return sum;
	    }
		
		/**
		 * Returns the hours as strings ordered by encounter count, highest first: counts of 5 at
		 * hour 8 and 3 at hour 19 give "8", "19", then the rest. Collections.sort is stable, so
		 * equal counts keep the HashMap's iteration order.
		 */
		public String[] getSortedEncounterTimes() {
			HashMap<String,Long> map = new HashMap<String,Long>();
			for(int i=0;i<Encounters.length;i++) {
				map.put(String.valueOf(i), Encounters[i]);
			}
			
			List<Map.Entry<String, Long>> entries = new ArrayList<>(map.entrySet());
			Collections.sort(entries, new Comparator<Map.Entry<String, Long>>() {
			@Override
			public int compare(Map.Entry<String, Long> entry1, Map.Entry<String, Long> entry2) {
				return entry2.getValue().compareTo(entry1.getValue());
				}
			});
			
			ArrayList<String> ret = new ArrayList<String>();
			for (Map.Entry<String, Long> e : entries) {
				ret.add(e.getKey());
			}
			return ret.toArray(new String[0]);
		}
		
		
		/**
		 * Each setter stores null when given a null date, which the matching getter returns as
		 * null.
		 */
		public void setLastTime_Bye(Date lastTime_Bye) {
			LastTimeBye = Date2String(lastTime_Bye, FMT_DATE_YMDTIME);
		}
		public void setLastTime_ComeHome(Date lastTime_ComeHome) {
			LastTimeComeHome = Date2String(lastTime_ComeHome, FMT_DATE_YMDTIME);
		}
		public void setLastTime_Found(Date lastTime_Found) {
			LastTimeFound = Date2String(lastTime_Found, FMT_DATE_YMDTIME);
		}
		public void setLastTime_GoodMorning(Date lastTime_GoodMorning) {
			LastTimeGoodMorning = Date2String(lastTime_GoodMorning, FMT_DATE_YMDTIME);
		}
		public void setLastTime_GoodNight(Date lastTime_GoodNight) {
			LastTimeGoodNight = Date2String(lastTime_GoodNight, FMT_DATE_YMDTIME);
		}
		public void setLastTime_Hello(Date lastTime_Hello) {
			LastTimeHello = Date2String(lastTime_Hello, FMT_DATE_YMDTIME);
		}
		
		
		
		/**
		 * Each getter returns null when the field is unset, empty or cannot be parsed.
		 */
		public Date getLastTime_Bye() {
			return String2Date(LastTimeBye, FMT_DATE_YMDTIME);
		}
		public Date getLastTime_ComeHome() {
			return String2Date(LastTimeComeHome, FMT_DATE_YMDTIME);
		}
		public Date getLastTime_Found() {
			return String2Date(LastTimeFound, FMT_DATE_YMDTIME);
		}
		public Date getLastTime_GoodMorning() {
			return String2Date(LastTimeGoodMorning, FMT_DATE_YMDTIME);
		}
		public Date getLastTime_GoodNight() {
			return String2Date(LastTimeGoodNight, FMT_DATE_YMDTIME);
		}
		
		
		
		
		public String getLocation() {
			return location;
		}
		public void settLocation(String location) {
			this.location = location;
		}
		
		
		
		public Date getBirthDay() {
			return String2Date(BirthDay, FMT_DATE_YMD);
		}
		public void setBirthDay(Date birthday) {
			BirthDay = Date2String(birthday, FMT_DATE_YMD);
		}
		
		/**
		 * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		 * threads.
		 */
		private String Date2String(Date date, String fmt)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(fmt);
			sdf.setTimeZone(CRobotUtil.getTimeZone());
			if(date != null) return sdf.format(date);
			return null;
		}
		
		/**
		 * A parse failure is printed and null is returned, the same result as for a missing value.
		 */
		private Date String2Date(String str, String fmt)
		{
			if(str == null || str.length() <= 0)
				return null;
			
			SimpleDateFormat sdf = new SimpleDateFormat(fmt);
			sdf.setTimeZone(CRobotUtil.getTimeZone());
			
			Date date = null;
			try {
				date = sdf.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date;
		}
		
		
	    
	    /**
	     * age and sex start at -1 rather than 0, and the null name makes isNewUser true until
	     * setName is called with a name.
	     */
	    public FaceUser(){
	    	name=null;
	    	
	    	age =-1;
	    	
	    	sex=-1;
	    	
	    	facefeature=null;
	    }
		
	    public long getId(){
	    	return id;
	    }
	    
	    public int getScore(){
	    	return score;
	    }
	    public void setScore(int score){
	    	this.score=score;
	    }
	    public boolean isNewUser(){
	    	if(this.name==null){
	    		return true;
	    	}else{
	    		return false;
	    	}
	    }
	    public String getName(){
	    	return name;
	    }
	    public void setName(String name){
	    	this.name=name;
	    }
	    
	    public int getAge(){
	    	return age;
	    }
	    public void setAge(int age){
	    	this.age=age;
	    }
	    
	    public int getSex(){
	    	return sex;
	    }
	    
	    public void setSex(int sex){
	    	this.sex=sex;
	    }
	    
	    public int getRealSex(){
	    	
	    	return this.realSex;
	    }
	    
	    public void setRealSex(int sex){
	    	this.realSex=sex;
	    }
	    
	    /**
	     * Carries the detection frame until saveFaceUser writes the photo crop; saveFaceUser sets
	     * it to null before serialising, so frame data does not end up in the JSON.
	     */
	    FaceDetectResult result = null;
	    private int experience = 0;
	    /**
	     * Increments the in-memory count, then loads the stored copy, sets only its experience and
	     * writes it back, so the other stored fields keep their values on disk. Without an
	     * existing file pullUserData returns this and pushUserData writes nothing.
	     */
	    public void incrementExperience() {
	    	experience++;
	    	CRobotUtil.Log(TAG, String.format("experience:%d", experience));
	    	FaceUser user = pullUserData();
	    	user.experience = experience;
	    	pushUserData(user);
	    }
	    
	    /**
	     * Thresholds: up to 20 is FRIEND, 21 to 150 is GOOD_FRIEND, 151 or more is
	     * VERY_GOOD_FRIEND; for example 150 gives 2 and 151 gives 3.
	     */
	    public int getAttachmentLv() {
	    	int lv = AttachmentLv.FRIEND;
	    	if(21<=experience && experience<=150) lv = AttachmentLv.GOOD_FRIEND;
	    	else if(151<=experience) lv = AttachmentLv.VERY_GOOD_FRIEND;
	    	return lv;
	    }
	    
	    public String getFileName() {
			return String.format(FMT_USER_FILE_NAME, id);
		}
	    
	    public String getFilePath() {
			return FACEFEATURE_LIST_DIR + getFileName();
		}
	    
	    /**
	     * Returns a new instance parsed from this user's file, or this object when the file is
	     * missing or cannot be read. Only IOException is caught, so a Gson parse exception leaves
	     * the method.
	     */
	    public FaceUser pullUserData(){
			String filePath = getFilePath();
			File file;
			try {
				file = new File(filePath);
				if(!file.exists()) return this;
				
				byte[] dat = Files.readAllBytes(file.toPath());
				String json = new String(dat, ENC_USER_FILE);
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				return gson.fromJson(json, FaceUser.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return this;
		}
	    
	    /**
	     * The path comes from this object's id, not from user's; the file is overwritten with
	     * pretty-printed JSON only if it already exists.
	     */
	    public void pushUserData(FaceUser user){
			String filePath = getFilePath();
		
			File file;
			BufferedWriter bw = null;
			try {
				file = new File(filePath);
				if(!file.exists()) return;
				
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				String json = gson.toJson(user);
				bw = new BufferedWriter(new FileWriter(filePath));
				bw.write(json);
				bw.flush();;
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(bw != null) bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Must run before getFaceFeature and getFaceFeatureParts; the feature ROM name comes from the
	 * mode's provider.
	 */
	public void initFaceFeature(){
		libinstance.initPffe("/home/galbevel/pux_faceu/bin/ROMfiles/"+Facelib.getPfceRomName(), imagesize);
	}
	
	/**
	 * The buffer length comes from the engine; any non-zero return is logged and yields null.
	 */
	byte [] getFaceFeature(byte [] image,FaceDetectResult result,int facenum){
		int size = libinstance.pffe_get_feature_size();

		byte[] data = new byte[size];
		int ret = libinstance.pffe_get_feature(image, this.width, this.height, this.pfid_feature_option, result.getFacePosition(facenum), data);
		if(ret!=0){
			CRobotUtil.Err(TAG, "getFaceFeature Error : "+ret);
			return null;
		}
		return data;
	}
	
	
	/**
	 * Needs result.faceparts from an earlier FacePartsDetect. Points are packed as interleaved x,y
	 * pairs: point 3 at (120,95) becomes send[6]=120 and send[7]=95.
	 */
	public byte [] getFaceFeatureParts(byte [] image,FaceDetectResult result,int facenum){
		if(result.faceparts==null){
			CRobotUtil.Err(TAG, "getFaceFeatureParts Error : result.faceparts is null");
			return null;
		}
		
		int size = libinstance.pffe_get_feature_size();
		byte[] data = new byte[size];
		
		
		short send [] = new short [PFIDLibrary.PFID_FN_TOTAL_POINTS * 2];
		for(int i=0;i<PFIDLibrary.PFID_FN_TOTAL_POINTS;i++){
			send[i*2]= result.getFaceparts().get(i).x;
			send[i*2+1]= result.getFaceparts().get(i).y;
			
		}
		
		
		int ret = libinstance.pffe_get_feature_from_parts_B(image, this.width, this.height, this.pfid_feature_option, send, data);
		if(ret!=0){
			CRobotUtil.Err(TAG, "getFaceFeatureParts Error : "+ret);
			return null;
		}
		return data;
	}
	/**
	 * Compares two feature buffers produced by either getFaceFeature method on this engine.
	 */
	public int getFaceFeatureScore(byte [] data_a,byte []data_b){
		return libinstance.pffe_getScore(data_a, data_b);
		
	}
	/**
	 * Appends without checking for duplicates; nothing is written to disk until saveUserList or
	 * saveFaceUser.
	 */
	public void addUser(FaceUser user){
		
		if(user==null){
			CRobotUtil.Err(TAG, "addUser arg is null");
			return;
		}
		
		userList.add(user);
		
	}
	/**
	 * Builds a new list without the matching users and deletes their JSON and PNG files. A user
	 * whose handling throws is left out of the new list, since it is added only inside the try.
	 */
	public void removeUser(String name ){
		
		if(userList==null){
			return;
		}
		if(name==null){
			CRobotUtil.Err(TAG, "removeUser arg is null");
			return;
		}
		CRobotUtil.Debug(TAG, "removeUser arg "+name);
		
		ArrayList<FaceUser> newlist = new ArrayList<FaceUser>();
		
		
				
		for(int i=0;i<userList.size();i++){
			try{
				if(userList.get(i).getName()!=null){
					// Users are matched by the whole name. Users with a null name are always kept.
					if(userList.get(i).getName().equals(name)){
						File file;
					
						file = new File(getFaceUserDataFileName(userList.get(i)));
						file.delete();
						
						file = new File(getFaceUserPhotoFileName(userList.get(i)));
						file.delete();
							
						
						
						CRobotUtil.Debug(TAG, "remove name "+userList.get(i).name);
					}else{
						newlist.add(userList.get(i));
					}
				}else{
					newlist.add(userList.get(i));
				}
			}catch(Exception e){
				e.printStackTrace();;
			}
			
		}
	
		userList= newlist;
		
		
	}
	
	/**
	 * Deletes each listed user's JSON data file, then empties the list.
	 */
	public void clearUser(){
		
		CRobotUtil.Debug(TAG, "clearUser ");
		for(int cnt = 0 ; cnt < userList.size() ; cnt++)
		{
			FaceUser u = userList.get(cnt);
			File file = new File(getFaceUserDataFileName(u));
			file.delete();
		}
		userList = new ArrayList<FaceUser>();
	}
	/**
	 * Returns the live list, so callers' changes reach the registry; a held reference goes stale
	 * once the list is replaced.
	 */
	public ArrayList<FaceUser> getUsers(){
		
	
		return userList;
		
		
	}
	public boolean existFaceUserDataFile(FaceUser faceuser)
	{
		String filePath = getFaceUserDataFileName(faceuser);
		File file = new File(filePath);
		
		return file.exists() ? true: false;
	}
	
	/**
	 * Same pattern as FaceUser.getFilePath; the PNG name below differs only in extension.
	 */
	private String getFaceUserDataFileName(FaceUser faceuser)
	{
		
		return FACEFEATURE_LIST_DIR +"userlist_" +faceuser.getId()+".user";
	}
	private String getFaceUserPhotoFileName(FaceUser faceuser)
	{
		
		return FACEFEATURE_LIST_DIR +"userlist_" +faceuser.getId()+".png";
	}
	
	/**
	 * load user data list
	 */
	public void loadUserList(){
		
		// The list is replaced before reading, so a missing directory or unreadable files leave it
		// empty rather than holding old entries.
		userList= new ArrayList<FaceUser>();
		
		
		File dir = new File(FACEFEATURE_LIST_DIR);
		
		// Compares the text after the last dot without regard to case: "userlist_3.USER" passes,
		// "userlist_3.user.bak" does not. A name without a dot is compared whole, so a file named
		// just "user" passes.
		String [] files = dir.list(new FilenameFilter() {
			 
            public boolean accept(File dir, String name) {
            	int	index = name.lastIndexOf(".");
				final String ext = name.substring(index + 1).toLowerCase();
				if (ext.equals("user"))
				{
					return true;
				}
				return false;
				
            }
		});
		// no folder yet (first run): no users
		if(files == null) return;
		byte[] dat;
		String json;
		Gson gson = new Gson();
		for(String filename:files){
			CRobotUtil.Debug(TAG, "Filename "+filename);
			dat = null;
			try {
				dat = Files.readAllBytes(new File(FACEFEATURE_LIST_DIR + filename).toPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Unreadable files are skipped, so one bad file does not stop the others loading.
			if(dat == null) continue;
			
			// Decoding and parse errors are caught per file, so the loop goes on with the next
			// file.
			try{
			json = new String(dat,"UTF-8");
			FaceUser user =  gson.fromJson(json, FaceUser.class);
			CRobotUtil.Debug(TAG, "user name "+user.name);
			if(user!=null){
				userList.add(user);
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return;
	}
	/**
	 * save user data dir
	 * @return
	 */
	public boolean saveUserList(){
		if(userList==null){
			return false;
		}
		CRobotUtil.Debug(TAG, "saveUserList "+userList.size());
		// Stops at the first user whose save fails: earlier users are already written, later ones
		// are not.
		int cnt = 0;
		try{
		for( ; cnt < userList.size() ; cnt++){
			FaceUser u = userList.get(cnt);
			
			boolean result = saveFaceUser(u);
			if(result == false) return result;
		}
		}catch(Exception e){
			CRobotUtil.Err(TAG, "saveUserList Error");
			e.printStackTrace();
		
			return false;
		}
		
		
		return true;
	}
	
	private static Gson gson = new GsonBuilder().setPrettyPrinting().create();
	public boolean saveFaceUser(FaceUser user)
	{
		// Each failure sets result to false but the remaining steps still run, so a failed photo
		// does not stop the JSON write.
		boolean result = true;
		
		// A photo is written only when a detection result with frame bytes is attached to the
		// user.
		if(user.result != null && user.result.image != null)
		{
			
			// One gray byte per pixel; user.result.image must be no longer than width*height bytes
			// or arraycopy throws.
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			byte []imgData = ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
	        System.arraycopy(user.result.image, 0, imgData, 0, user.result.image.length);
	        
	        
	        try {
	        	
	        	// The overlay is drawn at the origin; if it cannot be read, the unmasked crop is
	        	// still written and result becomes false.
	        	BufferedImage maskImage = ImageIO.read(new File("/home/galbevel/vstonemagic/mask.png"));
	        	Graphics2D gr = image.createGraphics();
	        	gr.drawImage(maskImage, 0, 0, null); 
			    gr.dispose();
			} catch (IOException e1) {
				e1.printStackTrace();
				result = false;;
			}
	        
	        
	        
	        
	        // Crops the first face enlarged by d pixels on each side and clamped to the frame: in
	        // VGA, x=600, width=60 gives x=585, width=90, and since 675 > 640 width becomes 55.
	        // Moving x up to 0 does not shrink width, so the crop then extends further right.
	        Rectangle[] faces = user.result.getFaceList();
	        int d = 15;
	        int x = faces[0].x - d, y = faces[0].y - d, w = faces[0].width + d*2, h = faces[0].height + d*2;
	        x = 0 < x ? x: 0;
	        y = 0 < y ? y: 0;
	        if(image.getWidth() < x + w) w = image.getWidth() - x;
	        if(image.getHeight() < y + h) h = image.getHeight() - y;
	        
	        BufferedImage subImage = image.getSubimage(x, y, w, h);
	        
			// Uses the first PNG writer ImageIO offers; the try-with-resources closes the stream
			// and finally disposes the writer.
			Iterator<ImageWriter> ite = ImageIO.getImageWritersByFormatName("png");
			ImageWriter writer = ite.next();
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(new File(getFaceUserPhotoFileName(user)))) {
				writer.setOutput(ios);
				writer.write(subImage);
			} catch (IOException e) {
				e.printStackTrace();
				result = false;;
			} finally {
				writer.dispose();
			}
			
		}
		// After saving, the in-memory user no longer holds its detection result.
		user.result = null;
		String json = gson.toJson(user);
		BufferedWriter bw =null;
		try {
			// Creates or overwrites the file, unlike FaceUser.pushUserData, which needs the file
			// to exist already.
			bw = new BufferedWriter(new FileWriter(getFaceUserDataFileName(user)));
			bw.write(json);
		    bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;;
		}finally{
			try {
				if(bw != null) bw.close();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;;
			}
		}
		return result;
	}
	
	
	public void initSmile(){
		
		// Must run before getSmile.
		libinstance.initSmile();
		
	}
	/**
	 * Needs the part points from FacePartsDetect; only the two eye centres are passed. A
	 * non-negative return is the smile level; a negative one is still returned and sent to
	 * listeners with detect false.
	 */
	public int getSmile(byte [] image,ArrayList<PFIDLibrary.PFID_POINT>face_parts ){
		int ret=0;
		SD_FACE_INFO sd_face_info = new SD_FACE_INFO(image);
		sd_face_info.imgWidth=this.width;
		sd_face_info.imgHeight = this.height;
		
		sd_face_info.eyeLPosX = face_parts.get(PFIDLibrary.PFID_FN_L_EYE_CENTER).x;
		sd_face_info.eyeLPosY = face_parts.get(PFIDLibrary.PFID_FN_L_EYE_CENTER).y;
		sd_face_info.eyeRPosX = face_parts.get(PFIDLibrary.PFID_FN_R_EYE_CENTER).x;
		sd_face_info.eyeRPosY = face_parts.get(PFIDLibrary.PFID_FN_R_EYE_CENTER).y;

		ret = libinstance.get_smile_level(sd_face_info);
		if(ret>=0){
			doSmile(true , ret);
		}else{
			doSmile(false , ret);
		}
		
		return ret;
	}
	
	public void initBlinkDetect(){
		// Must run before getBlink.
		libinstance.initBD();
	}
	/**
	 * Uses only the two eye centres from the part points; returns null and notifies listeners with
	 * -1 for both eyes when the engine returns a negative value.
	 */
	public BlinkLibrary.Blink_Score getBlink(byte [] image,ArrayList<PFIDLibrary.PFID_POINT>face_parts){
		
		BD_EYE_INFO eyeinfo = new BD_EYE_INFO();
		Blink_Score score = new Blink_Score();
		
		eyeinfo.elx = face_parts.get(PFIDLibrary.PFID_FN_L_EYE_CENTER).x;
		eyeinfo.ely = face_parts.get(PFIDLibrary.PFID_FN_L_EYE_CENTER).y;
		eyeinfo.erx = face_parts.get(PFIDLibrary.PFID_FN_R_EYE_CENTER).x;
		eyeinfo.ery = face_parts.get(PFIDLibrary.PFID_FN_R_EYE_CENTER).y;
		
		
		
		
		int ret = libinstance.get_blink(image, this.width, this.height, eyeinfo, score);

		if(ret>=0){
			doBlink(true, score.socre_left, score.socre_right);
			return score;
		}
		doBlink(false, -1, -1);
		return null;
		
		
		
	}
	
	public void initAgeandSex(){
		// Must run before getAgeandSex.
		libinstance.initPfagr();
		}

	/**
	 * Positions the face by its eye centres; the engine also fills an ethnicity result, but only
	 * age and gender are copied into the returned AgeSexResult. A negative return gives null and
	 * listeners receive -1 for both values.
	 */
	public PFAGRLibrary.AgeSexResult getAgeandSex(byte [] image,ArrayList<PFIDLibrary.PFID_POINT>face_parts ){
		PFAGR_FACE_POSITION faceinfo = new PFAGR_FACE_POSITION();
		
		faceinfo.eye_lx=face_parts.get(PFIDLibrary.PFID_FN_L_EYE_CENTER).x;
		faceinfo.eye_ly=face_parts.get(PFIDLibrary.PFID_FN_L_EYE_CENTER).y;
		faceinfo.eye_rx=face_parts.get(PFIDLibrary.PFID_FN_R_EYE_CENTER).x;
		faceinfo.eye_ry=face_parts.get(PFIDLibrary.PFID_FN_R_EYE_CENTER).y;
		
		

		

		
		
		PFAGR_AGE_RESULT age_result = new PFAGR_AGE_RESULT();
		PFAGR_GEN_RESULT gen_result = new PFAGR_GEN_RESULT();
		PFAGR_ETH_RESULT eth_result = new PFAGR_ETH_RESULT();
		
		int ret = libinstance.get_PFAGR_Recog(image, this.width, this.height, faceinfo, age_result, gen_result, eth_result);
		
		if(ret>=0){
			AgeSexResult result = new AgeSexResult();
			result.age=age_result.age;
			result.sex=gen_result.gen;
			
			doAgeandSex(true, age_result.age, gen_result.gen);
			return result;
		}
		doAgeandSex(false, -1, -1);
		return null;
		}
	
	
}
