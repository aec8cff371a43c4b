/*
 * Keeps send and receive parameters in static fields that the SDK reads and overwrites, and fills
 * them from presets, from a 13-field string, or from three small files under an xmcfg directory on
 * external storage. getOriginPara picks the source: HXPos.setTestedPhoneVocPara first, then the
 * files, then loadDefault. saveCfgFile and readCfgFile share each file's layout: nine
 * dash-separated values, then GuDingZero@ZeroValue, then bit0_five_bit1_ten alone. When a file
 * step throws, HXPos's ini methods take over.
 */
package com.syberex.sdk;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class fskPara {

  public static int PhoneSendBit0Cnt = 24;
  public static int DevSendBit0Cnt = 12;
  public static int QdmLen = 1600;
  public static int wmLen = 50;
  public static int posQDMLen = 800;
  public static int posWMLen = 50;
  public static int LBCnt = 5;//低电平计数
  public static int MaxMinCnt = 1;
  public static float volumn = 1.0f; // 1.0f
  public static int GuDingZero = 0;
  public static int ZeroValue = 0; // 过零值
  public static int boxing = 0;
  public static int bit0_five_bit1_ten = 0;
  public static byte segment = 0x46;
  public static int playHZ = 44100;
  public static int recHZ = 44100;
  
  public static float[] volList = { 1.0f};
  public static int[] qdmTestList = { 2400  ,1200 };
  public static int[] pbitTestList = { 12,   24 };
  public static int[] FilterCnt = { 5};
  
  
  public static int[] DqdmTestList = { 1600};
  public static int[] dbitTestList = { 24,12,8};

  public static float[] volList2 = { 1.0f, 0.8f, 0.6666667f };
  public static int[] qdmTestList2 = {  800 ,1600 , 300 };
  public static int[] pbitTestList2 = { 24, 16, 12,8 };
  public static int[] FilterCnt2 = { 5, 7 , 3};
  
  
  public static int[] DqdmTestList2 = { 800 , 1600 };
  public static int[] dbitTestList2 = { 12, 16 , 24 ,8 };

  public int LongDataSuccCnt;
  public int ShortDataSuccCnt;
  public int TestCnt;
  
  /**
   * Every config path is built from this, and no method in this class creates the directory, so
   * saveCfgFile throws and falls back to ini storage if it is absent.
   */
  public static String getCfgDir() {
    return Environment.getExternalStorageDirectory().getAbsolutePath() + "//xmcfg";
  }
  public static String getCfgFile() {
    return getCfgDir() + "//xm.cfg";
  }
  public static String getCfgFile2() {
    return getCfgDir() + "//xm2.cfg";
  }
  public static String getCfgFile3() {
    return getCfgDir() + "//xm3.cfg";
  }
  
  public static String getStrCommPara()
  {
    // With loadDefault values this gives " P:24 D:12 PQD:1600 DQD:800".
    return " P:" + PhoneSendBit0Cnt + " D:" + DevSendBit0Cnt + " PQD:" + QdmLen + " DQD:" + posQDMLen;
  }
  
  /**
   * Packs three settings into one byte: bit 7 comes from bit0_five_bit1_ten, bit 6 is set for
   * 32000 Hz recording, and DevSendBit0Cnt fills the low bits. With values 1, 32000 and 12 the
   * result is 0x80|0x40|0x0C = 0xCC, which is negative as a Java byte. Counts above 63 reach into
   * the flag bits.
   */
  public static byte makeOneByt() {
    byte bpara;
    // 录音采样率为32000时置0x40标志位
    if (recHZ == 32000)
      bpara = (byte) (0x40 | (bit0_five_bit1_ten << 7)| DevSendBit0Cnt);
    else
      bpara = (byte) (bit0_five_bit1_ten << 7 | DevSendBit0Cnt);
    return bpara;
  }
  public static final int MAX_RECV_LEN350 = 1;
  public static final int MAX_RECV_LEN512 = 0;
  public static final int V2970mv = 1;
  public static final int V1200mv = 2;
  public static final int V0644mv = 3;
  public static final int BX_SIN = 0;
  public static final int BX_FANG = 1;

  /**
   * Sets the same values as loadParam presets 2 (for num 0) and 3 (for num 1), without logging.
   * Fields a preset does not touch, such as wmLen, keep their old values, and any other num
   * changes nothing.
   */
  public static void loadParam2(int num) {
    if (num == 0)
    {
      PhoneSendBit0Cnt = 24;
      DevSendBit0Cnt = 16;

      QdmLen = 800;
      posQDMLen = 800;

      GuDingZero = 1;
      ZeroValue = -15000;
      
      bit0_five_bit1_ten = 0;
    } else if (num == 1) {
      PhoneSendBit0Cnt = 24;
      
      QdmLen = 1600;
      posQDMLen = 50;
      DevSendBit0Cnt = 8;
      LBCnt = 0;

      GuDingZero = 1;
      ZeroValue = 0; 
      
      bit0_five_bit1_ten = 1;
    }
  }
  
  /**
   * Presets 0 and 1 set the counts, lengths, volume and flags but leave ZeroValue and boxing
   * alone. Preset 0 equals loadDefault except that DevSendBit0Cnt is 24. Presets 2 and 3 set only
   * some fields, so their result depends on what was loaded before.
   */
  public static void loadParam(int num) {
	    HXPos.logcat("方案:" + num);
	    if (num == 0)
	    {
	      PhoneSendBit0Cnt = 24;
	      DevSendBit0Cnt = 24;
	      QdmLen = 1600;
	      wmLen = 50;
	      posQDMLen = 800;
	      posWMLen = 50;

	      LBCnt = 5;
	      MaxMinCnt = 1;
	      volumn = 1.0f; // 1.0f

	      bit0_five_bit1_ten = 0;
	      GuDingZero = 0;
	    } else if (num == 1) {
	      PhoneSendBit0Cnt = 12;
	      DevSendBit0Cnt = 12;
	      QdmLen = 1600;
	      wmLen = 50;
	      posQDMLen = 1600;
	      posWMLen = 50;

	      LBCnt = 5;
	      MaxMinCnt = 1;
	      volumn = 1.0f; // 1.0f

	      bit0_five_bit1_ten = 0;
	      GuDingZero = 0;
	    } else if (num == 2) {
	      PhoneSendBit0Cnt = 24;
	      DevSendBit0Cnt = 16;
	      QdmLen = 800;
	      posQDMLen = 800;

	      GuDingZero = 1;
	      ZeroValue = -15000;
	      
	      bit0_five_bit1_ten = 0;
	    } else if (num == 3) {
	      PhoneSendBit0Cnt = 24;
	      
	      QdmLen = 1600;
	      posQDMLen = 50;
	      DevSendBit0Cnt = 8;
	      LBCnt = 0;

	      GuDingZero = 1;
	      ZeroValue = 0; 
	      
	      bit0_five_bit1_ten = 1;
	    }
	  }

  /**
   * Each fallback runs only when the previous step returns false. readCfgFile returns false only
   * for a wrong field count, so a missing file leads to HXPos.readParaFromIni and not to
   * loadDefault.
   */
  static public void getOriginPara() {
    if (HXPos.setTestedPhoneVocPara() == false) {
      if (readCfgFile() == false) {
        loadDefault();
      }
    }
  }

  /**
   * Resets all 13 fields that saveVocPara sets, including boxing and ZeroValue.
   */
  static public void loadDefault() {
    PhoneSendBit0Cnt = 24;
    DevSendBit0Cnt = 12;

    QdmLen = 1600;
    wmLen = 50;
    posQDMLen = 800;
    posWMLen = 50;
    LBCnt = 5;
    MaxMinCnt = 1;
    volumn = 1.0f; // 1.0f
    GuDingZero = 0;
    boxing = 0;//0:正弦波 1:方波
    bit0_five_bit1_ten = 0;
    ZeroValue = 0;
  }

  /**
   * Rewrites the three files in turn. With default values they hold
   * "24-12-1600-50-800-50-5-1-1.0", "0@0" and "0", and boxing is in none of them. If a later file
   * fails, the earlier ones stay rewritten.
   */
  static public void saveCfgFile() {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(getCfgFile());
      DataOutputStream osw = new DataOutputStream(fos);

      String strpara = "" + PhoneSendBit0Cnt + "-" + DevSendBit0Cnt +
          "-" + QdmLen + "-" + wmLen + "-" + posQDMLen + "-" + posWMLen +
          "-" + LBCnt + "-" + MaxMinCnt + "-" + volumn;
      osw.write(strpara.getBytes());
      osw.close();
      fos.close();
      
      fos = new FileOutputStream(getCfgFile2());
      osw = new DataOutputStream(fos);
      strpara = GuDingZero + "@" + ZeroValue;
      osw.write(strpara.getBytes());
      osw.close();
      fos.close();
      
      fos = new FileOutputStream(getCfgFile3());
      osw = new DataOutputStream(fos);
      strpara = bit0_five_bit1_ten+"";
      osw.write(strpara.getBytes());
      osw.close();
      fos.close();
      
      HXPos.logcat("save commpara succ");
    } catch (Exception e) {
      e.printStackTrace();
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception ex) {
        }
      }
      HXPos.getObj().saveParaToIni();
    }
  }

  /**
   * Makes one read of up to 1024 bytes per file. An empty file, where read returns -1, leaves its
   * fields unchanged. A missing file or non-numeric text goes to the catch, which calls
   * HXPos.readParaFromIni and still returns true.
   */
  static public boolean readCfgFile() {
    FileInputStream fos;
    try {
      fos = new FileInputStream(getCfgFile());
      DataInputStream osw = new DataInputStream(fos);
      byte[] rbuf = new byte[1024];
      int rlen = osw.read(rbuf);
      osw.close();
      fos.close();
      if (rlen > 0) {
        String text = Util.BytesToString(rbuf, 0, rlen);
        String[] param = text.split("-");
        if (param.length != 9) {
          HXPos.logcat("音频参数配置文件格式错误");
          return false;
        }
        PhoneSendBit0Cnt = Integer.parseInt(param[0]);
        DevSendBit0Cnt = Integer.parseInt(param[1]);
        QdmLen = Integer.parseInt(param[2]);
        wmLen = Integer.parseInt(param[3]);
        posQDMLen = Integer.parseInt(param[4]);
        posWMLen = Integer.parseInt(param[5]);
        LBCnt = Integer.parseInt(param[6]);
        MaxMinCnt = Integer.parseInt(param[7]);
        volumn =  (float)Double.parseDouble(param[8]);
      }
      fos = new FileInputStream(getCfgFile2());
      osw = new DataInputStream(fos);
      rbuf = new byte[1024];
      rlen = osw.read(rbuf);
      osw.close();
      fos.close();
      if (rlen > 0) {
        String text = Util.BytesToString(rbuf, 0, rlen);
        String[] param = text.split("@");
        // By this point the first file's nine values are already applied, so returning false here
        // leaves them in place until getOriginPara calls loadDefault.
        if (param.length != 2) {
          HXPos.logcat("音频参数配置文件2格式错误");
          return false;
        }
        GuDingZero = Integer.parseInt(param[0]);
        ZeroValue = Integer.parseInt(param[1]);
  
      }
      fos = new FileInputStream(getCfgFile3());
      osw = new DataInputStream(fos);
      rbuf = new byte[1024];
      rlen = osw.read(rbuf);
      osw.close();
      fos.close();
      if (rlen > 0) {
        String text = Util.BytesToString(rbuf, 0, rlen);
        bit0_five_bit1_ten = Integer.parseInt(text);
      } 
      return true;
    }  catch (Exception e) {
      HXPos.logcat("音频参数配置文件格式错误");
      e.printStackTrace();
      HXPos.getObj().readParaFromIni();
    }
    return true;
  }
  
  
  /**
   * Only the first of the three files is checked. If the check throws,
   * HXPos.haveVocCommParaConfigFile gives the answer.
   */
  static public boolean isCfgFileExists() {
    try
    {
      File yfile = new File(getCfgFile());
      return yfile.exists();
    }
    catch (Exception e)
    {
      return HXPos.getObj().haveVocCommParaConfigFile();
    }
  }
  
  /**
   * Removes whichever of the three files exist and ignores errors. A later readCfgFile then takes
   * its exception path to HXPos.readParaFromIni.
   */
  public void delCfgFile() {
    try {
      File yfile = new File(getCfgFile());
      if (yfile.exists()) {
        
        yfile.delete();
      }
      
      yfile = new File(getCfgFile2());
      if (yfile.exists()) {
        yfile.delete();
      }
      
      yfile = new File(getCfgFile3());
      if (yfile.exists()) {
        yfile.delete();
      }
    } catch (Exception ex) {

    }
  }

  /**
   * Takes the first file's nine fields, then GuDingZero, boxing, bit0_five_bit1_ten and ZeroValue,
   * for example "24-12-1600-50-800-50-5-1-1.0-0-0-0-0", and writes nothing to disk. Because '-' is
   * the separator, a negative value such as ZeroValue -15000 yields 14 parts and returns false. A
   * non-numeric part throws NumberFormatException after the earlier fields are set.
   */
  public boolean saveVocPara(String strpara) {
    String[] param = strpara.split("-");
    if(param.length != 13) return false;
    
    PhoneSendBit0Cnt = Integer.parseInt(param[0]);
    DevSendBit0Cnt = Integer.parseInt(param[1]);
    QdmLen = Integer.parseInt(param[2]);
    wmLen = Integer.parseInt(param[3]);
    posQDMLen = Integer.parseInt(param[4]);
    posWMLen = Integer.parseInt(param[5]);
    LBCnt = Integer.parseInt(param[6]);
    MaxMinCnt = Integer.parseInt(param[7]);
    volumn =  (float)Double.parseDouble(param[8]);
    
    GuDingZero = Integer.parseInt(param[9]);
    boxing = Integer.parseInt(param[10]);
    bit0_five_bit1_ten = Integer.parseInt(param[11]);
    ZeroValue = Integer.parseInt(param[12]);
    
    return true;
  }
  
  
}
