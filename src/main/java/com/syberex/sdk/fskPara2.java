/*
 * Plain holder with instance copies of the fskPara link settings; no code in this class reads or
 * fills them.
 */
package com.syberex.sdk;

public class fskPara2 {

  public int PhoneSendBit0Cnt ;
  public int DevSendBit0Cn ;
  public int QdmLen ;
  public int wmLen ;
  public int posQDMLe ;
  public int posWMLen;
  public int LBCnt ;//低电平计数
  public int MaxMinCnt ;
  public float volumn ;
  public int GuDingZero  = 0;
  public int ZeroValue   = 0; // 过零值
  public int boxing  = 0;
  public int bit0_five_bit1_ten  = 0;
  
  public fskPara2() {
  }
}
