/*
 * Keeps two tables of TLV parameter lists, one of public-key records keyed by RID hex plus key
 * index hex and one of application records keyed by AID hex. The tables can be filled from
 * built-in hex arrays, from SharedPreferences, or from an ISO 8583 exchange with the bank host
 * over TCP. Start runs that exchange on a background thread in a fixed order: list the keys,
 * download and SHA-1-check each key, send a finish message, then list the AIDs, download their
 * parameters and send a second finish message. Only when every step succeeds are both tables
 * replaced and saved. getCert and getAIDTLV read whatever tables are current, and progress or
 * failure is posted to a Handler.
 */
package com.syberex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;

import com.syberex.sdk.listener.PosEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PBOC_DownPara {
	/**
	 * Lazily created shared instance returned by getObj, so every caller reads and replaces the
	 * same two tables.
	 */
	private static PBOC_DownPara _self=null;
	/**
	 * Set by Start by casting the Context it is given, so that Context must implement PosEvent or
	 * Start throws ClassCastException.
	 */
	PosEvent event;
	
	/**
	 * Extra message code posted only when the key-list query fails; the handler's switch sends it
	 * to the default branch.
	 */
	private static int MSG_DOWNLOINGERROR=1;
	/**
	 * Built with the no-argument Handler constructor, which binds to the Looper of the thread that
	 * constructs this object, so getObj must first run on a thread with a Looper such as the main
	 * thread.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HXPos.EVT_ERR_CONNECT_POSP:
			case HXPos.EVT_ERR_RECV_POSP_DATA_TIMEOUT:
			case HXPos.EVT_ERR_DOWNLOAD_PBOC_PARA:
				String str=(String) msg.obj;
				break;
			case HXPos.NOTIFY_DOWNLOAD_PBOC_PARA_SUCC:
				str=(String) msg.obj;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Raw hex of each AID record, filled only while ReadMapFromFile reads the AID preference file
	 * and cleared by ReadParaFromPhone before that read.
	 */
	private Map<String, String> aid_list2=new HashMap<String, String>();

	/**
	 * Not synchronized: two threads calling this first at the same time can each create an
	 * instance.
	 */
	public static PBOC_DownPara getObj() {
		if(_self==null)
			_self=new PBOC_DownPara();
		return _self;		
	}

	/**
	 * Marked volatile because run swaps in a new map from the download thread, and readers on
	 * other threads must see the new reference. An example key is the 5-byte RID hex followed by
	 * the 1-byte index hex, giving 12 hex characters.
	 */
	volatile Map<String, List<PBOC_TLV>> certTable=new HashMap<String, List<PBOC_TLV>>();
	/**
	 * Keyed by the whole AID in hex and replaced by reference in the same way as certTable.
	 */
	volatile Map<String, List<PBOC_TLV>> AIDParaTable=new HashMap<String, List<PBOC_TLV>>();
	/**
	 * Builds the hex key from aid, then compares each TLV's tag bytes with the parsed tag and
	 * returns the data of the first match. It returns null for a null aid, an unknown AID or an
	 * absent tag. For example, passing "9F1B" returns that element's value bytes.
	 */
	public byte[] getAIDTLV(byte[]aid, String tag) {
		if(aid==null)
			return null;
		String saidkvp=Util.B2Hex(aid);
		List<PBOC_TLV> aiddata=AIDParaTable.get(saidkvp);
		
		if(aiddata==null)
			return null;	
		
		byte[]btag=Util.HexToBin(tag);
		for (PBOC_TLV tlv : aiddata) {
			if(Arrays.equals(tlv.tag, btag)){
				return tlv.data;
			}
		}
		return null;
	}
	
	/**
	 * Joins each element's complete TLV encoding as hex, so the stored string can be parsed back
	 * by PBOCUtil.parse in ReadMapFromFile.
	 */
	private String ListToString(List<PBOC_TLV> list) {
		String res="";
		for (PBOC_TLV ele : list) {
			res+=Util.B2Hex(ele.getTLVBuffer());
		}
		return res;
	}
	/**
	 * Editor.clear is applied before the puts at commit no matter when it is called, so the "cnt"
	 * written above survives. Entries are numbered in HashMap iteration order, which has no fixed
	 * order, but reading them back rebuilds the same map.
	 */
	private boolean SaveMapToFile(Context ctx, String cfgname, Map<String, List<PBOC_TLV>> om) {
		SharedPreferences pboc=ctx.getSharedPreferences(cfgname, Context.MODE_PRIVATE);
		Editor ed=pboc.edit();
		ed.putInt("cnt", om.size());	
		ed.clear();
		int ind=0;
		for (Entry<String, List<PBOC_TLV>> entry : om.entrySet()) {
			String key=entry.getKey();
			List<PBOC_TLV> list=entry.getValue();
			HXPos.logcat(key);
			HXPos.logcat(ListToString(list));
			// The names key<i> and data<i> must match the ones ReadMapFromFile reads, for i from 0
			// to cnt-1.
			ed.putString(String.format("key%d", ind),key);
			ed.putString(String.format("data%d", ind),ListToString(list));
			ind++;
		}
		ed.commit();
		return true;
	}


	/**
	 * Flat array of pairs: each even slot is a table key and the following odd slot is the
	 * record's TLVs in hex. ReadDefalut walks it two at a time, so the slots must stay paired. The
	 * string splits are plain concatenation.
	 */
	private String[] certs={
			
			"A000000333"+"01", "9F0605A000000333"+"9F22010"+"1"+"DF050832303039313233"+"1"+"DF060101"+"DF07010"+"1"+"DF028180BBE9066D2517511D239C7BFA77884144AE20C7372F515147E8CE6537C54C0A6A4D45F8CA4D290870CDA59F1344EF71D17D3F35D92F3F06778D0D511EC2A7DC4FFEADF4FB1253CE37A7B2B5A3741227BEF72524DA7A2B7B1CB426BEE27BC513B0CB11AB99BC1BC61DF5AC6CC4D831D0848788CD74F6D543AD37C5A2B4C5D5A93BD"+"F040103DF0314E881E390675D44C2DD81234DCE29C3F5AB2297A0",
			"A000000333"+"04", "9F0605A000000333"+"9F220104"+"DF05083230313731323331"+"DF060101"+"DF07010"+"1"+"DF0281F8BC853E6B5365E89E7EE9317C94B02D0ABB0DBD91C05A224A2554AA29ED9FCB9D86EB9CCBB322A57811F86188AAC7351C72BD9EF196C5A01ACEF7A4EB0D2AD63D9E6AC2E7836547CB1595C68BCBAFD0F6728760F3A7CA7B97301B7E0220184EFC4F653008D93CE098C0D93B4520"+"1096D1ADFF4CF1F9FC02AF759DA27CD6DFD6D789B099F16F378B6100334E63F3D35F3251A5EC78693731F5233519CDB380F5AB8C0F02728E91D469ABD0EAE0D93B1CC66CE127B29C7D77441A49D09FCA5D6D9762FC74C31BB506C8BAE3C79AD6C2578775B95956B5370D1D0519E37906B384736233251E8F09AD79DFBE2C6ABFADAC8E4D8624318C27DAF1"+"D"+"F040103DF0314F527081CF371DD7E1FD4FA414A665036E0F5E6E5",

			"A000000333"+"02", "9F0605A000000333"+"9F220102"+"DF05083230313431323331"+"DF060101"+"DF07010"+"1"+"DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060",
			
			"A000000333"+"03", "9F0605A000000333"+"9F220103"+"DF05083230313731323331"+"DF060101"+"DF07010"+"1"+"DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33D"+"DF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26",
			

			 "A000000065"+"12", "9F0605A000000065"+"9F220112"+"DF05083230313431323331"+"DF060101"+"DF07010"+"1"+"DF0281B0ADF05CD4C5B490B087C3467B0F3043750438848461288BFEFD6198DD576DC3AD7A7CFA07DBA128C247A8EAB30DC3A30B02FCD7F1C8167965463626FEFF8AB1AA61A4B9AEF09EE12B009842A1ABA01ADB4A2B170668781EC92B60F605FD12B2B2A6F1FE734BE510F60DC5D189E401451B62B4E06851EC20EBFF4522AACC2E9CDC89BC5D8CDE5D633CFD77220FF6BBD4A9B441473CC3C6FEFC8D13E57C3DE97E1269FA19F655215B23563ED1D1860D8681"+"DF040103DF0314874B379B7F607DC1CAF87A19E400B6A9E25163E8",						 

			
			 "A000000065"+"10", "9F0605A000000065"+"9F220110"+"DF05083230313231323331"+"DF060101"+"DF07010"+"1"+"DF02819099B63464EE0B4957E4FD23BF923D12B61469B8FFF8814346B2ED6A780F8988EA9CF0433BC1E655F05EFA66D0C98098F25B659D7A25B8478A36E489760D071F54CDF7416948ED733D816349DA2AADDA227EE45936203CBF628CD033AABA5E5A6E4AE37FBACB4611B4113ED427529C636F6C3304F8ABDD6D9AD660516AE87F7F2D"+"DF1D2FA44C164727E56BBC9BA23C0285"+"DF040103DF0314C75E5210CBE6E8F0594A0F1911B07418CADB5BAB",
				 
			 "A000000065"+"14", "9F0605A000000065"+"9F220114"+"DF05083230313631323331"+"DF060101"+"DF07010"+"1"+"DF0281F8AEED55B9EE00E1ECEB045F61D2DA9A66AB637B43FB5CDBDB22A2FBB25BE061E937E38244EE5132F530144A3F268907D8FD648863F5A96FED7E42089E93457ADC0E1BC89C58A0DB72675FBC47FEE9FF33C16ADE6D341936B06B6A6F5EF6F66A4EDD981DF75DA8399C3053F430ECA342437C23AF423A211AC9F58EAF09B0F837DE9D86C7109DB1646561AA5AF0289AF5514AC64BC2D9D36A179BB8A7971E2BFA03A9E4B847FD3D63524D43A0E8003547B94A8A75E519DF31"+"77D0A60BC0B4BAB1EA59A2CBB4D2D62354E926E9C7D3BE4181E81BA60F8285A896D17DA8C3242481B6C405769A39D547C74ED9FF95A70A796046B5EFF36682DC29"+"DF040103DF0314C0D15F6CD957E491DB56DCDD1CA87A03EBE06B7B",						 

			
			
			"A000000004"+"04", "9F0605A000000004"+"9F220104"+"DF05083230313231323331"+"DF060101"+"DF07010"+"1"+"DF028190"+"A6DA428387A502D7DDFB7A74D3F412BE762627197B25435B7A81716A700157DDD06F7CC99D6CA28C2470527E2C03616B9C59217357C2674F583B3BA5C7DCF2838692D023E3562420B4615C439CA97C44DC9A249CFCE7B3BFB22F68228C3AF13329AA4A613CF8DD853502373D62E49AB256D2BC17120E54AEDCED6D"+"96A4287ACC5C04677D4A5A320DB8BEE2F775E5FEC5"+"DF040103DF0314381A035DA58B482EE2AF75F4C3F2CA469BA4AA6C",
			
			

			
			"A000000003"+"01", "9F0605A000000003"+"9F220101"+"DF05083230303931323331"+"DF060101"+"DF07010"+"1"+"DF028180C696034213D7D8546984579D1D0F0EA519CFF8DEFFC429354CF3A871A6F7183F1228DA5C7470C055387100CB935A712C4E2864DF5D64BA93FE7E63E71F25B1E5F5298575EBE1C63AA617706917911DC2A75AC28B251C7EF40F2365912490B939BCA2124A30A28F54402C34AECA331AB67E1E79B285DD5771B5D9FF79EA630B75DF040103DF0314D34A6A776011C7E7CE3AEC5F03AD2F8CFC5503CC",

			
			
			"A000000004"+"03", "9F0605A000000004"+"9F220103"+"DF05083230303931323331"+"DF060101"+"DF07010"+"1"+"DF028180C2490747FE17EB0584C88D47B1602704150ADC88C5B998BD59CE043EDEBF0FFEE3093AC7956AD3B6AD4554C6DE19A178D6DA295BE15D5220645E3C8131666FA4BE5B84FE131EA44B039307638B9E74A8C42564F892A64DF1CB15712B736E3374F1BBB6819371602D8970E97B900793C7C2A89A4A1649A59BE680574DD0B60145"+"DF040103DF03145ADDF21D09278661141179CBEFF272EA384B13BB",
			
			"A000000065"+"09", "9F0605A000000065"+"9F220109"+"DF05083230303931323331"+"DF060101"+"DF07010"+"1"+"DF028180B72A8FEF5B27F2B550398FDCC256F714BAD497FF56094B7408328CB626AA6F0E6A9DF8388EB9887BC930170BCC1213E90FC070D52C8DCD0FF9E10FAD36801FE93FC998A721705091F18BC7C98241CADC15A2B9DA7FB963142C0AB640D5D0135E77EBAE95AF1B4FEFADCF9C012366BDDA0455C1564A68810D712767"+"6D493890BD"+"DF040103DF03144410C6D51C2F83ADFD92528FA6E38A32DF048D0A",
 
			"A000000004"+"06", "9F0605A000000004"+"9F220106"+"DF05083230313631323331"+"DF060101"+"DF07010"+"1"+"DF0281F8CB26FC830B43785B2BCE37C81ED334622F9622F4C89AAE641046B2353433883F307FB7C974162DA72F7A4EC75D9D657336865B8D3023D3D645667625C9A07A6B7A137CF0C64198AE38FC238006FB2603F41F4F3BB9DA1347270F2F5D8C606E420958C5F7D50A71DE30142F70DE468889B5E3A08695B938A50FC980393A9CBCE44AD2D64F630BB33AD3F5F5FD495D31F37818C1D94071342E07F1BEC2194F6035BA5DED3936500EB82DFDA6E8AFB655B1EF3D0D7EBF86B6"+"6DD9F29F6B1D324FE8B26CE38AB2013DD13F611E7A594D675C443235"+"0EA244CC34F3873CBA06592987A1D7E852ADC22EF5A2EE28132031E48F74037E3B34AB747FDF040103DF0314F910A1504D5FFB793D94F3B500765E1ABCAD72D9",

			"A000000004"+"05", "9F0605A000000004"+"9F220105"+"DF05083230313431323331"+"DF060101"+"DF07010"+"1"+"DF0281B0"+"B8048ABC30C90D976336543E3FD7091C8FE4800DF820ED55E7E94813ED00555B573FECA3D84AF6131A651D66CFF4284FB13B635EDD0EE40176D8BF04B7FD1C7BACF9AC7327DFAA8AA72D10DB3B8E70B2DDD811CB4196525EA386ACC33C0D9D4575916469C4E4F53E8E1C912CC618CB22DDE7C3568E90022E6BBA770202E4522A2DD623D180E215BD1D1507FE3DC90CA310D27B3EFCCD8F83DE3052CAD1E48938C68D095AAC91B5F3"+"7E28BB49EC"+"7ED597DF040103DF0314EBFA0D5D06D8CE702DA3EAE890701D45E274C845",
			
			
			"A000000003"+"07", "9F0605A000000003"+"9F220107"+"DF05083230313231323331"+"DF060101"+"DF070101"+"DF028190A89F25A56FA6DA258C8CA8B40427D927B4A1EB4D7EA326BBB12F97DED70AE5E4480FC9C5E8A972177110A1CC318D06D2F8F5C4844AC5FA79A4DC470BB11ED635699C17081B90F1B984F12E92C1C529276D8AF8EC7F28492097D8CD5BECEA16FE4088F6CFAB4A1B42328A1B996F9278B0B7E3311CA5EF856C2F888474B83612A82E4E00D0CD4069A6783140433D50725F"+"DF040103DF0314B4BC56CC4E88324932CBC643D6898F6FE593B172",
			
			"A000000003"+"08", "9F0605A000000003"+"9F220108"+"DF05083230313431323331"+"DF060101"+"DF07010"+"1"+"DF0281B0D9FD6ED75D51D0E30664BD157023EAA1FFA871E4DA65672B863D255E81E137A51DE4F72BCC9E44ACE12127F87E263D3AF9DD9CF35CA4A7B01E907000BA85D24954C2FCA3074825DDD4C0C8F186CB020F683E02F2DEAD3969133F06F7845166ACEB57CA0FC2603445469811D293BFEFBAFAB57631B3DD91E796BF850A25012F1AE38F05AA5C4D6D03B1DC2E568612785938BBC9B3CD3A910C1DA55A5A9218ACE0F7A21287752682F15832"+"A678D6E1ED0B"+"DF040103DF031420D213126955DE205ADC2FD2822BD22DE21CF9A8",
			

			
			"A000000003"+"09", "9F0605A000000003"+"9F220109"+"DF05083230313631323331"+"DF060101"+"DF07010"+"1"+"DF0281F89D912248DE0A4E39C1A7DDE3F6D2588992C1A4095AFBD1824D1BA74847F2BC4926D2EFD904B4B54954CD189A54C5D1179654F8F9B0D2AB5F0357EB642FEDA95D3912C6576945FAB897E7062CAA44A4AA06B8FE6E3DBA18AF6AE3738E30429EE9BE03427C9D64F695FA8CAB4BFE376853EA34AD1D76BFCAD15908C077FFE6DC5521ECEF5D278A96E26F57359FFAEDA19434B937F1AD999DC5C41EB11935B44C18100E857F431A4A5A6BB65114F174C2D7B59FDF237D6BB1DD0916E644D709DED56481477C75D95CDD68254615F7740EC07F330AC5D67BCD75BF23D28A140826C026DBDE971A37CD"+"3EF9B8DF64"+"4AC385010501EFC6509D7A41DF040103DF03141FF80A40173F52D7D27E0F26A146A1C8CCB29046"+"",
			
	};
	
	/**
	 * Same pair layout as certs, with the AID hex as the key. It is loaded into AIDParaTable by
	 * ReadDefaultPara.
	 */
	private String[] aidparas={
		 "A0000000033010", "9F0607A0000000033010"+"DF0101"+"00"+"9F080201"+"40"+"DF1105D84000"+"A800"							+"DF1205D84004"+"F800"+"DF1305001000"+"0000"+"9F1B0400000000"+"DF1504"+"00000000"+"DF1601"+"99"+"DF1701"+"99"+"DF1403"+"9F3704"+"DF1801"+"00" ,
			 "A000000333010101", "9F0608A000000333010101"+"DF0101"+"00"+"9F080200"+"20"+"DF1105D84000"+"A800"		+"DF1205D84004"+"F800"+"DF1305001000"+"0000"+"9F1B0400000000"+"DF1504"+"00000000"+"DF1601"+"99"+"DF1701"+"99"+"DF1403"+"9F3704"+"DF1801"+"01"+"9F7B06"+"000000100000"+"DF1906000000100000"+"DF2006000000100000"+"DF2106000000100000",
					
		   "A000000333010102","9F0608A000000333010102"+"DF0101"+"00"+"9F080200"+"20"+"DF1105D84000"+"A800"			+"DF1205D84004"+"F800"+"DF1305001000"+"0000"+"9F1B0400000000"+"DF1504"+"00000000"+"DF1601"+"99"+"DF1701"+"99"+"DF1403"+"9F3704"+"DF1801"+"01"+"9F7B06"+"000000100000"+"DF1906000000100000"+"DF2006000000100000"+"DF2106000000100000",
                   
		   "A000000333010103","9F0608A000000333010103"+"DF0101"+"00"+"9F080200"+"20"+"DF1105D84000"+"A800"			+"DF1205D84004"+"F800"+"DF1305001000"+"0000"+"9F1B0400000000"+"DF1504"+"00000000"+"DF1601"+"99"+"DF1701"+"99"+"DF1403"+"9F3704"+"DF1801"+"01"+"9F7B06"+"000000100000"+"DF1906000000100000"+"DF2006000000100000"+"DF2106000000100000",
			 

			 "A0000000031010", "9F0607A0000000031010"+"DF0101"+"00"+"9F080201"+"40"+"DF1105D84000"+"A800"							+"DF1205D84004"+"F800"+"DF1305001000"+"0000"+"9F1B0400000000"+"DF1504"+"00000000"+"DF1601"+"99"+"DF1701"+"99"+"DF1403"+"9F3704"+"DF1801"+"01" ,
			 
			 "A0000000043060", "9F0607A0000000043060"+"DF0101"+"00"+"9F080200"+"02"+"DF1105FC5058A000"+"DF1205F85058F800"					+"DF1305040000"+"0000"+"9F1B0400000000"+"DF1504"+"00000000"+"DF1601"+"99"+"DF1701"+"99"+"DF14"+"03"+"9F3704"+"DF1801"+"01" ,
			 
			 "A0000000651010", "9F0607A0000000651010"+"DF010100"+"9F08"+"020200"+"DF1105FC6024A8"+"00"+"DF1205FC60ACF8"+"00"	+"DF1305001000"+"0000"+"9F1B0400000000"+"DF1504"+"00000000"+"DF1601"+"99"+"DF1701"+"99"+"DF1403"+"9F3704"+"DF1801"+"00" ,
			
			 "A0000000032010", "9F0607A0000000032010"+"DF0101"+"00"+"9F080201"+"40"+"DF1105D84000"+"A800"							+"DF1205D84004"+"F800"+"DF1305001000"+"0000"+"9F1B0400000000"+"DF1504"+"00000000"+"DF1601"+"99"+"DF1701"+"99"+"DF1403"+"9F3704"+"DF1801"+"00" ,
		     
			 "A0000000041010", "9F0607A0000000041010"+"DF0101"+"00"+"9F080200"+"02"+"DF1105FC5080A000"+"DF1205F85080F800"						+"DF1305040000"+"0000"+"9F1B0400000000"+"DF1504"+"00000000"+"DF1601"+"99"+"DF1701"+"99"+"DF1403"+"9F3704"+"DF1801"+"01" ,
			 
			 "A000000333010106","9F0608A000000333010106"+"DF0101"+"00"+"9F080200"+"20"+"DF1105D84000"+"A800"+"DF1205D84004"+"F800"+"DF1305001000"+"0000"+"9F1B0400000000"+"DF1504"+"00000000"+"DF1601"+"99"+"DF1701"+"99"+"DF14039F3704DF1801"+"01"+"9F7B06"+"000000100000"+"DF1906000000100000"	+"DF2006000000100000"+"DF2106000000100000"
			
	};
	
	/**
	 * Shared reply buffer: tcpSend fills it and recv8583Field39Is00 copies it into the ISO8583
	 * object. It grows for long replies and never shrinks, and only one exchange can use it at a
	 * time.
	 */
	private byte[] sockRecvBuf=new byte[2048];
	/**
	 * Total reply length including the 2-byte length header.
	 */
	private int sockRecvLen;
	private Context mCtx;

	/**
	 * Opens a new socket for each message, with a 30-second connect timeout and SO_LINGER set to 0
	 * so that close drops the connection at once. sbuf must already be a complete framed message.
	 * A connect failure posts EVT_ERR_CONNECT_POSP and a send or receive failure posts code 1000;
	 * both return false.
	 */
	private boolean tcpSend(byte[] sbuf) {
		Socket sock=new Socket();
		try {
			sock.setSoLinger(true, 0);
			HXPos.logcat(String.format("连接银行后台%s:%d",PosPara.BankIP,PosPara.BankPort));
			SocketAddress sip = new InetSocketAddress(PosPara.BankIP,PosPara.BankPort); 
			sock.connect(sip,30000);
		} catch (IOException e1) {
			e1.printStackTrace();
			mHandler.obtainMessage(HXPos.EVT_ERR_CONNECT_POSP,"连接POSP失败").sendToTarget();
			return false;
		}
		    	    	
    	try {
			final DataInputStream is = new DataInputStream(sock.getInputStream());
			DataOutputStream os = new DataOutputStream(sock.getOutputStream()); 
	    	System.out.println("tcpsend:"+Util.BinToHex(sbuf,0,sbuf.length));
			os.write(sbuf,0, sbuf.length);
			os.flush();	
			
			// The 9-second timeout is set after the send, so it governs only the reads. An expired
			// read throws SocketTimeoutException, an IOException, and is handled by the catch
			// below.
			sock.setSoTimeout(9000);
			// The reply starts with its 2-byte big-endian length and may come in several TCP
			// segments, so the length is read first and then the rest of the message.
			is.readFully(sockRecvBuf, 0, 2);
			// Example: header values 1 and 44 give 2 + 256 + 44 = 302 bytes in total, including
			// the header.
			sockRecvLen = 2 + Util.UnB(sockRecvBuf[0]) * 256 + Util.UnB(sockRecvBuf[1]);
			if (sockRecvLen > sockRecvBuf.length)
				sockRecvBuf = Arrays.copyOf(sockRecvBuf, sockRecvLen);
			is.readFully(sockRecvBuf, 2, sockRecvLen - 2);
			if(sockRecvLen>0){
		        HXPos.logcat("tcprecv:"+Util.BinToHex(sockRecvBuf, 0, sockRecvLen));
				sock.close();
			}
			else{
				sock.close();
				return false;
			}
			
		} catch (IOException e) {
			try {
				sock.close();
			} catch (IOException e2) {
			}
			mHandler.obtainMessage(1000,"等待POSP返回数据失败").sendToTarget();
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Field 39 must be exactly the two ASCII characters '0' '0'; a missing field or any other
	 * length counts as failure.
	 */
	private boolean is3900(Map<Integer, byte[]> fmap) {
		byte[]res=fmap.get(39);
		if(res==null||res.length!=2||res[0]!= '0'||res[1]!= '0'){
			HXPos.logcat("返回39域不是00");
			return false;
		}
		return true;
	}




/**
 * Formats the first cnt byte pairs of a hex string as a C initializer list, for example ("A0FF",
 * 2) gives "0xA0,0xFF". s needs at least 2*cnt characters, and cnt of 0 makes the final substring
 * throw.
 */
private String hexString(String s, int cnt) {
	String res="";
	for (int i = 0; i < cnt; i++) {
		res+="0x";
		res+=s.substring(i*2, i*2+2);
		res+=",";
	}
	return res.substring(0,res.length()-1);
}

	// DF03 is the SHA-1 of the key's RID, index, modulus (DF02) and exponent (DF04)
	private boolean certChecksumMatches(PBOC_TLV t9f06, PBOC_TLV t9f22, List< PBOC_TLV > lst) {
	// Only the value bytes are hashed, not tags or lengths, in the order RID, index, modulus,
	// exponent. A missing modulus, exponent or stored checksum, or no SHA-1 provider, counts as a
	// mismatch and makes downLoadCert fail.
	byte[] mod = getTLVValue("DF02", lst), exp = getTLVValue("DF04", lst), sum = getTLVValue("DF03", lst);
	if (mod == null || exp == null || sum == null)
		return false;
	try {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(t9f06.data);
		sha1.update(t9f22.data);
		sha1.update(mod);
		sha1.update(exp);
		return Arrays.equals(sha1.digest(), sum);
	} catch (NoSuchAlgorithmException e) {
		return false;
	}
}

	/**
	 * Returns the data of the first element whose tag bytes equal the parsed hex tag, or null when
	 * no element matches.
	 */
	private byte[] getTLVValue(String tag, List< PBOC_TLV > lst) {
	for (PBOC_TLV ele : lst) {
		if(Arrays.equals(ele.tag, Util.HexToBin(tag)))
			return ele.data;
	}
	return null;
}

	// 280-byte record: 9F06, 9F22, DF05, DF06, DF07, modulus in a 256-byte slot,
	// exponent, then the modulus length and the exponent length
	private String hexCert(List< PBOC_TLV > lst) {
	// pos advances by each field's real length until the modulus, which always takes a fixed
	// 256-byte slot. For example, if the first five fields take 16 bytes, the exponent starts at
	// 272, the two length bytes sit at 275 and 276, and bytes 277 to 279 stay zero. Any missing
	// tag or overflow returns "".
	int pos=0;
	byte[]res=new byte[280];
		
	byte[] tv=getTLVValue("9F06", lst);
	if(tv==null||pos+tv.length>res.length)
		return "";
	System.arraycopy(tv, 0, res, pos, tv.length);
	pos+=tv.length;
	
	tv=getTLVValue("9F22", lst);
	if(tv==null||pos+tv.length>res.length)
		return "";
	System.arraycopy(tv, 0, res, pos, tv.length);
	pos+=tv.length;
	
	tv=getTLVValue("DF05", lst);
	if(tv==null||pos+tv.length>res.length)
		return "";
	System.arraycopy(tv, 0, res, pos, tv.length);
	pos+=tv.length;
	
	tv=getTLVValue("df06", lst);
	if(tv==null||pos+tv.length>res.length)
		return "";
	System.arraycopy(tv, 0, res, pos, tv.length);
	pos+=tv.length;
	
	tv=getTLVValue("DF07", lst);
	if(tv==null||pos+tv.length>res.length)
		return "";
	System.arraycopy(tv, 0, res, pos, tv.length);
	pos+=tv.length;
	
	tv=getTLVValue("DF02", lst);
	// The modulus may not exceed 256 bytes, and the unused tail of its slot stays zero. Because
	// clen is later stored as one byte, a 256-byte modulus is recorded as 0.
	if(tv==null||tv.length>1+255||pos+1+255>res.length)
		return "";
	System.arraycopy(tv, 0, res, pos, tv.length);
	pos+=1+255;
	int clen=tv.length;
	

	tv=getTLVValue("DF04", lst);
	// The exponent must fit in 3 bytes and is left-aligned in its slot.
	if(tv==null||tv.length>3||pos+3+2>res.length)
		return "";
	System.arraycopy(tv, 0, res, pos, tv.length);
	
	pos+=3;
	res[pos++]=(byte) clen;
	res[pos++]=(byte) tv.length;
	
	// Always formats all 280 bytes, so every record prints as 280 "0x.." items.
	return hexString(Util.B2Hex(res), 280);
	}

	/**
	 * Logs AID records as a C-style table: each row holds the key bytes, key length, and start and
	 * end offsets into one joined data buffer. x sums byte lengths, so records of 60 and 70 bytes
	 * get ranges 0–60 and 60–130.
	 */
	private void oiutputAidParaFlashSaveFormat(Map<String, String> map) {
	HXPos.logcat("{");
	HXPos.logcat(String.valueOf(map.size())+",{");
	Iterator<Entry<String, String>> it = map.entrySet().iterator();
	int x=0;
	String buf="";
	while(it.hasNext())
	{
		Map.Entry<String, String> entry = it.next();
		String key=entry.getKey();
		String value=entry.getValue();
		
		System.out.print("{{");
		System.out.print(hexString(key, key.length()/2)+"},"+key.length()/2+","+x+","+(x+value.length()/2)+"},\n");
		buf+=hexString(value, value.length()/2)+"\n";
		x+=value.length()/2;
	}
	HXPos.logcat(buf);

	}
	/**
	 * Each key is split into its first 10 hex characters (the RID) and the next 2 (the index), so
	 * keys need at least 12 characters. Offsets step by the fixed 280-byte record from hexCert: 0,
	 * 280, 560 and so on.
	 */
	private void outputCertFlashSaveFormat(Map<String, List<PBOC_TLV>> map) {
	int bufpos=0;
	Iterator<Entry<String, List<PBOC_TLV>>> it = map.entrySet().iterator();
	HXPos.logcat("{");
	HXPos.logcat(String.valueOf(map.size())+",{");
	String hexcert="";
	while(it.hasNext())
	{
		Map.Entry<String, List<PBOC_TLV>> entry = it.next();
		String key=entry.getKey();
		List< PBOC_TLV > value=entry.getValue();
		System.out.print("{{");
		System.out.print(hexString(key.substring(0, 10)	,5));
		System.out.print("},");
		System.out.print(hexString(key.substring(10, 12)	,1));
		System.out.print(","+bufpos+","+(bufpos+280)+"},");
		bufpos+=280;
		System.out.print("\n");
		hexcert+=hexCert(value)+"\n";
	}
	HXPos.logcat(hexcert);
	HXPos.logcat("}");
	}

	/**
	 * Uses integer division, so an odd trailing element is ignored. The first record that fails to
	 * parse stops the load with earlier entries already in om, and a repeated key replaces the
	 * earlier record.
	 */
	private boolean ReadDefalut(String[] paras , Map<String, List<PBOC_TLV>> om) {
	int cnt=paras.length/2;
	for (int i = 0; i < cnt; i++) {
		String key=paras[i*2];
		String listdata=paras[i*2+1];
		List<PBOC_TLV> list=new ArrayList<PBOC_TLV>();
		if(!PBOCUtil.parse(Util.HexToBin(listdata), 0, list))
			return false;
		om.put(key, list);
	}
	return true;
	}

	/**
	 * om is cleared first, so a missing file (cnt 0) yields an empty map and true. A missing key
	 * or data entry, or a parse failure, returns false with only the entries read so far. For the
	 * AID file the raw hex goes into aid_list2 before the data check.
	 */
	private boolean ReadMapFromFile(Context ctx, String cfgname, Map<String, List<PBOC_TLV>> om) {
	SharedPreferences pboc=ctx.getSharedPreferences(cfgname, Context.MODE_PRIVATE);
	
	om.clear();
	int cnt=pboc.getInt("cnt", 0);
	for (int i = 0; i < cnt; i++) {
		String key=pboc.getString("key"+i,"");
		if(key=="")return false;
		
		String listdata=pboc.getString("data"+i,"");
		HXPos.logcat(key);
		HXPos.logcat(listdata);
		if ("pboc_aid8383342kdk".equals(cfgname)) {
				aid_list2.put(key, listdata);
		}
		
		if(listdata=="")return false;
		
		List<PBOC_TLV> list=new ArrayList<PBOC_TLV>();
		if(!PBOCUtil.parse(Util.HexToBin(listdata), 0, list))
			return false;
		om.put(key, list);
	}
	return true;
	}

	/**
	 * The parse results of both loads are ignored, so this reports true even if a built-in record
	 * fails to parse.
	 */
	public boolean ReadDefaultPara() {
	certTable.clear();
	AIDParaTable.clear();
	
	ReadDefalut(certs,certTable);
	ReadDefalut(aidparas,AIDParaTable);
	return true;
	}

	/**
	 * Keeps ctx so that SaveParaToPhone can save later. Keys are read first, and if that read
	 * fails the AID table stays empty.
	 */
	public boolean ReadParaFromPhone(Context ctx) {
	mCtx=ctx;
	certTable.clear();
	AIDParaTable.clear();
	HXPos.logcat("cert");
	if(!ReadMapFromFile(mCtx, "pboc_cert8383342kdk", certTable))
		return false;
	
	outputCertFlashSaveFormat(certTable);
	
	aid_list2.clear();
	HXPos.logcat("aidpara");
	if(!ReadMapFromFile(mCtx, "pboc_aid8383342kdk", AIDParaTable))
		return false;
	return true;
	}


	/**
	 * The key is the first 5 bytes of aid plus one index byte, so aid needs at least 5 bytes and
	 * index at least 1, or arraycopy throws. The modulus is read as a positive BigInteger from
	 * hex, and zs keeps only the first exponent byte. A record without DF02 or DF04 leaves those
	 * Cert fields at their defaults.
	 */
	public PBOC.Cert getCert(byte[] aid, byte[] index) {
	PBOC.Cert cert=new PBOC.Cert();
	if(aid==null||index==null)
		return null;
	byte[] ind = new byte[6];
	System.arraycopy(aid, 0, ind, 0, 5);
	System.arraycopy(index, 0, ind, 5, 1);
	// The cast relies on every list stored in certTable being an ArrayList, which holds for the
	// lists built in this class.
	ArrayList<PBOC_TLV> list=(ArrayList<PBOC_TLV>) certTable.get(Util.B2Hex(ind));
	if(list==null)
		return null;
	for (PBOC_TLV ele : list) {
		if(ele.tag.length!=2)continue;
		if (ele.tag[0]==(byte)0xDF&&ele.tag[1]==(byte)0x02) {
			cert.modLen=ele.data.length;
			cert.mod=new BigInteger(Util.B2Hex(ele.data), 16);
		}
		if (ele.tag[0]==(byte)0xDF&&ele.tag[1]==(byte)0x04) {
			cert.zs=ele.data[0];
		}
	}
	return cert;
	}

	/**
	 * Logs only the keys, one line per entry.
	 */
	public void printmap(Map<String, List<PBOC_TLV>> map) {
	Iterator<Entry<String, List<PBOC_TLV>>> it = map.entrySet().iterator();
	while (it.hasNext()) {
		Entry<String, List<PBOC_TLV>> ele = it.next();
		HXPos.logcat("map ele:" + ele.getKey());
		
	}
	}
	/**
	 * Uses mCtx, so Start or ReadParaFromPhone must have run first. The AID table is saved only
	 * after the key table has saved.
	 */
	public boolean SaveParaToPhone() {
	HXPos.logcat("rsa key");
	if(SaveMapToFile(mCtx, "pboc_cert8383342kdk", certTable)){
		HXPos.logcat("aid para");
		if(SaveMapToFile(mCtx, "pboc_aid8383342kdk", AIDParaTable))
			return true;
	}
	return false;
	}
	
	/**
	 * The worker thread keeps its own lists and pending tables, but shares sockRecvBuf and the
	 * live tables with this object.
	 */
	public void Start(Context ctx) {
	event=(PosEvent) ctx;
	mCtx=ctx;
	new Thread(){
		// One field map reused by every exchange in this run and refilled by each Parse.
		Map<Integer, byte[]> fmap=new HashMap<Integer, byte[]>();
		
		// Holds TLVs in groups of three per key; downLoadCert uses the first two of each group as
		// RID (9F06) and index (9F22).
		ArrayList<PBOC_TLV> rootCertIndexList = new ArrayList<PBOC_TLV>();
		ArrayList<PBOC_TLV> AIDIndexList = new ArrayList<PBOC_TLV>();
		// New tables are built aside so that a failure at any step leaves the previous tables in
		// place.
		Map<String, List<PBOC_TLV>> newCertTable=new HashMap<String, List<PBOC_TLV>>();
		Map<String, List<PBOC_TLV>> newAIDParaTable=new HashMap<String, List<PBOC_TLV>>();
		
		// Sends p, copies the reply into p from offset 0, parses it into fmap and requires field
		// 39 to be "00". Any failure returns false; tcpSend has already posted its own error.
		private boolean recv8583Field39Is00(ISO8583 p, Map<Integer, byte[]> fmap) {
			boolean saveerr=false;
			if(!tcpSend(p.GetBuf()))
				return saveerr;
			p.CopyData(sockRecvBuf, 0);
			if(!p.Parse(fmap))
				return saveerr; 
			if(!is3900(fmap))
				return saveerr;
			return true;
		}
		
		private boolean getRootCertCnt() {
			rootCertIndexList.clear();
	    	ISO8583 p;
			while(true){
				// The second argument is the number of keys received so far (TLVs divided by 3).
				// For example, 30 TLVs from earlier batches request from record 10.
				p=PosPak.posMakePosParaQuery("372".getBytes(),rootCertIndexList.size()/3);
				if(!recv8583Field39Is00(p, fmap))
					return false;
				byte[] f62=fmap.get(62);
				if(f62==null)return false;
				// TLVs start after the 3-byte header of field 62. The parse result is not checked
				// here; only the status byte decides what happens next.
				PBOCUtil.parse(f62, 3, rootCertIndexList);
				if(f62.length<3)
				{
					HXPos.logcat("请求证书数量62域错误");
					return false;
				}
						
				// third byte of field 62: 0x32 asks for the next batch, 0x31 or 0x33 ends the query
				if(f62[2]==0x32){
					// Asking for another batch needs whole triples; a partial triple ends the
					// download.
					if((rootCertIndexList.size()%3)==0)
						continue;
					return false;
				}

				if(f62[2]==(byte)0x31)
					return true;
				if(f62[2]==0x33){
					if((rootCertIndexList.size()%3)==0)
					return true;
					return false;
				}
				return false;
	    	}
		}

		private boolean downLoadCert(ArrayList<PBOC_TLV> clist) {
			
			// Requires whole triples, the same rule getRootCertCnt uses.
			if(clist.size()%3!=0) return false;
			newCertTable.clear();
	    	ISO8583 p;
	    	for(int i=0;i<clist.size()/3;i++){
	    		PBOC_TLV t9f06 = clist.get(i*3);
	    		PBOC_TLV t9f22 = clist.get(i*3+1);
	    		p = PosPak.posMakeDownLoadCert(t9f06, t9f22);
	    		if(!recv8583Field39Is00(p, fmap))
	    			return false;
	    		ArrayList<PBOC_TLV> certTLVList=new ArrayList<PBOC_TLV>();
	    		byte[] f62 = fmap.get(62);
				// Each reply must parse, and its DF03 checksum must match before the record is
				// kept.
				if(!PBOCUtil.parse(f62, 3, certTLVList) || !certChecksumMatches(t9f06, t9f22, certTLVList))
					return false;
				// Built the same way getCert builds its key (RID hex plus index hex), so
				// downloaded keys can be found.
				String index=Util.B2Hex(t9f06.data)+Util.B2Hex(t9f22.data);
				newCertTable.put(index, certTLVList);
	    	}
			return true;
		}
		
		private boolean getAIDCnt() {
			AIDIndexList.clear();
	    	ISO8583 p;
			while(true){
				// Unlike the key query, each AID is one TLV, so the raw list size is the count
				// already received.
				p=PosPak.posMakePosParaQuery("382".getBytes(),AIDIndexList.size());
				if(!recv8583Field39Is00(p, fmap))
					return false;
				byte[] f62=fmap.get(62);
				if(f62==null)return false;
				PBOCUtil.parse(f62, 3, AIDIndexList);
				if(f62.length<3)
				{
					HXPos.logcat("请求AID数量62域错误");
					return false;
				}
						
				// 0x32 asks for another batch; 0x31 or 0x33 ends the list; any other byte fails.
				if(f62[2]==0x32){
					continue;
				}

				if(f62[2]==(byte)0x31)
					return true;
				if(f62[2]==0x33){
					return true;
				}
				return false;
	    	}
		}
		
		private boolean downLoadAIDPara(ArrayList<PBOC_TLV> clist) {
			newAIDParaTable.clear();
			
	    	ISO8583 p;
	    	for(int i=0;i<clist.size();i++){
	    		PBOC_TLV t9f06=clist.get(i);

				p=PosPak.posMakeDownLoadAIDPara(t9f06);
				if(!recv8583Field39Is00(p, fmap)) 
	    			return false;
	    		ArrayList<PBOC_TLV> aidParaList=new ArrayList<PBOC_TLV>();
	    		byte[] f62 = fmap.get(62);
				if(!PBOCUtil.parse(f62, 3, aidParaList))
					return false;
				// Unlike the list queries, each single-AID reply must carry status 0x31. The check
				// comes after a successful parse.
				if(f62[2]!=0x31)
				{
					HXPos.logcat("AID 62域的第三字节必须是0x31");
					return false;
				}
				String index=Util.B2Hex(t9f06.data);
				HXPos.logcat("saved index="+index);
				newAIDParaTable.put(index, aidParaList);
	    	}
	    	
			return true;
		}
		
		// Each phase needs the one before it to succeed. Every failure posts
		// EVT_ERR_DOWNLOAD_PBOC_PARA and ends the thread without touching the live tables.
		public void run() {
			if(!getRootCertCnt()){
				HXPos.logcat("下载证书信息失败");
				mHandler.obtainMessage(HXPos.EVT_ERR_DOWNLOAD_PBOC_PARA,"下载证书信息失败").sendToTarget();
				mHandler.obtainMessage(MSG_DOWNLOINGERROR).sendToTarget();
				return;
				
			}
			if(!downLoadCert(rootCertIndexList)){
				mHandler.obtainMessage(HXPos.EVT_ERR_DOWNLOAD_PBOC_PARA, "下载证书失败").sendToTarget();
				HXPos.logcat("下载证书失败");
				return;
			}
			
	    	// The key phase's finish message must get "00" before the AID query starts.
	    	ISO8583 p= PosPak.posMakeDownLoadFinish("371".getBytes());
			if(!recv8583Field39Is00(p, fmap)){
				mHandler.obtainMessage(HXPos.EVT_ERR_DOWNLOAD_PBOC_PARA, "等待证书结束响应失败").sendToTarget();
				HXPos.logcat("下载证书结束响应失败");
				return;
			}
			
			if(!getAIDCnt()){
				mHandler.obtainMessage(HXPos.EVT_ERR_DOWNLOAD_PBOC_PARA, "下载AID信息失败").sendToTarget();
				HXPos.logcat("下载AID信息失败");
				return;
			}
			if(!downLoadAIDPara(AIDIndexList)){
				mHandler.obtainMessage(HXPos.EVT_ERR_DOWNLOAD_PBOC_PARA, "下载AID参数失败").sendToTarget();
				HXPos.logcat("下载AID参数失败");
				return;
			}

			p= PosPak.posMakeDownLoadFinish("381".getBytes());
			if(!recv8583Field39Is00(p, fmap)){
				mHandler.obtainMessage(HXPos.EVT_ERR_DOWNLOAD_PBOC_PARA, "等待AID参数结束响应失败").sendToTarget();
				HXPos.logcat("等待AID参数结束响应失败");
				return;
			}
			// Both references are swapped only after every exchange has succeeded; the volatile
			// fields make the new maps visible to other threads.
			certTable=newCertTable;
			AIDParaTable=newAIDParaTable;
			printmap(AIDParaTable);
			
			// The in-memory tables are already replaced at this point, so a failed save still
			// leaves the downloaded parameters in use.
			if (!SaveParaToPhone()) {
				mHandler.obtainMessage(HXPos.EVT_ERR_DOWNLOAD_PBOC_PARA, "保存参数错误").sendToTarget();
				HXPos.logcat("保存参数错误");
				return;
			}
			HXPos.logcat("下载IC卡参数成功");
			// Success is posted only after both tables have been saved.
			mHandler.obtainMessage(HXPos.NOTIFY_DOWNLOAD_PBOC_PARA_SUCC,"下载IC卡参数成功").sendToTarget();
			return;
		}
	}.start();
	}

}
