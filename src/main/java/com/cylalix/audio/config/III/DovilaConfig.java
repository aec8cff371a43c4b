/*
 * Selects and applies per-phone audio settings read from XML, either from the two asset files or
 * from a string passed in. MobileCfgHandler2 parses the XML into a MobileConfig for the current
 * phone model. That config is cached in config3675 or config14700, then pushed setting by setting
 * through the apply helpers. The helpers call DovilaApi directly or, after setTargetClass, the
 * same-named methods of another class by reflection. autoConfig probes the device type by
 * initialising the SDK and changing the baud rate; autoCheckConfig and autoConfigDevice reuse a
 * cached config, and the static fields deviceType and currentState record the chosen device and
 * whether the last apply succeeded.
 */
package com.cylalix.audio.config.III;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.III.DovilaApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Extends Activity but declares only static members, so all state lives in static fields shared by
 * every caller.
 */
public class DovilaConfig extends Activity{

    private static final String CONFIG_3675_PATH = "III/mobileConfig3675.xml";//直接在这修改文件路径，type:III
    private static final String CONFIG_14700_PATH = "III/mobileConfig14700.xml";
    /**
     * When true, every apply helper calls methods of targetClass by reflection instead of
     * DovilaApi; setTargetClass sets it and reset clears it.
     */
    private static boolean useReflection = false;
    private static Class targetClass = null;
    /**
     * SUCCESS after checkConfig or doConfig passes, -1 otherwise; getConfigValues returns null
     * while it is -1.
     */
    private static int currentState = -1;
    /**
     * Last config parsed for device 0 by loadConfig or applyConfigXml, null if none was parsed or
     * no entry matched Build.MODEL; autoCheckConfig and autoConfigDevice reload from assets only
     * while it is null.
     */
    private static MobileConfig config3675;
    /**
     * Same as config3675 for device 3, filled from the 14700 asset or from applyConfigXml.
     */
    private static MobileConfig config14700;
    /**
     * Device chosen last, 0 or 3; getConfigValues treats any value other than 0 as 14700.
     */
    private static int deviceType = 0;

    /**
     * Prints 0 and does nothing else; it takes no part in configuration.
     */
    public static void main(String[] args) 
    { 
    	System.out.print(0);
    }
    
   

	/**
	 * Returns a fixed library version string, independent of the XML version read by
	 * getConfigVersion.
	 */
	public static String getVersion() {
		return "V1.00.00.B1172";
	}

