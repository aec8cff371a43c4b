/*
 * Reads per-device audio settings from XML assets, one file for type 0 and one for type 3, keeping
 * only the entry whose model matches the running device, and pushes each setting into DovilaApi.
 * After setDelegate, the same calls go by reflection to the supplied class instead. autoConfig
 * tries type 3 first and can fall back to type 0, while configureByType and autoValidate apply one
 * chosen type under a short transfer timeout. Static fields carry state between calls: a cached
 * config per type, currentType, configState and the delegate switch. Every private setter catches
 * its own exceptions and returns false, so a failing setter ends the && chain in doConfig and the
 * result becomes FAILURE.
 */
package com.cylalix.audio.config.VI;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.cylalix.audio.driver.core.VI.DovilaApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Every member is static, so callers use the class directly and no state depends on an Activity
 * instance.
 */
public class DovilaConfig extends Activity {
  /**
   * Asset paths are opened through AssetManager; this one is chosen for type 0 (NO_SUPPORT), the
   * next for type 3 (TYPE_14700).
   */
  private static final String CONFIG_TYPE_3675_ST = "VI/mobileConfig3675.xml";
  private static final String CONFIG_TYPE_14700_ST = "VI/mobileConfig14700.xml";
  /**
   * Per-type cache that loadConfig and parseConfig fill; configureByType and autoValidate reuse it
   * when it is non-null instead of reparsing.
   */
  private static MobileConfig config3675;
  private static MobileConfig config14700;
  private static final boolean IS_ENABLED = true;
  private static final boolean IS_DEBUG = false;
  /**
   * Result codes: SUCCESS and FAILURE come from doConfig, NOT_CONFIGURED when no config could be
   * applied, and INVALID_TYPE for an unknown type.
   */
  public static final int SUCCESS = 1;
  private static final int FAILURE = -1;
  private static final int INVALID_TYPE = -2;
  private static final int NOT_CONFIGURED = 2;
  /**
   * Value 0 serves both as a result code and as the type that selects the 3675 asset.
   */
  private static final int NO_SUPPORT = 0;
  /**
   * Last selected type; getConfigValues reads it to decide which asset to reload, and any value
   * other than 0 reloads the type 3 asset.
   */
  private static int currentType = 0;
  private static final int TYPE_14700 = 3;
  /**
   * While true, every setter and command send resolves a static method on delegateClass instead of
   * calling DovilaApi.
   */
  private static boolean useReflection = false;
  private static Class delegateClass = null;
  /**
   * Holds the last doConfig result, or FAILURE after other failed paths; getConfigValues returns
   * null while it holds FAILURE.
   */
  private static int configState = -1;

  /**
   * getDeclaredMethod finds only methods declared on dc itself, not inherited ones, and invoke
   * ignores its first argument for a static method; a missing method makes the setter return
   * false.
   */
  public static void setDelegate( Class dc ) {
    useReflection = true;
    delegateClass = dc;
  }
  
  /**
   * Returns the setters to direct DovilaApi calls.
   */
  public static void reset() {
    useReflection = false;
    delegateClass = null;
  }

  /**
   * Prints 0 and touches no other state.
   */
  public static void main( String[] args ) {
    int config_state = NO_SUPPORT;
    System.out.print( config_state );
  }

