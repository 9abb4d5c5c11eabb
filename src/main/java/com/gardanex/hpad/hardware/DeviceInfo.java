/*
 * Classifies the running device by the first five characters of the ID read from Flash. The
 * feature queries below each re-read that ID through getDeviceType and switch on the enum's
 * numeric value rather than on the constant itself.
 */
package com.gardanex.hpad.hardware;

import com.gardanex.hpad.util.Flash;

/**
 * 设备信息。用于在程序中根据不同的设备ID作出不同的定制。
 *
 */
public class DeviceInfo {

	private static final String HEAD_A116CBCN = "95102";
	private static final String HEAD_A118 = "95101";
	private static final int HEADLEN = 5;
	
	public static EDeviceType getDeviceType(){
		String id = Flash.getDevID();
		EDeviceType tp;
		// A null ID, or one shorter than the five-character prefix, yields WrongID; this check
		// also keeps substring from throwing, so a four-character ID gives WrongID.
		if (id == null || id.length() < HEADLEN) {
			tp = EDeviceType.WrongID;
		} else {
			// An ID of five or more characters whose prefix matches neither constant falls through
			// to Other.
			String idHead = id.substring(0, HEADLEN);
			if (idHead.equals(HEAD_A116CBCN)) {
				tp = EDeviceType.A116CBCN;
			} else if (idHead.equals(HEAD_A118)) {
				tp = EDeviceType.A118;
			} else {
				tp = EDeviceType.Other;
			}
		}
		return tp;
	}

	public static String getDeviceID(){
		String id = Flash.getDevID();
		return id;
	}

    /**
     * The switches below match on these numbers (-1, 0, 1, 2), so renumbering a constant changes
     * their answers.
     */
    public enum EDeviceType{
    	WrongID(-1),
    	Other(0),
    	A116CBCN(1), 
    	A118(2);
    	
    	private final int mType;
    	private EDeviceType(int type){
    		this.mType = type;
    	}
    	
    	public int getValue(){
    		return mType;
    	}
    }
    
    private static boolean hasElectroMagnetismScreen(){
    	EDeviceType tp = getDeviceType();
    	switch(tp.getValue()){
    	 case 0:
    	 case 1:
    	 case 2:
    	 default:
    		 return false;
    	}
    }
    
    private static int getScreenResolutionLong(){
    	// to do
    	return 0;
    }
    
    private static int getScreenResolutionShort(){
    	// to do
    	return 0;
    }
    
    /**
     * Returns 7.0 for A116CBCN (value 1) and 10.1 for A118 (value 2); Other and WrongID (-1,
     * caught by default) give 0.0.
     */
    public static double getScreenPhysicalSizeInch(){
    	EDeviceType tp = getDeviceType();
    	switch(tp.getValue()){
    	 case 1:
    		 return 7.0;
    	 case 2:
    		 return 10.1;
    	 case 0:
    	 default:
    		 return 0.0;
    	}
    }
    
    /**
     * Only A116CBCN (value 1) reports a camera here; hasBackCamera below uses the same mapping.
     */
    private static boolean hasFrontCamera() {
    	EDeviceType tp = getDeviceType();
    	switch(tp.getValue()){
    	case 1:
    		return true;
   	 	case 0:
   	 	case 2:
   	 	default:
   		 return false;
    	}
    }
    
    private static boolean hasBackCamera() {
    	EDeviceType tp = getDeviceType();
    	switch(tp.getValue()){
    	case 1:
    		return true;
   	 	case 0:
   	 	case 2:
   	 	default:
   		 return false;
    	}
    }
}
