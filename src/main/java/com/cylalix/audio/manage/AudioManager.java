/*
 * Chooses, starts and drives the audio driver for an attached device, keeping its state in static
 * fields shared by every instance: the context, the loaded config list and the active AudioAgent.
 * init stores the context and loads configs through scanConfigs, from the local cache or else from
 * the SDK XML. connect, doConnect and audioAutoFit learn the device PN, either given or queried
 * from the default driver at rate 3 and then rate 0, match it against the list and build the agent
 * with AgentUtil. transCommand and cancel then use that agent, and downloadNetParams swaps in a
 * server-supplied list through getAllConfigs. init must run first, because it is the only place
 * the static context is set.
 */
package com.cylalix.audio.manage;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.cylalix.audio.driver.D.DovilaSDKInterface;
import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.model.SdkBean;
import com.cylalix.audio.manage.util.AgentUtil;
import com.cylalix.audio.manage.util.ConfigUtils;
import com.cylalix.audio.manage.util.MobileCfgHandler;
import com.cylalix.audio.manage.util.ReflectUtils;
import com.cylalix.audio.manage.util.Utils;
import com.cylalix.audio.manage.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

public class AudioManager<T, V, D> implements AudioManageInterface<Boolean, Context, Object> {
	private static String TAG = AudioManager.class.getSimpleName();
	private static String XMLCONFIGS = "config.xml";
	private static String MOBILECONFIGS = "mobileConfigs";
	/**
	 * Written by init and audioAutoFit, replaced by downloadNetParams and appended to by
	 * audioAutoFit; tryToConnect and doConnect read it to look up PNs.
	 */
	protected static List<MobileConfig> configList = null;
	protected static final String TY71142="A100071142";
	protected static final String TY71623="A10071623";
	/**
	 * Set by tryToConnect, audioAutoFit and doConnect, and cleared by disConnect only when the
	 * driver reports a successful disconnect; every forwarding method checks it for null first.
	 */
	protected static AudioAgent agent=null;
	/**
	 * Assigned only in init; scanConfigs, disConnect and the volume calls read it from here.
	 */
	protected static Context ctx=null;
	protected static final int defaultAmp=3000;//默认检测能量
	