  /**
   * 初始化配置类型
   * 
   * @throws IOException
   * @throws SAXException
   * @throws ParserConfigurationException
   */
  public static int autoConfig( Context context )
    throws IOException, ParserConfigurationException, SAXException {

    /*
     * 14700 配置中 _support_3675_only 为 s 时才尝试 3675 配置
     */
    boolean useBluetooth = false;
    /*
     * config state
     */
    int config_state = NO_SUPPORT;


    String model = android.os.Build.MODEL;

    // Type 3 is always tried first; the type 0 asset is considered only when this config asks for
    // it.
    MobileConfig config = loadConfig( TYPE_14700, context );

    if ( config != null ) {
      if ( "s".equals( config.get_support_3675_only().toLowerCase() ) ) {
        useBluetooth = true;
      }
      // The config's SampleRate seeds the SDK unless it is "n": "48000" gives initSDK(3, 48000),
      // while "n" gives initSDK(3, 44100).
      DovilaApi.initSDK( TYPE_14700, !"n".equals( config.getSampleRate() ) ? Integer.valueOf( config.getSampleRate() ).intValue() : 44100 );
      // The type is committed only when changeBaudrate succeeds; otherwise control falls through
      // to the type 0 attempt.
      if ( DovilaApi.changeBaudrate( TYPE_14700 ) ) {
        currentType = TYPE_14700;
        // Returns doConfig's own result, SUCCESS or FAILURE; a non-numeric value other than "n"
        // throws out of autoConfig here.
        config_state = doConfig( config );
        return config_state;
      }
    }

    // The type 0 asset is parsed, and config3675 overwritten, even when useBluetooth is false and
    // the result goes unused.
    config = loadConfig( NO_SUPPORT, context );

    // Unlike the type 3 path, there is no 44100 default here: a SampleRate of "n" skips type 0
    // entirely.
    if ( useBluetooth && config != null
        && ! "n".equals( config.getSampleRate() ) ) {
      DovilaApi.initSDK( NO_SUPPORT, Integer.valueOf( config.getSampleRate() ).intValue() );
      if ( DovilaApi.changeBaudrate( NO_SUPPORT ) ) {
        currentType = NO_SUPPORT;
        config_state = doConfig( config );
        return config_state;
      }
    }

    // When neither type works, the SDK is left initialized for type 3 at 44100. configState
    // becomes FAILURE, so getConfigValues returns null, yet the caller receives NOT_CONFIGURED
    // (2), not FAILURE.
    DovilaApi.initSDK( TYPE_14700, 44100 );
    configState = FAILURE;
    config_state = NOT_CONFIGURED;
    return config_state;
  }

  /**
   * Applies the cached or freshly loaded config for type 0 or 3 and returns doConfig's result.
   * NOT_CONFIGURED comes back when no entry matches the device or doConfig throws, and
   * INVALID_TYPE for any other type.
   */
  public static int configureByType( int type, Context context )
    throws IOException, ParserConfigurationException, SAXException {
    /*
     * config state
     */
    MobileConfig config;
    if ( type == NO_SUPPORT ) {
      Log.d( "DovilaConfig", "autoConfig 3675!" );
      if ( config3675 == null )
      {
        config = loadConfig( type, context );
      }
      else {
        config = config3675;
      }
    }
    else if ( type == TYPE_14700 ) {
      Log.d( "DovilaConfig", "autoConfig 14700!" );
      if ( config14700 == null )
      {
        config = loadConfig( type, context );
      }
      else {
        config = config14700;
      }
    }
    else {
      // Marks the state failed so that getConfigValues returns null after an invalid type.
      configState = FAILURE;
      return INVALID_TYPE;
    }

    // currentType changes before the config is known to apply, so it follows the requested type
    // even when the steps below fail.
    currentType = type;

    /*
     * config state
     */
    int config_state;

    // A 1000 ms timeout applies only while the parameters are sent; the finally block and the else
    // branch restore 3000, and the finally block then the config's own Timeout.
    DovilaApi.setTimeOut( 1000 );

    if ( config != null ) {
      try {
        // The return runs the finally block first, so the timeout is already restored when the
        // caller sees the result.
        config_state = doConfig( config );
        return config_state;
      } catch ( Exception e ) {
        e.printStackTrace();
      } finally {
        DovilaApi.setTimeOut( 3000 );
        // the config's own timeout stands after the restore
        if ( String.valueOf( config.getTimeout() ).matches( "\\d{1,9}" ) )
          setTimeout( Integer.parseInt( config.getTimeout() ) );
      }
    } else {
      DovilaApi.setTimeOut( 3000 );
    }
    // Reached only when the config is null or doConfig threw.
    configState = FAILURE;
    config_state = NOT_CONFIGURED;
    return config_state;
  }