	/**
	 * Result codes: SUCCESS 1 and FAILURE -1 come from checkConfig and doConfig, ERR_NOT_FOUND 2
	 * when no config could be applied, ERR_INVALID_DEVICE -2 for a device other than 0 or 3.
	 */
	private static final int ERR_INVALID_DEVICE = -2;
	private static final boolean ENABLED =  true;
	private static final boolean DEBUG_ENABLED =  false;
	/**
	 * Device codes taken by the device methods: DEFAULT_MODE 0 selects the 3675 asset and
	 * DEVICE_14700 3 the 14700 asset.
	 */
	private static final int  DEFAULT_MODE = 0;
	public static final int SUCCESS = 1;
	private static final int FAILURE = -1;	
	private static final int ERR_NOT_FOUND = 2;	 
	private static final int DEVICE_14700 = 3;
	
	
	
	
	/**
	 * Writes a 7-byte set command into the first seven bytes of parameter, so the array must hold
	 * at least 7. index goes into byte 3, truncated to one byte, and value becomes a big-endian
	 * pair in bytes 5 and 6. Both branches give the same bytes for 0 to 65535, e.g. 300 becomes
	 * 0x01, 0x2C; only the low 16 bits of larger values are kept.
	 */
	private static void fillSetCommand(byte[] parameter, int index, int value) {
		parameter[0] = (byte)0xf0;
		parameter[1] = (byte)0xc6;
		parameter[2] = 0;
		parameter[3] = (byte) index;
		parameter[4] = (byte)0x02;
		if(value < 0xff)
		{
			parameter[5] = 0;
			parameter[6] = (byte) value;
		}
		else{
			parameter[5] = (byte) ((value >> 8) & 0xff);
			parameter[6] = (byte)( value& 0xff);
		}
	}

	
	/**
	 * Probes which device answers, trying 14700 first: it loads the 14700 asset and initialises
	 * the SDK at that config's sample rate. When changeBaudrate succeeds, it records the device
	 * and returns doConfig's SUCCESS or FAILURE. Otherwise it may try 3675 the same way, and when
	 * neither answers it returns ERR_NOT_FOUND. Missing assets and parse errors propagate as
	 * exceptions.
	 */
	public static int autoConfig(Context context) throws IOException, ParserConfigurationException, SAXException {
		
		boolean support3675 = false;

		String devideModel=Build.MODEL;
		
				
		MobileConfig cfg = loadConfig(DEVICE_14700,context);

		if(cfg!=null)
		{
			// Only the text s, in either case, allows the 3675 fallback.
			support3675 = "s".equals(cfg.get_support_3675_only().toLowerCase());
			
			String sampleRate = cfg.getSampleRate();
			// n marks an unset value throughout the config; here it falls back to 44100 so initSDK
			// always gets a number.
			if("n".equals(sampleRate))
			{
				sampleRate = "44100";
			}
			
			DovilaApi.initSDK(DEVICE_14700,Integer.valueOf(sampleRate)); //init is also necessary here
			
			// The device is taken as 14700 only when changeBaudrate reports success after initSDK.
			if(DovilaApi.changeBaudrate(DEVICE_14700))
			{
				deviceType = DEVICE_14700;
				return doConfig(cfg);
			}
		}
		
		
			// 3675 is only tried when the 14700 config allows it
			MobileConfig cfg3675 = loadConfig(DEFAULT_MODE,context);
			String sampleRate;
			// The assignment inside the condition runs only if the two earlier tests pass. Unlike
			// the 14700 path, a sample rate of n skips 3675 instead of defaulting to 44100.
			// cfg3675 was loaded above even when support3675 is false, which refreshes config3675
			// from the asset.
			if(support3675&&cfg3675!=null&&!"n".equals(sampleRate= cfg3675.getSampleRate()))
			{
				DovilaApi.initSDK(DEFAULT_MODE,Integer.valueOf(sampleRate)); //init is also necessary here
				if(DovilaApi.changeBaudrate(DEFAULT_MODE))
				{
					deviceType = DEFAULT_MODE;
					return doConfig(cfg3675);
				}
			}
						
			
			// The failed probe leaves no config marked active, so getConfigValues returns null
			// afterwards.
			currentState = -1;
			
			// Re-initialising for 14700 at 44100 leaves the SDK set for 14700 even after a failed
			// 3675 attempt.
			DovilaApi.initSDK(DEVICE_14700,44100); //init is also necessary here
			return ERR_NOT_FOUND;

	}
	
	
    /**
     * Applies the config for device through checkConfig rather than doConfig, so ResponseDelayFir
     * and the response settings are not sent. It uses the cached config and loads from assets only
     * when the cache is null. Returns checkConfig's result, ERR_INVALID_DEVICE for a device other
     * than 0 or 3, or ERR_NOT_FOUND when no entry matches the phone or checkConfig throws.
     */
    public static int autoCheckConfig(int device, Context context)
            throws IOException, ParserConfigurationException, SAXException {
    	MobileConfig config;
    	if(device == DEFAULT_MODE)
    	{
    		Log.d("DovilaConfig", "autoConfig 3675!");
    		
        	// A config stored by applyConfigXml stays here and is used instead of the asset.
        	if(config3675 == null)
        	{
        		
        		config = loadConfig(device,context);
        	}
        	else{
        		config = config3675;
        	}
    	}
    	else if(device == DEVICE_14700)
    	{
    		Log.d("DovilaConfig", "autoConfig 14700!");
    		if(config14700 == null)
    			config = loadConfig(device,context);
    		else{
    			config = config14700;
    		}
    	}
    	else {
 		    currentState = -1;
            return ERR_INVALID_DEVICE;
    	}
        // deviceType changes only for a valid device; the invalid branch has already returned.
        deviceType = device;

        // The timeout is shortened while settings are applied, and the finally block restores it
        // to 3000, or to the config's own Timeout, even when checkConfig throws.
        DovilaApi.setTimeOut(1000);
    	if(config!=null)
    		try
    		{
    			return checkConfig(config);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		finally
    		{
    			// The finally runs after checkConfig's value is computed, so that value is still
    			// returned. The config timeout is reapplied only when it is 1 to 9 digits, so n,
    			// empty text or null (which String.valueOf turns into the text null) leaves 3000.
    			// For example, 2500 gives applyTimeout(2500).
    			DovilaApi.setTimeOut(3000);
    			// the config's own timeout stands after the restore
    			if (String.valueOf(config.getTimeout()).matches("\\d{1,9}"))
    				applyTimeout(Integer.parseInt(config.getTimeout()));
    		}
    	else
    		DovilaApi.setTimeOut(3000);
    	
    	// Reached when the config is null or checkConfig threw; the catch has already printed and
    	// swallowed the exception.
    	currentState = -1;    		
        return ERR_NOT_FOUND;
	}

    /**
     * Applies settings in a fixed order: MinAmplitude, PCMBuffer, SampleRate, Timeout, PlayDelay,
     * InitTrackArgs, MaxAmplitude, PreLength, EndLength. A value of n skips that step. The &&
     * chain stops at the first helper that returns false, leaving earlier settings in place, and
     * yields FAILURE. Text that is not an integer makes Integer.valueOf throw
     * NumberFormatException out of this method.
     */
    protected static int checkConfig(MobileConfig config) {

        if( (config.getMinAmplitude().equals("n")
                || applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()).intValue()))
                && (config.getPCMBuffer().equals("n") || applyInitBuffer(Integer.valueOf(config.getPCMBuffer()).intValue()))
                && (config.getSampleRate().equals("n") || applySampleRate(Integer.valueOf(config.getSampleRate()).intValue()))
                && (config.getTimeout().equals("n") || applyTimeout(Integer.valueOf(config.getTimeout()).intValue()))
                && (config.getPlayDelay().equals("n") || applyPlayDelay(Integer.valueOf(config.getPlayDelay()).intValue()))
                && (config.getInitTrackArgs().equals("n") || applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs()).intValue()))
                && (config.getMaxAmplitude().equals("n") || applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()).intValue()))
                && (config.getPreLength().equals("n") || applyPreLength(Integer.valueOf(config.getPreLength()).intValue()))
                && (config.getEndLength().equals("n") || applyEndLength(Integer.valueOf(config.getEndLength()).intValue()))
                ) {
        	
        	// currentState is what getConfigValues checks to decide whether a config is active.
        	currentState = SUCCESS;
        	return SUCCESS;
        	
        	

        }
        
        else{        	
        	currentState = -1;
        	return FAILURE;
        }
    }

    /**
     * Same chain as checkConfig with ResponseDelayFir added after SampleRate, sent as a set
     * command through applyResponseDelay. ResponseDelay and ResponsePreLength are sent only after
     * every step passes, and they cannot turn SUCCESS into FAILURE.
     */
    protected static int doConfig(MobileConfig config) {

        if( (config.getMinAmplitude().equals("n")
                || applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()).intValue()))
                && (config.getPCMBuffer().equals("n") || applyInitBuffer(Integer.valueOf(config.getPCMBuffer()).intValue()))
                && (config.getSampleRate().equals("n") || applySampleRate(Integer.valueOf(config.getSampleRate()).intValue()))
                &&(config.getResponseDelayFir().equals("n") || applyResponseDelay(Integer.valueOf(config.getResponseDelayFir()).intValue()))
                && (config.getTimeout().equals("n") || applyTimeout(Integer.valueOf(config.getTimeout()).intValue()))
                && (config.getPlayDelay().equals("n") || applyPlayDelay(Integer.valueOf(config.getPlayDelay()).intValue()))
                && (config.getInitTrackArgs().equals("n") || applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs()).intValue()))
                && (config.getMaxAmplitude().equals("n") || applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()).intValue()))
                && (config.getPreLength().equals("n") || applyPreLength(Integer.valueOf(config.getPreLength()).intValue()))
                && (config.getEndLength().equals("n") || applyEndLength(Integer.valueOf(config.getEndLength()).intValue()))
                ) {
        	
        	byte[]data = new byte[0];
        	byte[]command = wrapCommand(data);
        	// the response settings are sent twice; their results are not checked
        	for(int i=0;i<2;i++)
        	{
        		// Each send happens only when the value is not n; && short-circuits before
        		// Integer.valueOf, so n never reaches parsing.
        		if(!config.getResponseDelay().equals("n") && applyResponseDelay(Integer.valueOf(config.getResponseDelay()).intValue()))
        		{
        			;
        		}
        		if(!config.getResponsePreLength().equals("n") && applyResponsePreLength(Integer.valueOf(config.getResponsePreLength())))
        		{
        			;
        		}
        	}
        	currentState = SUCCESS;
         	return SUCCESS;
        	
        }
        
        else{
        	currentState = -1;
        	return FAILURE;
        }
    }

    /**
     * Prefixes data with a 5-byte header whose last byte is the payload length. For example, an
     * empty array gives 5 bytes ending in 0, and a 3-byte payload gives 8 bytes with byte 4 equal
     * to 3. The length is cast to one byte, so payloads over 255 bytes wrap (256 gives 0).
     */
    public static byte[] wrapCommand(byte [] data){
    	byte[]command = new byte[5+data.length];
    	command[0] = (byte)0xf0;
    	command[1] = (byte)0xc3;
    	command[2] = 0;
    	command[3] = 0;
    	command[4] = (byte)data.length;
    	for(int i=0;i<data.length;i++)
    	{
    		command[i+5] = data[i];
    	}
    	
    	return command;
    }
    
    /**
     * Builds the same 7-byte layout as fillSetCommand with index 0, in a new array; e.g. 1000
     * gives 0x03, 0xE8 in bytes 5 and 6.
     */
    public static byte[] buildSetupCommand(int value){
    	byte[]result = new byte[7];
    	result[0] = (byte)0xf0;
    	result[1] = (byte)0xc6;
    	result[2] = 0;
    	result[3] = 0;
    	result[4] = (byte)2;
    	if(value<255)
    	{
    		result[5] = 0;
    		result[6] = (byte)value;
    	}
    	else
    	{
    		result[5] = (byte)(value >> 8&(0xff));
    		result[6] = (byte)(value&(0xff));
    	}
    	
    	return result;
    }

    /**
     * Same layout as buildSetupCommand except byte 1, with parameterId split into bytes 5 and 6;
     * applyResponsePreLength passes its setting value here as the id.
     */
    public static byte[] buildQueryCommand(int parameterId)
    {
    	byte[]result= new byte[7];
    	result[0] = (byte)0xf0;
    	result[1] = (byte)0xc7;
    	result[2] = 0;
    	result[3] = (byte)00;
    	result[4] = (byte)2;
    	if(parameterId<0xff)
    	{
    		result[5] = 0;
    		result[6] = (byte)parameterId;
    	}
    	else 
    	{
    		result[5] = (byte)(parameterId>>8 & (0xff));
    		result[6] = (byte)(parameterId & (0xff));
    		
    	}
    	
    	return result;
    }


    /**
     * Parses the asset for device and returns the last entry whose model attribute equals
     * Build.MODEL, or null if there is none. The result is also stored in config3675 or
     * config14700, replacing any config set by applyConfigXml. Other device values return null and
     * leave the caches alone. The stream is closed in finally even when parsing throws.
     */
    public static MobileConfig loadConfig(int device,Context context) throws IOException, ParserConfigurationException, SAXException {
    	
    	AssetManager assetManager = context.getAssets();
    	
    	if(device == DEFAULT_MODE)
    	{
    		SAXParserFactory sf = SAXParserFactory.newInstance();
            SAXParser sp = sf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            MobileCfgHandler2 handler = new MobileCfgHandler2();
            xr.setContentHandler(handler);

            InputStream in = assetManager.open(CONFIG_3675_PATH);
            try {
                xr.parse(new InputSource(in));
            } finally {
                in.close();
            }
            config3675 = handler.getConfig();
            
            return config3675;
    	}
    	else if(device == DEVICE_14700){
    		SAXParserFactory sf = SAXParserFactory.newInstance();
            SAXParser sp = sf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            MobileCfgHandler2 handler = new MobileCfgHandler2();
            xr.setContentHandler(handler);

            InputStream in = assetManager.open(CONFIG_14700_PATH);
            try {
                xr.parse(new InputSource(in));
            } finally {
                in.close();
            }
            config14700 = handler.getConfig();
            
            return config14700;
    	}
    	else{
    		Log.d("DovilaConfig", "getConfigInfo finish...");
    		return null;
    	}
        
    }

    /**
     * Returns the apply helpers to calling DovilaApi directly; cached configs, deviceType and
     * currentState are untouched.
     */
    public static void reset()
    {
    	useReflection = false;
    	targetClass = null;
    }
    
    /**
     * Afterwards every apply helper looks up a method of the same name and parameter types
     * declared directly on classtype, since getDeclaredMethod ignores inherited ones. It invokes
     * that method with the class object as receiver, so only static methods can run. A missing
     * method or a null class makes the helper return false.
     */
    public static void setTargetClass(Class classtype)
    {
    	useReflection = true;
    	targetClass = classtype;

    }
    
    /**
     * 配置文件必须是string对象，而不是assets目录下的文件
     * @param configContent：配置文件内容
     * @throws ParserConfigurationException 
     * @throws IOException 
     */
    public static void applyConfigXml(String configContent,int device,Context context) throws IOException, ParserConfigurationException, SAXException
    {

    	// A fresh handler keeps only an entry matching Build.MODEL, so getConfig can be null after
    	// parsing.
    	SAXParserFactory sf = SAXParserFactory.newInstance();
        SAXParser sp = sf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        MobileCfgHandler2 handler = new MobileCfgHandler2();
        xr.setContentHandler(handler);
        // external entities in the supplied text are not resolved
        xr.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        
        xr.parse(new InputSource(new StringReader(configContent)));
        
        // deviceType is overwritten before the device is checked, so a value other than 0 or 3
        // changes it without storing any config.
        deviceType= device;
        
        if(deviceType == DEFAULT_MODE)
        {
        	config3675 = handler.getConfig();
        	
        	// The flag must be exactly true in lower case. autoConfigDevice then applies the
        	// config just stored, because it prefers the cache over the asset; its result is
        	// discarded.
        	if(config3675!=null&&config3675.getImmediate().equals("true"))
        	{
        		autoConfigDevice(device, context);
        	}
        }
        else if(deviceType == DEVICE_14700)
        {
        	config14700 = handler.getConfig();
        	
        	if(config14700!=null&&config14700.getImmediate().equals("true"))
        	{
        		autoConfigDevice(device, context);
        	}
        }
        
    }
    
    
    /**
     * Check whether the mobile signature in the config file,
     * and apply it if it match current phone.
     */
    

    public static int autoConfigDevice(int device, Context context) throws IOException, ParserConfigurationException, SAXException {
    	
    	// Same device selection, caching and timeout handling as autoCheckConfig, but applies
    	// through doConfig, so ResponseDelayFir and the response settings are sent as well.
    	MobileConfig config;
    	if(device == DEFAULT_MODE)
    	{
    		Log.d("DovilaConfig", "autoConfig 3675!");
    		
        	if(config3675 == null)
        	{
        		
        		config = loadConfig(device,context);
        	}
        	else{
        		config = config3675;
        	}
    	}
    	else if(device == DEVICE_14700)
    	{
    		Log.d("DovilaConfig", "autoConfig 14700!");
    		if(config14700 == null)
    			config = loadConfig(device,context);
    		else{
    			config = config14700;
    		}
    	}
    	else {
 		    currentState = -1;
            return ERR_INVALID_DEVICE;
    	}

        deviceType = device;
        // 1000 is in force only while doConfig runs; the finally restores 3000 and then the
        // config's Timeout if it is 1 to 9 digits.
        DovilaApi.setTimeOut(1000);
    	if(config!=null)
    		try
    		{
    			return doConfig(config);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		finally
    		{
    			DovilaApi.setTimeOut(3000);
    			// the config's own timeout stands after the restore
    			if (String.valueOf(config.getTimeout()).matches("\\d{1,9}"))
    				applyTimeout(Integer.parseInt(config.getTimeout()));
    		}
    	else
    		DovilaApi.setTimeOut(3000);
    	
    	currentState = -1;    		
        return ERR_NOT_FOUND;
    }
   
    /**
     * 
     * @param context
     * @return value[] array contains the value: MinAvailableAmplitude;InitBufferArgs;SampleRate;
     * 								ResponseDelayFir;Timeout;PlayDelay;InitTrackArgs;MaxAmplitude,
     * 								or null when no configuration is active
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static String[] getConfigValues(Context context) throws IOException, ParserConfigurationException, SAXException
    {
    	String[] value = null;
    	// currentState is -1 until a configuration has been applied successfully.
    	if(currentState == -1)
    	{
    		return value;
    	}
    	else
    	{
    		// Values are read again from the asset, not from the cache. loadConfig also replaces
    		// config3675 or config14700 with the asset version, including any config supplied
    		// through applyConfigXml.
    		if(deviceType == DEFAULT_MODE)
        	{
        		MobileConfig config3675 = loadConfig(DEFAULT_MODE,context);
        		
        		// Eight values in the documented order; PreLength, EndLength and the two response
        		// settings are not included.
        		value = new String[8];
        		value[0] = config3675.getMinAmplitude();
        		value[1] = config3675.getPCMBuffer();
        		value[2] = config3675.getSampleRate();
        		value[3] = config3675.getResponseDelayFir();
        		value[4] = config3675.getTimeout();
        		value[5] = config3675.getPlayDelay();
        		value[6] = config3675.getInitTrackArgs();
        		value[7] = config3675.getMaxAmplitude();
        		return value;
        	}
        	else
        	{
        		MobileConfig config14700 = loadConfig(DEVICE_14700,context);
        		value = new String[8];
        		value[0] = config14700.getMinAmplitude();
        		value[1] = config14700.getPCMBuffer();
        		value[2] = config14700.getSampleRate();
        		value[3] = config14700.getResponseDelayFir();
        		value[4] = config14700.getTimeout();
        		value[5] = config14700.getPlayDelay();
        		value[6] = config14700.getInitTrackArgs();
        		value[7] = config14700.getMaxAmplitude();
        		return value;
        	}
    	}
    }
   
    /**
     * Returns each mobile entry in the asset whose model equals Build.MODEL, in file order, as
     * MobileConfig objects, possibly as an empty list. Unlike loadConfig it leaves the cached
     * configs alone; other device values return null.
     */
    public static List getAllConfigInfo(int device,Context context) throws IOException, ParserConfigurationException, SAXException {
    	
    	AssetManager assetManager = context.getAssets();
    	List config = null;
    	if(device == DEFAULT_MODE)
    	{
    		SAXParserFactory sf = SAXParserFactory.newInstance();
            SAXParser sp = sf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            MobileCfgHandler2 handler = new MobileCfgHandler2();
            xr.setContentHandler(handler);

            InputStream in = assetManager.open(CONFIG_3675_PATH);
            try {
                xr.parse(new InputSource(in));
            } finally {
                in.close();
            }
            config = handler.getConfigs();
    	}
    	else if(device == DEVICE_14700){
    		SAXParserFactory sf = SAXParserFactory.newInstance();
            SAXParser sp = sf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            MobileCfgHandler2 handler = new MobileCfgHandler2();
            xr.setContentHandler(handler);

            InputStream in = assetManager.open(CONFIG_14700_PATH);
            try {
                xr.parse(new InputSource(in));
            } finally {
                in.close();
            }
            config = handler.getConfigs();
    	}
    	else{
    		Log.d("DovilaConfig", "getConfigInfo finish...");
    		return null;
    	}

    	return config;
        
    }

    //the following functions apply a setting through DovilaApi, or through the target class by reflection
    
	private static boolean applyMinAmplitude(int amplitude) {

        // ret stays true unless the call throws. Any exception, including a failed reflective
        // lookup or invoke, is printed and becomes false, which stops the chain in checkConfig or
        // doConfig.
        boolean ret = true;
        try {
            if(!useReflection)
            {
            	DovilaApi.setMinAvailableAmplitude(amplitude);
            }
            else if (useReflection) {
					Method method = targetClass.getDeclaredMethod("setMinAvailableAmplitude" ,new Class[] {int.class} );
					method.invoke(targetClass, amplitude);
					
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }


    /**
     * Stores the buffer argument, then runs uninitAudio followed by initAudio, so the argument is
     * in place before audio is initialised again. The reflective branch calls the same three
     * methods in the same order.
     */
    private static boolean applyInitBuffer(int initBuff) {

        boolean ret = true;
        try {
          if(!useReflection)
          {
           	DovilaApi.setInitBufferArgs(initBuff);
	    	DovilaApi.uninitAudio();
	    	
	 		DovilaApi.initAudio();
          }
          else if (useReflection) {
					Method method = targetClass.getDeclaredMethod("setInitBufferArgs" ,new Class[] {int.class} );
					method.invoke(targetClass, initBuff);
					
					//uninit
					method = targetClass.getDeclaredMethod("uninitAudio" ,new Class[] {} );
					method.invoke(targetClass, new Object[] {});
					
					//init
					method = targetClass.getDeclaredMethod("initAudio" ,new Class[] {} );
					method.invoke(targetClass, new Object[] {});
					
					
					
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

	/**
	 * Called with the config's SampleRate in both chains, after the buffer step and its audio
	 * re-initialisation.
	 */
	private static boolean applySampleRate(int sampleRate) {
		boolean ret = true;
        try {
        	if(!useReflection)
            {
        		DovilaApi.changeSampleRate(sampleRate);
            }
        	 else if (useReflection) {
   					Method method = targetClass.getDeclaredMethod("changeSampleRate" ,new Class[] {int.class} );
   					method.invoke(targetClass, sampleRate);
   					
               }
        	
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
	}

	/**
	 * Sends a 7-byte set command with index 0 and the delay as its value through transCommand; the
	 * 7-byte byRetVal receives the reply. Success means transCommand returned more than 0.
	 * doConfig uses it for both ResponseDelayFir and ResponseDelay.
	 */
	private static boolean applyResponseDelay(int responseDelay) {
		System.out.println("call setResponseDelay(" + responseDelay + ")");
		boolean ret = true;
        try {

            byte[] param = new byte[7];
            byte[] byRetVal = new byte[7];// result
            
            fillSetCommand(param, 0, responseDelay);
            if(!useReflection)
            {
            	ret = (DovilaApi.transCommand(param, param.length,byRetVal) > 0);
            	
            	
            }
            else if (useReflection) {
					Method method = targetClass.getDeclaredMethod("transCommand" ,new Class[] {byte[].class,int.class,byte[].class} );
					// The reflective result is cast to Integer and unboxed; a method returning
					// another type makes the cast throw, which turns into false.
					ret = (Integer)method.invoke(targetClass, param,param.length,byRetVal) > 0;

              }

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
	}


	/**
	 * Also called from the finally blocks of autoCheckConfig and autoConfigDevice, where its
	 * result is ignored.
	 */
	private static boolean applyTimeout(int timeout) {

        boolean ret = true;
        try {
            if(!useReflection)
            {
            	DovilaApi.setTimeOut(timeout);
            }
            else if (useReflection) {
					Method method = targetClass.getDeclaredMethod("setTimeOut" ,new Class[] {int.class} );
					method.invoke(targetClass, timeout);
					
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

	private static boolean applyPlayDelay(int delay) {

        boolean ret = true;
        try {
            if(!useReflection)
            {
            	DovilaApi.setPlayDelay(delay);
            }
            else if (useReflection) {
					Method method = targetClass.getDeclaredMethod("setPlayDelay" ,new Class[] {int.class} );
					method.invoke(targetClass, delay);
					
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

	/**
	 * Works like applyInitBuffer: the track argument is stored first, then audio is uninitialised
	 * and initialised again in that order.
	 */
	private static boolean applyInitTrackArgs(int initTrackArgs) {
		  boolean ret = true;
	        try {
	          if(!useReflection)
	          {
	           	DovilaApi.setInitTrackBufferArgs(initTrackArgs);
		    	DovilaApi.uninitAudio();
		    	
		 		DovilaApi.initAudio();
	          }
	          else if (useReflection) {
						Method method = targetClass.getDeclaredMethod("setInitTrackBufferArgs" ,new Class[] {int.class} );
						method.invoke(targetClass, initTrackArgs);
						
						//uninit
						method = targetClass.getDeclaredMethod("uninitAudio" ,new Class[] {} );
						method.invoke(targetClass, new Object[] {});
						
						//init
						method = targetClass.getDeclaredMethod("initAudio" ,new Class[] {} );
						method.invoke(targetClass, new Object[] {});
						
						
						
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            ret = false;
	        }

	        return ret;
	}

    private static boolean applyMaxAmplitude(int amplitude) {

        boolean ret = true;
        try {
            if(!useReflection)
            {
            	DovilaApi.setMaxAmplitude(amplitude);
            }
            else if (useReflection) {
					Method method = targetClass.getDeclaredMethod("setMaxAmplitude" ,new Class[] {int.class} );
					method.invoke(targetClass, amplitude);
					
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }
   
    private static boolean applyPreLength(int preLen) {

        boolean ret = true;
        try {
            if(!useReflection)
            {
            	DovilaApi.setPreLength(preLen);
            }
            else if (useReflection) {
					Method method = targetClass.getDeclaredMethod("setPreLength" ,new Class[] {int.class} );
					method.invoke(targetClass, preLen);
					
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }
    private static boolean applyEndLength(int endLen) {

        boolean ret = true;
        try {
            if(!useReflection)
            {
            	DovilaApi.setEndLength(endLen);
            }
            else if (useReflection) {
					Method method = targetClass.getDeclaredMethod("setEndLength" ,new Class[] {int.class} );
					method.invoke(targetClass, endLen);
					
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }
    
    /**
     * Sends buildQueryCommand with the setting value as its parameter id and collects the reply in
     * a 260-byte buffer. Success means transCommand returned more than 0. Only the low 16 bits of
     * the value are sent, e.g. 40 gives bytes 0x00, 0x28.
     */
    private static boolean applyResponsePreLength(int responsePreLength) {

		  System.out.println("call setResponsePreLength(" + responsePreLength + ")");
			boolean ret = true;
	        try {

	            byte[] param = new byte[260];
	            byte[] query =  buildQueryCommand(responsePreLength);
	            
	            if(!useReflection)
	            {
	            	ret = (DovilaApi.transCommand(query, query.length,param) >0);
	            	
	            	
	            }
	            else if (useReflection) {
						Method method = targetClass.getDeclaredMethod("transCommand" ,new Class[] {byte[].class,int.class,byte[].class} );
						ret = (Integer)method.invoke(targetClass, query,query.length,param) > 0;

	              }
	              
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	            ret = false;
	        }


			return ret;
		}
    

   /**
    * Always reads the 3675 asset, whatever device is active, and returns the version attribute of
    * the last version element. With no version element, the concatenation yields the text null
    * rather than a null reference.
    */
   public static String getConfigVersion(Context context) throws IOException, ParserConfigurationException, SAXException
    {
	    AssetManager assetManager = context.getAssets();
	    SAXParserFactory sf = SAXParserFactory.newInstance();
        SAXParser sp = sf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        MobileCfgHandler2 handler = new MobileCfgHandler2();
        xr.setContentHandler(handler);

        InputStream in = assetManager.open(CONFIG_3675_PATH);
        try {
            xr.parse(new InputSource(in));
        } finally {
            in.close();
        }
		return handler.getVersion()+"";
    }
    
}