	/**
	 * Returns a two-slot array {pn, rate index as text}. Rate 3 is tried first and a non-blank
	 * reply returns {pn,"3"} at once; otherwise rate 0 is tried and gives {pn,"0"}. When both
	 * fail, or changeBaudrate refuses, both slots stay null, so callers must test element 0 rather
	 * than the array.
	 */
	private String[] doQueryDevicePN(){
		String[] strArr = new String[2];
		DovilaSDKInterface.setMinAvailableAmplitude(defaultAmp);
		if(DovilaSDKInterface.changeBaudrate(3)){
			Log.e(TAG, "准备进行14700通讯:");
			String pn= AgentUtil.queryDeviceInfo();
			// A reply of only spaces counts as failure and falls through to the rate 0 attempt.
			if(pn!=null&&pn.trim().length()!=0){
				strArr[0]=pn;
				strArr[1]="3";
				return strArr;
			}
			Log.d(TAG, "14700查询设备PN失败，准备进行3675波特率查询");
		}
		if(DovilaSDKInterface.changeBaudrate(0)){
			Log.e(TAG, "准备进行3675通讯:");
			String pn= AgentUtil.queryDeviceInfo();
			if(pn!=null&&pn.trim().length()!=0){
				strArr[0]=pn;
				strArr[1]="0";
			}else{
				Log.d(TAG, "3675查询设备PN失败");
			}
		}
		return strArr;
	}
	/**
	 * 生成新的配置项
	 * @param pn 设备PN
	 * @param baudrate 波特率
	 * @return 生成的配置项,配置列表为空时返回null
	 */
	private MobileConfig generateMobileConfig(String pn,int baudrate){
		MobileConfig tempConfig=null;
		// An entry is built only when a list is loaded; the list itself is not changed here, since
		// audioAutoFit appends the result.
		if(configList!=null){
			tempConfig=new MobileConfig();
			tempConfig.deviceType=pn;
			tempConfig.factory=Build.MANUFACTURER;
			tempConfig.model=Build.MODEL;
			// All tuning fields get the literal "n"; only PN, manufacturer, model, rate index and
			// driver classes carry real values.
			tempConfig.MinAmplitude="n";
			tempConfig.PCMBuffer="n";
			tempConfig.SampleRate="n";
			tempConfig.ResponseDelayFir="n";
			tempConfig.Timeout="n";
			tempConfig.PlayDelay="n";
			tempConfig.InitTrackArgs="n";
			tempConfig._support_3675_only="n";
			tempConfig.MaxAmplitude="n";
			tempConfig.ResponseDelay="n";
			tempConfig.ResponsePreLength="n";
			tempConfig.PreLength="n";
			tempConfig.EndLength="n";
			tempConfig.immediate="n";
			tempConfig.setBaudrate(baudrate);
			tempConfig.setDefaultSDK(false);
			// The PN picks one of six bundled driver packages by case-insensitive match. Any other
			// PN gets the D package and is the only case flagged as default SDK. getAllConfigs
			// keeps the same table, so a new PN belongs in both. pn must be non-null here.
			if(pn.equalsIgnoreCase("D20063240")){
				tempConfig.setTargetClass("com.cylalix.audio.driver.VI.DovilaSDKInterface");
				tempConfig.setConfigClass("com.cylalix.audio.config.VI.DovilaConfig");
				tempConfig.setMobileConfigClass("com.cylalix.audio.config.VI.MobileConfig");
			}else if(pn.equalsIgnoreCase(TY71623)){
				tempConfig.setTargetClass("com.cylalix.audio.driver.I.DovilaSDKInterface");
				tempConfig.setConfigClass("com.cylalix.audio.config.I.DovilaConfig");	
				tempConfig.setMobileConfigClass("com.cylalix.audio.config.I.MobileConfig");
			}else if(pn.equalsIgnoreCase("P20071220")){
				tempConfig.setTargetClass("com.cylalix.audio.driver.II.DovilaSDKInterface");
				tempConfig.setConfigClass("com.cylalix.audio.config.II.DovilaConfig");	
				tempConfig.setMobileConfigClass("com.cylalix.audio.config.II.MobileConfig");
			}else if(pn.equalsIgnoreCase(TY71142)){
				tempConfig.setTargetClass("com.cylalix.audio.driver.III.DovilaSDKInterface");
				tempConfig.setConfigClass("com.cylalix.audio.config.III.DovilaConfig");	
				tempConfig.setMobileConfigClass("com.cylalix.audio.config.III.MobileConfig");
			}else if(pn.equalsIgnoreCase("D60063314")){
				tempConfig.setTargetClass("com.cylalix.audio.driver.IV.DovilaSDKInterface");
				tempConfig.setConfigClass("com.cylalix.audio.config.IV.DovilaConfig");	
				tempConfig.setMobileConfigClass("com.cylalix.audio.config.IV.MobileConfig");
			}else if(pn.equalsIgnoreCase("D100")){
				tempConfig.setTargetClass("com.cylalix.audio.driver.V.DovilaSDKInterface");
				tempConfig.setConfigClass("com.cylalix.audio.config.V.DovilaConfig");	
				tempConfig.setMobileConfigClass("com.cylalix.audio.config.V.MobileConfig");
			}else{
				tempConfig.setTargetClass("com.cylalix.audio.driver.D.DovilaSDKInterface");
				tempConfig.setConfigClass("com.cylalix.audio.config.D.DovilaConfig");	
				tempConfig.setMobileConfigClass("com.cylalix.audio.config.D.MobileConfig");
				tempConfig.setDefaultSDK(true);
			}
		}
		return tempConfig;
	}
	