  /**
   * Each field is either "n", which skips it and counts as success, or parsed and passed to its
   * setter. The && chain stops at the first setter that returns false, leaving earlier settings
   * applied and later ones untouched. Every field read here must be non-null, or equals throws.
   * For example, PCMBuffer "4096" calls setInitBuffer(4096), which also restarts audio.
   */
  protected static int doConfig( MobileConfig config ) {
    int config_state;
    /*
     * 初始化接口设置参数
     */
    if ( ( config.getMinAmplitude().equals( "n" ) || setMinAmplitude( Integer.valueOf( config.getMinAmplitude() ).intValue() ) )
        && ( config.getPCMBuffer().equals( "n" ) || setInitBuffer( Integer.valueOf( config.getPCMBuffer() ) ) )
        && ( config.getSampleRate().equals( "n" ) || setSampleRate( Integer.valueOf( config.getSampleRate() ) ) )
        && ( config.getResponseDelayFir().equals( "n" ) || setResponseDelay3( Integer.valueOf( config.getResponseDelayFir() ) ) )
        && ( config.getTimeout().equals( "n" ) || setTimeout( Integer.valueOf( config.getTimeout() ) ) )
        && ( config.getPlayDelay().equals( "n" ) || setPlayDelay( Integer.valueOf( config.getPlayDelay() ) ) )
        && ( config.getInitTrackArgs().equals( "n" ) || setInitTrackArgs( Integer.valueOf( config.getInitTrackArgs() ) ) )
        && ( config.getMaxAmplitude().equals( "n" ) || setMaxAmplitude( Integer.valueOf( config.getMaxAmplitude() ) ) )
        && ( config.getPreLength().equals( "n" ) || setPreLength( Integer.valueOf( config.getPreLength() ) ) )
        && ( config.getEndLength().equals( "n" ) || setEndLength( Integer.valueOf( config.getEndLength() ) ) )
        ) {

      wrapCommand( new byte[0] );

      /* 响应参数命令各发送两次 */
      for ( int i = 0; i < 2; i++ ) {
        // Return values of both response commands are ignored by the empty if bodies, so failures
        // in this loop never change SUCCESS.
        if ( !config.getResponseDelay().equals( "n" ) && setResponseDelay3( Integer.valueOf( config.getResponseDelay() ) ) ) {}

        // ResponsePreLength is sent through buildQueryCommand, while ResponseDelay, like
        // ResponseDelayFir above, goes through fillCommand.
        if ( !config.getResponsePreLength().equals( "n" ) && setResponsePreLength3( Integer.valueOf( config.getResponsePreLength() ) ) ) {}
      }

      config_state = SUCCESS;

    } else {
      config_state = FAILURE;
    }

    // getConfigValues reads this stored value; only doConfig stores SUCCESS.
    configState = config_state;
    return config_state;
  }

  /**
   * Same type selection, caching and timeout handling as configureByType, but it calls
   * validateConfig, which never writes configState. configState changes here only on an invalid
   * type, a null config or an exception.
   */
  public static int autoValidate( int type, Context context )
    throws IOException, ParserConfigurationException, SAXException {
    MobileConfig config;
    if ( type == NO_SUPPORT ) {
      Log.d( "DovilaConfig", "autoConfig 3675!" );
      if ( config3675 == null )
      {
        config = loadConfig( type, context );
      }
      else {
        config = config3675;
      }
    }
    else if ( type == TYPE_14700 ) {
      Log.d( "DovilaConfig", "autoConfig 14700!" );
      if ( config14700 == null )
      {
        config = loadConfig( type, context );
      }
      else {
        config = config14700;
      }
    }
    else {
      configState = FAILURE;
      return INVALID_TYPE;
    }

    currentType = type;

    /*
     * config state
     */
    int config_state;

    DovilaApi.setTimeOut( 1000 );

    if ( config != null ) {
      try {
        config_state = validateConfig( config );
        return config_state;
      } catch ( Exception e ) {
        e.printStackTrace();
      } finally {
        DovilaApi.setTimeOut( 3000 );
        // the config's own timeout stands after the restore
        if ( String.valueOf( config.getTimeout() ).matches( "\\d{1,9}" ) )
          setTimeout( Integer.parseInt( config.getTimeout() ) );
      }
    } else {
      DovilaApi.setTimeOut( 3000 );
    }
    configState = FAILURE;
    config_state = NOT_CONFIGURED;
    return config_state;
  }