	/*********************************************************************
     * Method: pullParse 
     * Description: pull方式解析 
     * @param xml
     * @return null
     * @throws Exception
     **********************************************************************/
    public static List<MobileConfig> pullParse(InputStream xml) throws Exception {
        // Walks the stream with Android's pull parser. A map opens at each mobile start tag and is
        // filled from Name and PhoneNo text, and it is added to the local list only at an end tag
        // named Person. The method returns null.
        List<Map<String, String>> persons = new ArrayList<Map<String, String>>();
        Map<String, String> person = null;
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(xml, "utf-8"); // 为Pull解析器设置要解析的XML数据
        int event = pullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {

            case XmlPullParser.START_DOCUMENT:

                Log.d("pullParse", "开始解析文件");
                break;

            case XmlPullParser.START_TAG:

                if ("mobile".equals(pullParser.getName())) {
                    person = new HashMap<String, String>();
                }
                if (person != null) {
                    if ("Name".equals(pullParser.getName())) {
                        // nextText moves the parser to the element's end tag, so the next() at the
                        // loop bottom resumes after this element.
                        person.put("Name", pullParser.nextText());
                    }
                    if ("PhoneNo".equals(pullParser.getName())) {
                        person.put("PhoneNo", pullParser.nextText());
                    }
                }
                break;

            case XmlPullParser.END_TAG:

                if ("Person".equals(pullParser.getName())) {
                    persons.add(person);
                    person = null;
                }
                break;
            }
            event = pullParser.next();
        }
        Log.d("pullParse", "文件解析完毕");
        return null;
    }
	/**
	 * Forwards only when a driver is active; with no agent the call is dropped without notice, as
	 * in setCmdPrefix and setFileSaveMode below.
	 */
	private static void registerFileUtils(Class<?> fileCls){
		if(agent!=null){
			agent.registerFileUtils(fileCls);
		}
	}
	/**
	 * A list cached under the mobileConfigs key wins. Only when none is found is the list rebuilt
	 * from the SDK config with default entries added, and then cached if ConfigUtils.isCheckedDir
	 * allows.
	 */
	private List<MobileConfig> scanConfigs(Context ctx){
		List<MobileConfig> localConfigs=null;
		localConfigs =(List<MobileConfig>) ConfigUtils.readConfig(ctx, MOBILECONFIGS);
		if(localConfigs!=null){
			Log.d(TAG, "已从本地库读取参数配置列表");
		}else{
			Log.d(TAG, "从sdk配置文件加载配置参数列表");
			List<SdkBean> sdkConfigs = XmlUtil.getSDKConfig(ctx);
			localConfigs=XmlUtil.getMobileConfigs(ctx, sdkConfigs);
			XmlUtil.addDefaultConfig(ctx, sdkConfigs, localConfigs);
			if(ConfigUtils.isCheckedDir(ctx)){
				ConfigUtils.cacheConfig(ctx, localConfigs, MOBILECONFIGS);
			}
		}
		return localConfigs;
	}
	public static void setCmdPrefix(boolean on){
		if(agent!=null){
			agent.setCmdPrefix(on);
		}
	}
	private static void setFileSaveMode(int mode){
		if(agent!=null){
			agent.setFileSaveMode(mode);
		}
	}
	/**
	 * Returns true only after AgentUtil has started a driver for the PN taken from args[0] or
	 * queried from the device; any exception is printed and gives false.
	 */
	public boolean audioAutoFit(Object... args) {
		try {
			//清理环境
			disConnect();
			String pn = null;
			String[]tempArr=null;
			//判断参数是否为null
			if(args!=null&&args.length>=1){
				if(args.length<1){
					Log.d(TAG, "接口调用入参不正确,连接失败");
					return false;
				}else{
					// args[0] must be a String; any other type throws ClassCastException, which is
					// caught below and gives false.
					pn=(String)args[0];
					Log.d(TAG, "传入的PN:"+pn);
				}
			}else{
				//获取pn字符串数据
				Log.d(TAG, "未指定设备PN,准备尝试发送指令获取设备PN");
				//尝试使用获取参数的方式来进行
				tempArr=doQueryDevicePN();
				if(tempArr!=null&&tempArr.length==2&&tempArr[0]!=null&&tempArr[0].trim().length()>0){
					pn=tempArr[0];
				}else{
					Log.d(TAG, "获取设备PN失败，连接失败");
					return false;
				}
			}
			// Reloaded on every call, overwriting the shared list.
			configList=scanConfigs(ctx);
			if(configList!=null){
				MobileConfig targetConfig = XmlUtil.getCurrentDeviceConfig(configList, pn);
				if(targetConfig==null){
					Log.d(TAG, "没有找到本机参数");
					// tempArr is still null only when the caller passed a PN, so the device is
					// queried now to learn the rate index; on the query path the earlier result is
					// reused.
					if(tempArr==null){
						Log.d(TAG, "准备通讯获取设备参数");
						tempArr=doQueryDevicePN();
						if(tempArr!=null&&tempArr.length==2&&tempArr[0]!=null&&tempArr[0].trim().length()>0){
							Log.d(TAG, "查询设备信息成功");
						}else{
							Log.d(TAG, "查询设备信息失败");
							return false;
						}
					}else{
						Log.d(TAG, "准备设置查询PN成功时的参数");
					}
					// The queried PN replaces any PN passed in. tempArr[1] is "3" or "0" whenever
					// element 0 is set, so the parse yields rate 3 or 0 for the new entry.
					pn=tempArr[0];
					int baudrate = Integer.valueOf(tempArr[1]);
					// The default driver's audio is released before initDriver starts the chosen
					// driver.
					DovilaSDKInterface.uninitAudio();
					if(pn!=null&&!pn.equals("")){
						Log.d(TAG, "准备保存配置");
						targetConfig = generateMobileConfig(pn, baudrate);
						if(targetConfig!=null){
							// The entry joins the shared list and the whole list is re-cached, so
							// a later scan finds this PN without querying again.
							configList.add(targetConfig);
							if(ConfigUtils.isCheckedDir(ctx)){
								ConfigUtils.cacheConfig(ctx, configList, MOBILECONFIGS);
								Log.d(TAG, "配置保存成功");
							}else{
								Log.d(TAG, "配置保存失败");
							}
							//将targetConfig设置成当前设备参数
							agent = AgentUtil.initDriver(targetConfig,defaultAmp);
							AgentUtil.setUpMobileConfig(agent);
							return true;
						}else{
							Log.d(TAG, "配置信息生成失败");
							return false;
						}
					}
					return false;
				}else{
					DovilaSDKInterface.uninitAudio();
					agent = AgentUtil.initDriver(targetConfig,defaultAmp);
					AgentUtil.setUpMobileConfig(agent);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Any length other than 4, a wrong element type or a failing call yields null; the exception
	 * is only printed.
	 */
	@Override
	public Object callMethod(Object[] args) {
		//args须包含4个元素,依次传给ReflectUtils.callMethod,其中[2]为参数数组,[3]为参数类型数组
		Object result = null;
		if(args!=null&& args.length==4){
			try {
				result = ReflectUtils.callMethod((String)args[0], args[1], (Object[])args[2], (Class[])args[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Stops a running exchange by turning off amplitude decode and zeroing the decode time and
	 * timeout, then restarts audio with pauses of 200, 500 and 300 ms. The device is then probed
	 * with a five-byte command, and a reply of at least 2 bytes counts as success. The loop runs
	 * once, waiting 300 ms; if that fails, a second try without the command prefix waits 1000 ms.
	 * The finally block turns the prefix back on for every path inside the try, including the
	 * early returns.
	 */
	@Override
	public boolean cancel() {
		if(agent==null){
			Log.d(TAG, "音频未初始化");
			return false;
		}
		try {
			agent.setEnableAmpDecode(false);
		agent.setMaxAmpDecodeTime(0);
		agent.setTimeOut(0);
		Thread.sleep(200);
		//取消音频操作
		agent.uninitAudio();
		Thread.sleep(500);
		agent.initAudio();
		Thread.sleep(300);
		byte[] response = new byte[300];
		//发送f0bf000000来测试
		byte[] sendData ={(byte)0xf0,(byte)0xbf,0,0,0};
		int result=0;
		for (int i = 1; i >0; i--) {
			result =agent.transCommand(sendData, sendData.length, response, 300);
			if (result>=2) {
				return true;
			}
		}

			agent.setCmdPrefix(false);
			result =agent.transCommand(sendData, sendData.length, response, 1000);
			if (result>=2) {
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			agent.setCmdPrefix(true);
		}
		return false;
	}
	/**
	 * 检测是否存在对应的设备的参数,true代表存在参数,false代表不存在参数
	 * @param targetClass
	 * @return
	 */
	public boolean checkAudioParamsExistingState(String targetClass) {
		// Rescans configs instead of using the shared list, and compares the argument with each
		// entry's deviceType, ignoring case.
		try {
			if(ctx==null){
				Log.d(TAG, "音频未初始化");
				return false;
			}
			List<MobileConfig> scanConfigs = scanConfigs(ctx);
			if(scanConfigs!=null&&scanConfigs.size()!=0){
				for (int i = 0; i < scanConfigs.size(); i++) {
					MobileConfig aConfig = scanConfigs.get(i);
					// A null entry ends the search with false, even if a later entry would match.
					if(aConfig==null){
						Log.d(TAG, "当前配置项为空");
						return false;
					}
					String deviceType = aConfig.getDeviceType();
					if(deviceType!=null&&deviceType.equalsIgnoreCase(targetClass)){
						return true;
					}
				}
				return false;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Raises the music stream volume, drops any current driver and resets device params with no
	 * agent. A null or empty-string pn makes doConnect query the device; anything else goes in as
	 * pn.toString(). The lock is per instance, while agent is static and shared.
	 */
	@Override
	synchronized public boolean connect(Object pn) {
		Log.d(TAG, "STEP connect");
		Utils.setStreamMusicToMax(ctx);
		disConnect();
		AgentUtil.resetDeviceParams(null);
		if(pn==null||pn.equals("")){
			return doConnect(null);
		}else{
			return doConnect(pn.toString());
		}
	}

	/**
	 * Returns true when no driver is active. After a driver disconnects it waits 10 ms and clears
	 * agent; if agent.disConnect fails, agent is kept and false is returned, so a later call can
	 * retry.
	 */
	@Override
	synchronized public boolean disConnect() {
		boolean result=true;
		if(agent!=null){
			agent.resetParams();
			agent.setAutoCheck(true);
			if(agent.disConnect(ctx)){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				agent=null;
			}else{
				result=false;
			}
		}
		return result;
	}
	protected boolean doConnect(String pn) {
		// With a PN it goes straight to tryToConnect. Without one it queries the default driver at
		// rate 3, then rate 0. At each rate, a PN with a stored config connects through
		// tryToConnect, and otherwise XmlUtil.getDefaultDeviceConfig may supply an entry. If both
		// rates fail, the first list entry is tried as an alternative driver.
		Log.d(TAG, "STEP doConnect");
		if(pn==null){
			try {
				Log.d(TAG, "STEP 标准库查询");
				DovilaSDKInterface.setMinAvailableAmplitude(defaultAmp);
				if(DovilaSDKInterface.changeBaudrate(3)){
					Log.e(TAG, "STEP 14700:");
					String deviceInfo = AgentUtil.queryDeviceInfo();
					// The default driver is released before tryToConnect starts a driver for the
					// reported PN.
					DovilaSDKInterface.uninitAudio();
					if(tryToConnect(deviceInfo, DovilaSDKInterface.getMinAmplitude())){
						return true;
					}
					// The fallback entry's agent is started and made active without doCommTest or
					// setUpMobileConfig.
					if(deviceInfo!=null&&!deviceInfo.equals("")){
						MobileConfig deviceConfig = XmlUtil.getDefaultDeviceConfig(configList, deviceInfo);
						if(deviceConfig!=null){
							AudioAgent aAgent=new AudioAgent(deviceConfig);
							aAgent.initDovilaSDK();
							aAgent.initAudio();
							agent=aAgent;
							return true;
						}
					}
				}
				if(DovilaSDKInterface.changeBaudrate(0)){
					Log.e(TAG, "STEP 3675:");
					String deviceInfo = AgentUtil.queryDeviceInfo();
					DovilaSDKInterface.uninitAudio();
					if(tryToConnect(deviceInfo, DovilaSDKInterface.getMinAmplitude())){
						return true;
					}
					if(deviceInfo!=null&&!deviceInfo.equals("")){
						MobileConfig deviceConfig = XmlUtil.getDefaultDeviceConfig(configList, deviceInfo);
						if(deviceConfig!=null){
							AudioAgent aAgent=new AudioAgent(deviceConfig);
							aAgent.initDovilaSDK();
							aAgent.initAudio();
							agent=aAgent;
							return true;
						}
					}
				}
				Log.d(TAG, "STEP 其他库查询");
				DovilaSDKInterface.uninitAudio();
					Log.d(TAG, "采用其他驱动..");
					// The alternative is tried only with at least two entries and a non-default
					// first entry; otherwise false.
					if(configList!=null&&configList.size()>=2){
						MobileConfig defaultConfig = configList.get(0);
						if(defaultConfig!=null&&!defaultConfig.isDefaultSDK()){
							AudioAgent tempAgent = AgentUtil.initDriver(defaultConfig,defaultAmp);
							String deviceInfo= AgentUtil.queryDeviceInfo(tempAgent);
							Log.d(TAG, "其他驱动查询设备信息:"+deviceInfo);
							Log.d(TAG, "当前驱动的设备信息:"+defaultConfig.getDeviceType());
							// The temporary driver stays active when it reports this entry's own
							// device type, or a non-empty PN that has no config. On an empty
							// reply, or a different PN with its own config, it is reset and
							// released and tryToConnect decides; with an empty reply that returns
							// false at once. A null deviceType on the entry throws here and is
							// caught, giving false.
							if(!defaultConfig.getDeviceType().equals(deviceInfo)&&(deviceInfo==null||deviceInfo.equals("")||XmlUtil.getCurrentDeviceConfig(configList, deviceInfo)!=null)){
								AgentUtil.resetDeviceParams(tempAgent);
								tempAgent.uninitAudio();
								becomeAgent=tempAgent;
								return tryToConnect(deviceInfo, defaultAmp);
							}else{
								agent=tempAgent;
								return true;
							}
						}else{
							return false;
						}
					}else{
						return false;
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// An explicit PN skips all queries and must match a stored entry.
			Utils.setStreamMusicToMax(ctx);
			boolean preparedAudio = tryToConnect(pn, defaultAmp);
			return preparedAudio;
		}
		return false;
	}

	/**
	 *  更新参数配置
	 * @param params 从服务器获取的参数信息，格式是字符串
	 * @return   true 表示参数解析完毕并保存成功,false表示本地保存失败
	 */
	public boolean downloadNetParams(String params){
		// Returns true only when parsing yields a list and the cache directory check passes. A
		// null or blank string changes nothing and returns false. A parsed list replaces the
		// shared list even if caching then fails.
		try {
			if(ctx==null){
				Log.d(TAG, "音频SDK未初始化");
				return false;
			}
			if(configList==null||configList.size()==0){
				Log.d(TAG, "当前无配置信息,准备保存网络下载的参数");
			}else{
				Log.d(TAG, "当前已有配置信息,准备更新成网络下载的参数");
			}
			if(params==null||params.trim().length()==0){
				Log.d(TAG, "网络下载的参数为空，更新配置失败");
			}else{
				//加工params字符串,使其成为可解析的数据
				String xmlContent="<allConfigs>"+params+"</allConfigs>";
				Log.d(TAG, "准备获取所有参数数据");
				List<MobileConfig> allConfigs = getAllConfigs(new ByteArrayInputStream(xmlContent.getBytes()));
				if(allConfigs!=null){
					Log.d(TAG, "总共有"+allConfigs.size()+"个配置");
					for (int i = 0; i < allConfigs.size(); i++) {
						Log.d(TAG, "配置"+i+":"+allConfigs.get(i));
					}
					// The stored list is replaced and cached only when parsing succeeded.
					configList=allConfigs;
				}
				if(allConfigs!=null&&ConfigUtils.isCheckedDir(ctx)){
					ConfigUtils.cacheConfig(ctx, allConfigs, MOBILECONFIGS);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**获取所有配置
	 * @return 解析出的配置列表,解析失败时返回null
	 */
	public List<MobileConfig> getAllConfigs(InputStream args){
		// The parser fills MobileCfgHandler and its list is taken as the result. Known PNs get
		// their bundled driver classes rewritten, while other entries keep the classes from the
		// XML. Any exception, including an entry with a null deviceType, discards the result and
		// returns null.
		List<MobileConfig> result=null;
		try {
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser(); 
			XMLReader readerXml = parser.getXMLReader();
			// 不加载外部实体
			readerXml.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			MobileCfgHandler mobileCfgHandler = new MobileCfgHandler();
			// 将mobileCfgHandler注册到句柄上面
			readerXml.setContentHandler(mobileCfgHandler);
			// Parsing runs synchronously, so the handler's list is complete once this returns.
			readerXml.parse(new InputSource(args)); 
			//改造其中的内置驱动的目标类名称,确保各内置的驱动能够正确配置
			result=mobileCfgHandler.getConfigList();
			if(result!=null){
				for (int i = 0; i < result.size(); i++) {
					MobileConfig eachConfig = result.get(i);
					//目前仅改造内置驱动的目标类名称,普通的SDK驱动不做转换
					if(eachConfig.getDeviceType().equalsIgnoreCase("D20063240")){
						eachConfig.setTargetClass("com.cylalix.audio.driver.VI.DovilaSDKInterface");
						eachConfig.setConfigClass("com.cylalix.audio.config.VI.DovilaConfig");
						eachConfig.setMobileConfigClass("com.cylalix.audio.config.VI.MobileConfig");
					}else if(eachConfig.getDeviceType().equalsIgnoreCase(TY71623)){
						eachConfig.setTargetClass("com.cylalix.audio.driver.I.DovilaSDKInterface");
						eachConfig.setConfigClass("com.cylalix.audio.config.I.DovilaConfig");
						eachConfig.setMobileConfigClass("com.cylalix.audio.config.I.MobileConfig");
					}else if(eachConfig.getDeviceType().equalsIgnoreCase("P20071220")){
						eachConfig.setTargetClass("com.cylalix.audio.driver.II.DovilaSDKInterface");
						eachConfig.setConfigClass("com.cylalix.audio.config.II.DovilaConfig");
						eachConfig.setMobileConfigClass("com.cylalix.audio.config.II.MobileConfig");
					}else if(eachConfig.getDeviceType().equalsIgnoreCase(TY71142)){
						eachConfig.setTargetClass("com.cylalix.audio.driver.III.DovilaSDKInterface");
						eachConfig.setConfigClass("com.cylalix.audio.config.III.DovilaConfig");
						eachConfig.setMobileConfigClass("com.cylalix.audio.config.III.MobileConfig");
					}else if(eachConfig.getDeviceType().equalsIgnoreCase("D60063314")){
						eachConfig.setTargetClass("com.cylalix.audio.driver.IV.DovilaSDKInterface");
						eachConfig.setConfigClass("com.cylalix.audio.config.IV.DovilaConfig");	
						eachConfig.setMobileConfigClass("com.cylalix.audio.config.IV.MobileConfig");
					}else if(eachConfig.getDeviceType().equalsIgnoreCase("D100")){
						eachConfig.setTargetClass("com.cylalix.audio.driver.V.DovilaSDKInterface");
						eachConfig.setConfigClass("com.cylalix.audio.config.V.DovilaConfig");	
						eachConfig.setMobileConfigClass("com.cylalix.audio.config.V.MobileConfig");
					}
				}
				// One default-SDK entry with no deviceType is appended, so every non-null result
				// ends with it.
				MobileConfig defaultsdkConfig = new MobileConfig();
				defaultsdkConfig.setTargetClass("com.cylalix.audio.driver.D.DovilaSDKInterface");
				defaultsdkConfig.setConfigClass("com.cylalix.audio.config.D.DovilaConfig");	
				defaultsdkConfig.setDefaultSDK(true);
				defaultsdkConfig.setMobileConfigClass("com.cylalix.audio.config.D.MobileConfig");
				result.add(defaultsdkConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result=null;
		}
		return result;
	}
	/**
	 * Stores the context every other method reads, loads and logs the configs, and returns true
	 * even when no list loads.
	 */
	@Override
	public Boolean init(Context ctx, Object... args) {
		AudioManager.ctx=ctx;
		configList=scanConfigs(ctx);
		if(configList!=null){
			Log.d(TAG, "总共有"+configList.size()+"个配置");
			for (int i = 0; i < configList.size(); i++) {
				Log.d(TAG, "配置"+i+":"+configList.get(i));
			}
		}
		return true;
	}
	/**
	 * Receives the temporary driver released in doConnect's alternative-driver path.
	 */
	private static AudioAgent becomeAgent=null;
	/**
	 * Brings the default driver to a set state: volume up, current driver dropped, amplitude
	 * decode off, timeout 3000, prefix on, audio released. It returns false only when something
	 * throws; a false result from disConnect is not checked.
	 */
	public boolean initAudioResource(){
		boolean result=true;
		try {
			Log.d(TAG, "准备初始化音频资源");
			Utils.setStreamMusicToMax(ctx);
			disConnect();
			DovilaSDKInterface.setEnableAmpDecode(false);
			DovilaSDKInterface.setTimeOut(3000);
			DovilaSDKInterface.setCmdPrefix(true);
			DovilaSDKInterface.uninitAudio();
		} catch (Exception e) {
			e.printStackTrace();
			result=false;
		}
		return result; 
	} 
	/**
	 * Forwards to the active driver and returns -11 when none is active.
	 */
	@Override
	synchronized public int transCommand(byte[] commandBytes,
			int commandLength, byte[] rspData, long maxWaitDuration){
		int transCommand=-11;
		if(agent!=null){
			transCommand=agent.transCommand(commandBytes, commandLength, rspData, maxWaitDuration);
		}else{
			Log.d(TAG, "音频未初始化");
		}
		return transCommand;
	}
	/**
	 * 尝试进行连接
	 * @param pn
	 * @param amp
	 * @return
	 */
	protected boolean tryToConnect(String pn,int amp) {
		// Succeeds only when the PN has a stored entry and AgentUtil.doCommTest passes on the
		// newly built driver; only then does it become the active agent and get its mobile config
		// applied. An empty PN, a null list, a missing entry or a failed test returns false and
		// leaves agent as it was.
		Log.d(TAG, "STEP tryToConnect");
		MobileConfig temp=null;
		boolean preparedAudio = false;
		if(pn!=null&&!pn.equals("")){
			AudioAgent als=null;
			if(configList!=null){
				temp = XmlUtil.getCurrentDeviceConfig(configList, pn);
				if(temp==null){
					Log.d(TAG, "没有找到本机参数");
					return preparedAudio;
				}
				als = AgentUtil.initDriver(temp,amp);
			}
			if(als!=null){
				preparedAudio =AgentUtil.doCommTest(als);
				Log.d(TAG, "连接结果:"+preparedAudio);
				if(preparedAudio){
					agent=als;
					AgentUtil.setUpMobileConfig(agent);
				}
			}
		}
		return preparedAudio;
	}
}