  /**
   * Applies the same settings as doConfig to the SDK, minus ResponseDelayFir, and sends no
   * response commands. A successful run therefore changes the device settings but leaves
   * configState as it was.
   */
  protected static int validateConfig( MobileConfig config ) {
    int config_state;
    if ( ( config.getMinAmplitude().equals( "n" ) || setMinAmplitude( Integer.valueOf( config.getMinAmplitude() ).intValue() ) )
        && ( config.getPCMBuffer().equals( "n" ) || setInitBuffer( Integer.valueOf( config.getPCMBuffer() ) ) )
        && ( config.getSampleRate().equals( "n" ) || setSampleRate( Integer.valueOf( config.getSampleRate() ) ) )
        && ( config.getTimeout().equals( "n" ) || setTimeout( Integer.valueOf( config.getTimeout() ) ) )
        && ( config.getPlayDelay().equals( "n" ) || setPlayDelay( Integer.valueOf( config.getPlayDelay() ) ) )
        && ( config.getInitTrackArgs().equals( "n" ) || setInitTrackArgs( Integer.valueOf( config.getInitTrackArgs() ) ) )
        && ( config.getMaxAmplitude().equals( "n" ) || setMaxAmplitude( Integer.valueOf( config.getMaxAmplitude() ) ) )
        && ( config.getPreLength().equals( "n" ) || setPreLength( Integer.valueOf( config.getPreLength() ) ) )
        && ( config.getEndLength().equals( "n" ) || setEndLength( Integer.valueOf( config.getEndLength() ) ) )
        ) {

        config_state = SUCCESS;

    } else {
      config_state = FAILURE;
    }

    return config_state;
  }

  /**
   * Parses XML supplied as a string rather than an asset and stores the device's entry in the
   * cache for the given type. If its immediate value is "true", it then applies that entry through
   * configureByType, which picks up the cached config just stored.
   */
  public static void parseConfig( String content, int type, Context context )
    throws IOException, ParserConfigurationException, SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    SAXParser saxParser = factory.newSAXParser();
    XMLReader xmlReader = saxParser.getXMLReader();
    MobileConfigHandler handler = new MobileConfigHandler();
    xmlReader.setContentHandler( ( ContentHandler ) handler );
    StringReader reader = new StringReader( content );
    xmlReader.parse( new InputSource( reader ) );

    // Set even when the type is neither 0 nor 3, in which case nothing is cached or applied.
    currentType = type;

    if ( type == NO_SUPPORT ) {
      // The handler returns the last entry matching this device's model, or null when none
      // matches.
      config3675 = handler.getConfig();
      if ( ( config3675 != null ) && ( config3675.getImmediate().equals( "true" ) ) ) {
        configureByType( type, context );
      }
    } else if ( type == TYPE_14700 ) {
      config14700 = handler.getConfig();
      if ( ( config14700 != null ) && ( config14700.getImmediate().equals( "true" ) ) ) {
        configureByType( type, context );
      }
    }
  }

  /**
   * The stream is closed even when parsing throws.
   */
  private static void parseAsset( XMLReader xmlReader, AssetManager assets, String path )
    throws IOException, SAXException {
    InputStream in = assets.open( path );
    try {
      xmlReader.parse( new InputSource( in ) );
    } finally {
      in.close();
    }
  }

  /**
   * The list holds only the entries whose model matches this device, not every entry in the asset;
   * types other than 0 and 3 give null.
   */
  public static List getAllConfigInfo( int type, Context context )
    throws IOException, ParserConfigurationException, SAXException {
    AssetManager assets = context.getAssets();
    if ( type == 0 ) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser saxParser = factory.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      MobileConfigHandler handler = new MobileConfigHandler();
      xmlReader.setContentHandler( ( ContentHandler ) handler );
      parseAsset( xmlReader, assets, CONFIG_TYPE_3675_ST );
      return handler.getConfigs();
    }else if ( type == 3 ) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser saxParser = factory.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      MobileConfigHandler handler = new MobileConfigHandler();
      xmlReader.setContentHandler( ( ContentHandler ) handler );
      parseAsset( xmlReader, assets, CONFIG_TYPE_14700_ST );
      return handler.getConfigs();
    }
    Log.d( "DovilaConfig", "getConfigInfo finish..." );

    return null;
  }

  /**
   * Returns null while configState is FAILURE, which includes the initial -1 before any doConfig.
   * Otherwise it reparses the asset for currentType, overwriting the cache, and returns eight raw
   * strings in doConfig's first eight fields' order; PreLength and EndLength are left out.
   */
  public static String[] getConfigValues( Context context )
    throws IOException, ParserConfigurationException, SAXException {
    String[] args = null;
    // Empty branch: args stays null.
    if ( configState == FAILURE ) {
    }

    else {
      if ( currentType == NO_SUPPORT ) {
        MobileConfig config = loadConfig( NO_SUPPORT, context );
        args = new String[8];
        args[0] = config.getMinAmplitude();
        args[1] = config.getPCMBuffer();
        args[2] = config.getSampleRate();
        args[3] = config.getResponseDelayFir();
        args[4] = config.getTimeout();
        args[5] = config.getPlayDelay();
        args[6] = config.getInitTrackArgs();
        args[7] = config.getMaxAmplitude();
      } else {
        MobileConfig config = loadConfig( TYPE_14700, context );
        args = new String[8];
        args[0] = config.getMinAmplitude();
        args[1] = config.getPCMBuffer();
        args[2] = config.getSampleRate();
        args[3] = config.getResponseDelayFir();
        args[4] = config.getTimeout();
        args[5] = config.getPlayDelay();
        args[6] = config.getInitTrackArgs();
        args[7] = config.getMaxAmplitude();
      }

    }

    return args;
  }

  /**
   * Reads only the type 0 asset; when no version element is present, "" + null yields the string
   * "null".
   */
  public static String getConfigVersion( Context context )
    throws IOException, ParserConfigurationException, SAXException {
    AssetManager assets = context.getAssets();
    SAXParserFactory factory = SAXParserFactory.newInstance();
    SAXParser saxParser = factory.newSAXParser();
    XMLReader xmlReader = saxParser.getXMLReader();
    MobileConfigHandler handler = new MobileConfigHandler();
    xmlReader.setContentHandler( ( ContentHandler ) handler );
    parseAsset( xmlReader, assets, CONFIG_TYPE_3675_ST );

    return "" + handler.getVersion();
  }

  /**
   * Reparses on every call and overwrites the cache for that type, even if it was already filled;
   * returns null for other types or when no entry matches the device.
   */
  public static MobileConfig loadConfig( int type, Context context )
    throws IOException, ParserConfigurationException, SAXException {
    AssetManager assets = context.getAssets();
    if ( type == 0 ) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser saxParser = factory.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      MobileConfigHandler handler = new MobileConfigHandler();
      xmlReader.setContentHandler( ( ContentHandler ) handler );
      parseAsset( xmlReader, assets, CONFIG_TYPE_3675_ST );
      config3675 = handler.getConfig();
      return config3675;
    }else if ( type == TYPE_14700 ) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser saxParser = factory.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      MobileConfigHandler handler = new MobileConfigHandler();
      xmlReader.setContentHandler( ( ContentHandler ) handler );
      parseAsset( xmlReader, assets, CONFIG_TYPE_14700_ST );
      config14700 = handler.getConfig();
      return config14700;
    }
    Log.d( "DovilaConfig", "getConfigInfo finish..." );

    return null;
  }

  public static String getVersion() {
    return "V1.00.00.B1172";
  }

  /**
   * Setter pattern shared by the methods below: call DovilaApi directly, or invoke the same-named
   * static method on the delegate. Any exception, including a missing delegate method, yields
   * false instead of propagating.
   */
  private static boolean setPreLength( int preLength ) {
    boolean ret = true;
    try {
      if ( !useReflection ) {
        DovilaApi.setPreLength( preLength );
      } else if ( useReflection ) {
        Method setPreLength = delegateClass.getDeclaredMethod( "setPreLength", int.class );
        setPreLength.invoke( delegateClass, preLength );
      }
    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  private static boolean setEndLength( int endLength ) {
    boolean ret = true;
    try {
      if ( !useReflection ) {
        DovilaApi.setEndLength( endLength );
      } else if ( useReflection ) {
        Method setEndLength = delegateClass.getDeclaredMethod( "setEndLength", int.class );
        setEndLength.invoke( delegateClass, endLength );
      }
    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  private static boolean setMinAmplitude( int MinAmplitude ) {
    boolean ret = true;
    try {
      if ( !useReflection ) {
        DovilaApi.setMinAvailableAmplitude( MinAmplitude );
      } else if ( useReflection ) {
        Method setMinAvailableAmplitude = delegateClass.getDeclaredMethod( "setMinAvailableAmplitude", int.class );
        setMinAvailableAmplitude.invoke( delegateClass, MinAmplitude );
      }
    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * After setting the buffer, audio is torn down and reinitialized; a failure in either step also
   * returns false, although the buffer argument was already passed on.
   */
  private static boolean setInitBuffer( int InitBuffer ) {
    boolean ret = true;
    try {
      if ( !useReflection ) {
        DovilaApi.setInitBufferArgs( InitBuffer );
        DovilaApi.uninitAudio();
        DovilaApi.initAudio();
      } else if ( useReflection ) {
        Method setInitBufferArgs = delegateClass.getDeclaredMethod( "setInitBufferArgs", int.class );
        setInitBufferArgs.invoke( delegateClass, InitBuffer );
        Method uninitAudio = delegateClass.getDeclaredMethod( "uninitAudio" );
        uninitAudio.invoke( delegateClass );
        Method initAudio = delegateClass.getDeclaredMethod( "initAudio" );
        initAudio.invoke( delegateClass);
      }
    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  private static boolean setMaxAmplitude( int MaxAmplitude ) {
    boolean ret = true;
    try {
      if ( !useReflection ) {
        DovilaApi.setMaxAmplitude( MaxAmplitude );
      } else if ( useReflection ) {
        Method setMaxAmplitude = delegateClass.getDeclaredMethod( "setMaxAmplitude", int.class );
        setMaxAmplitude.invoke( delegateClass, MaxAmplitude );
      }
    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Same restart sequence as setInitBuffer, for the track buffer argument.
   */
  private static boolean setInitTrackArgs( int InitTrackBuffer ) {
    boolean ret = true;
    try {
      if ( !useReflection ) {
        DovilaApi.setInitTrackBufferArgs( InitTrackBuffer );
        DovilaApi.uninitAudio();
        DovilaApi.initAudio();
      } else if ( useReflection ) {
        Method setInitTrackBufferArgs = delegateClass.getDeclaredMethod( "setInitTrackBufferArgs", int.class );
        setInitTrackBufferArgs.invoke( delegateClass, InitTrackBuffer );
        Method uninitAudio = delegateClass.getDeclaredMethod( "uninitAudio" );
        uninitAudio.invoke( delegateClass );
        Method initAudio = delegateClass.getDeclaredMethod( "initAudio" );
        initAudio.invoke( delegateClass);
      }
    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  private static boolean setPlayDelay( int PlayDelay ) {
    boolean ret = true;
    try {
      if ( !useReflection ) {
        DovilaApi.setPlayDelay( PlayDelay );
      } else if ( useReflection ) {
        Method setPlayDelay = delegateClass.getDeclaredMethod( "setPlayDelay", int.class );
        setPlayDelay.invoke( delegateClass, PlayDelay );
      }
    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Looks up "changeSampleRate" on the delegate, matching the direct DovilaApi call.
   */
  private static boolean setSampleRate( int SampleRate ) {
    boolean ret = true;
    try {
      if ( !useReflection ) {
        DovilaApi.changeSampleRate( SampleRate );
      } else if ( useReflection ) {
        Method setPlayDelay = delegateClass.getDeclaredMethod( "changeSampleRate", int.class );
        setPlayDelay.invoke( delegateClass, SampleRate );
      }
    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Used both by doConfig and by the finally blocks that reapply the config's own Timeout.
   */
  private static boolean setTimeout( int Timeout ) {
    boolean ret = true;
    try {
      if ( !useReflection ) {
        DovilaApi.setTimeOut( Timeout );
      } else if ( useReflection ) {
        Method setTimeout = delegateClass.getDeclaredMethod( "setTimeOut", int.class );
        setTimeout.invoke( delegateClass, Timeout );
      }
    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Builds a 7-byte command with five fixed leading bytes and the value big-endian in bytes 5 and
   * 6. Value 300 (0x012C) gives 1 and 44, and 255 gives 0 and -1 on either branch. Bits above 16
   * are dropped: 70000 gives 0x11 and 0x70.
   */
  public static byte[] buildQueryCommand( int value ) {
    byte[] command = new byte[7];
    command[0] = -16;
    command[1] = -57;
    command[2] = 0;
    command[3] = 0;
    command[4] = 2;
    if ( value < 255 ) {
      command[5] = 0;
      command[6] = ( ( byte ) value );
    } else {
      command[5] = ( ( byte ) ( value >> 8 & 0xFF ) );
      command[6] = ( ( byte ) ( value & 0xFF ) );
    }
    return command;
  }

  /**
   * Prepends a 5-byte header whose byte 4 holds the payload length; a 3-byte input yields 8 bytes
   * with byte 4 equal to 3. Lengths above 127 read as negative bytes, and lengths above 255 wrap.
   */
  public static byte[] wrapCommand( byte[] command ) {
    byte[] newCommand = new byte[command.length + 5];
    newCommand[0] = -16;
    newCommand[1] = -61;
    newCommand[2] = 0;
    newCommand[3] = 0;
    newCommand[4] = ( ( byte ) command.length );
    for ( int i = 0; i < command.length; i++) {
      newCommand[ i + 5 ] = command[i];
    }
    return newCommand;
  }

  /**
   * The reply goes into a 260-byte buffer; success means transCommand reported a positive length,
   * and 0 or a negative length counts as failure.
   */
  private static boolean setResponsePreLength3( int responsePreLength ) {
    System.out.println("call setResponsePreLength(" + responsePreLength +")");
    byte[] rd = new byte[260];
    boolean ret = true;

    byte[] command = buildQueryCommand( responsePreLength );
    try {
      int len = 0;
      if ( !useReflection ) {
        len = DovilaApi.transCommand( command, command.length, rd );
      } else if ( useReflection ) {
        Method transCommand = delegateClass.getDeclaredMethod( "transCommand", new Class[] { byte[].class, int.class, byte[].class } );
        len = ( ( Integer ) transCommand.invoke( delegateClass, new Object[] { command, Integer.valueOf( command.length ), rd } ) ).intValue();
      }
      ret = len > 0;
    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Same layout as buildQueryCommand except for byte 1, and the same bytes that fillCommand writes
   * with bit 0.
   */
  public static byte[] buildSetCommand( int value ) {
    byte[] command = new byte[7];
    command[0] = -16;
    command[1] = -58;
    command[2] = 0;
    command[3] = 0;
    command[4] = 2;
    if ( value < 255 ) {
      command[5] = 0;
      command[6] = ( ( byte ) value );
    } else {
      command[5] = ( ( byte ) ( value >> 8 & 0xFF ) );
      command[6] = ( ( byte ) ( value & 0xFF ) );
    }
    return command;
  }

  /**
   * Writes into the caller's array, which must hold at least 7 bytes; bit is truncated to a byte
   * in position 3.
   */
  private static void fillCommand( byte[] command, int bit, int value ) {
    command[0] = -16;
    command[1] = -58;
    command[2] = 0;
    command[3] = ( ( byte ) bit );
    command[4] = 2;
    if ( value < 255 ) {
      command[5] = 0;
      command[6] = ( ( byte ) value );
    } else {
      command[5] = ( ( byte ) ( value >> 8 & 0xFF ) );
      command[6] = ( ( byte ) ( value & 0xFF ) );
    }
  }

  /**
   * Uses fillCommand with bit 0 and only a 7-byte reply buffer, unlike the 260 bytes in
   * setResponsePreLength3.
   */
  private static boolean setResponseDelay3( int responseDelay ) {
    System.out.println("call setResponseDelay(" + responseDelay +")");
    byte[] command = new byte[7];
    byte[] rd = new byte[7];

    fillCommand( command, 0, responseDelay );
    boolean ret = true;
    try {
      int len = 0;
      if ( !useReflection ) {
        len = DovilaApi.transCommand( command, command.length, rd );
      } else if ( useReflection ) {
        Method transCommand = delegateClass.getDeclaredMethod( "transCommand", new Class[] { byte[].class, int.class, byte[].class } );
        len = ( ( Integer ) transCommand.invoke( delegateClass, new Object[] { command, Integer.valueOf( command.length ), rd } ) ).intValue();
      }

      // A returned length of 0 or less counts as failure.
      ret = len > 0;

    } catch ( Exception e ) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }
}
