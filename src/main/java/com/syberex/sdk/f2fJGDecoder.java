/*
 * Turns a buffered run of JG values into bits and feeds them to an f2fData frame assembler.
 * SetGate fixes the gate and clears the buffer, addJG stores values, and decoder scans them once.
 * Each value is classed against the gate: about gate/2 counts toward a 1, about gate toward a 0.
 * One bit is five 0-sized values or ten 1-sized ones, so either spans about five gates. A state
 * machine finds a sync pattern, groups values into bits and shifts bit boundaries where values
 * seem to belong to a neighbour, stopping once parseFlag leaves GOING.
 */
package com.syberex.sdk;

/*******
 *  decode to bit array
 ***/
public class f2fJGDecoder { 
	  /**
	   * Capacity of both buffers; addJG refuses values beyond it.
	   */
	  private  static final int MAX_JG = 80000;
	  public static final int START_FROM_0X80 = 1;
	  public static final int START_FROM_LEN = 2;
	  
      private int gate;
      /**
       * Set by SetStartPos and overwritten by decoder once sync is found, so it also shapes how
       * addJG fills the buffer for the next run.
       */
      private int startPos;
      private int[]JG = new int[MAX_JG];
      /**
       * JGRPos[k] is stored alongside JG[k] and is read only in printed output.
       */
      public int[]JGRPos =new int[MAX_JG];
      f2fData fdata = new f2fData();
      private int jgcnt = 0;
      private static boolean debug = false;
      /**
       * The scan index is static, so every instance shares it.
       */
      public static int i; 
 
      f2fJGDecoder() {
          JG = new int[MAX_JG];
          JGRPos =new int[MAX_JG];
      }

      // START_FROM_0X80, START_FROM_LEN
      public void SetStartPos(int posFrom)
      {
          this.startPos = posFrom;
      }

      /**
       * Setting the gate also empties the buffer, so it must come before the addJG calls for a
       * run.
       */
      public void SetGate(int ga)
      {
          gate = ga;
          jgcnt = 0;
      }

      public boolean  addJG(int jg, int jgrpos)
      {
    	  boolean ok = true;
          // In START_FROM_0X80 mode the first three calls only advance jgcnt, so storage starts at
          // index 3 and slots 0 to 2 keep their earlier contents.
          if (this.startPos == START_FROM_0X80 && jgcnt < 3){
              jgcnt++;
              if (jgcnt < 4)
                  return(ok);
          }
          // A full buffer drops the value and returns false.
          if (jgcnt >= MAX_JG)
          {
              ok = false;
              return ok;
          }
          JG[jgcnt] = jg;
          JGRPos[jgcnt] = jgrpos;
          jgcnt++;
          return ok;
      }

      private boolean isAccurateBit1(int jg)
      {
          // With gate 2000, gate1 is 1000: a 1 lies strictly between 600 and 1500 and an accurate
          // 1 between 800 and 1200; a 0 lies between 1600 and 3000 and an accurate 0 between 1800
          // and 2400; values above 3600 pass isYCJg. Values from 1500 to 1600 match neither class
          // and count as unknown.
          int gate1 = this.gate / 2;
          return jg> (gate1 * 0.8) && jg < (gate1 * 1.2);
      }
      private boolean isBit1(int jg)
      {
          int gate1 = this.gate / 2;
          return jg> (gate1 * 0.6) && jg < (gate1 * 1.5);
      }
      private boolean isAccurateBit0(int jg)
      {
          return jg> (this.gate * 0.9) && jg < (this.gate * 1.2);
      }
      private boolean isBit0(int jg)
      {
          return jg> (gate * 0.8) && jg < (gate * 1.5);
      }
      private boolean isYCJg(int jg)
      {
          return jg > (gate * 1.8 );
      }

      // 每个bit的采样点数,按bit0长度的取整误差修正
      private int getBitSampleCnt()
      {
          // The ratio of the exact to the integer-divided DevSendBit0Cnt*640/441 corrects for
          // truncation: for 20 it is 29.02/29, giving (int)(100*1.0007) = 100.
          float rt =( fskPara.DevSendBit0Cnt*640.0f/441)/(fskPara.DevSendBit0Cnt*640/441);
          return (int)(fskPara.DevSendBit0Cnt*5.0f*rt);
      }

      public boolean decoder()
      {
          int b0cnt = 0;
          int b1cnt = 0;
          int ukcnt = 0;
          // Scaled by 100 to match the units of JG; the tie rule below likewise treats a 0-sized
          // value near DevSendBit0Cnt*100 as exact.
          int BITSAMPLECNT = this.getBitSampleCnt() * 100;
          int sumjg = 0;
          int firstBit0JG = 0;
          int firstBit1JG = 0;
          int contbit1cnt = 0;
          int contbit0cnt = 0;
          int state = 0;
          boolean startJudgeBit = false;
          boolean adjustStrartPos = false;

          // Resets the frame and sets parseFlag to GOING, which the loop below relies on to keep
          // scanning.
          fdata.init();

          boolean result = false;
  
          // Values are compared with neighbours on both sides, so the scan runs from 1 to jgcnt-2;
          // i advances one place per step except where a bit boundary is shifted.
          for ( i = 1; i < (jgcnt - 1); )
          {
              switch (state)
              {
                  case 0: // 开始同步
                      // Two sync patterns exist. A 1-sized value followed by a 0-sized one leads
                      // to counting five 0-sized values in state 10. A value passing isYCJg
                      // followed by a 0-sized one leads to counting ten 1-sized values in state 5.
                      if (this.isBit0(JG[i]) && this.isBit1(JG[i - 1])) //	1  0 
                      {
                          state = 10;
                          contbit0cnt = 1;
                      }
                      else if (this.isYCJg(JG[i - 1]) && this.isBit0(JG[i]))   //  [ 0
                      {
                          state = 5;
                          
                          contbit1cnt = 0;
                      }
                      i++;
                      break;
                  case 5:// 检索连续1
                      if (this.isBit1(JG[i]))
                          contbit1cnt++;
                      else
                          contbit1cnt = 0;
                      // Ten 1-sized values in a row, with any other value resetting the count,
                      // enter data mode with START_FROM_LEN, so f2fData skips no bits.
                      if (contbit1cnt == 10)
                      {
                          state = 20;
                          startPos = START_FROM_LEN;
                      }
                      i++;
                      break;
                  case 10: // 同步字节 	//连续5个0 
                      if (this.isBit0(JG[i]))
                          contbit0cnt++;
                      else
                      {
                          // A value that is not 0-sized sends the search back to state 0 from the
                          // next value.
                          state = 0;
                          contbit0cnt = 0;
                      }
                      if (contbit0cnt == 5)
                      {
                          // This sync makes f2fData drop its first eight bits.
                          startPos = START_FROM_0X80;
                          state = 20;
                      }
                      i++;
                      break;
                  case 20://有效数据
                      fdata.startFrom = startPos;

                      adjustStrartPos = false;
                      startJudgeBit = false;
                      if (debug)
                      {
                          System.out.println( "     " + JG[i]+":" + JGRPos[i]);
                      }
                      if (debug && JGRPos[i] == 110258)
                      {
                          System.out.println("stop");
                      }

                      // 1-sized is tested first, and the latest value of each kind is kept for the
                      // tie rule below.
                      if (this.isBit1(JG[i]))
                      {
                          b1cnt++;
                          firstBit1JG = JG[i];
                      }
                      else if (this.isBit0(JG[i]))
                      {
                          b0cnt++;
                          firstBit0JG = JG[i];
                      }
                      else
                      {
                          ukcnt++;
                      }
                      sumjg += JG[i];
                      // A clean run of five 0s or ten 1s emits a bit at once. Otherwise a bit is
                      // judged once the running sum comes within 100 of BITSAMPLECNT or passes it
                      // by more than 100.
                      if (b0cnt == 5 && b1cnt == 0)//全0
                      {
                          fdata.addbit(0);
                          b0cnt = 0;
                          b1cnt = 0;
                          ukcnt = 0;
                          sumjg = 0;
                      }
                      else if (b0cnt == 0 && b1cnt == 10)//全1
                      {
                          fdata.addbit(1);
                          b0cnt = 0;
                          b1cnt = 0;
                          ukcnt = 0;
                          sumjg = 0;
                      }
                      else if (Math.abs(sumjg - BITSAMPLECNT) < 100)
                      {
                          startJudgeBit = true;
                      }
                      else
                      {
                          if ((sumjg - 100) > BITSAMPLECNT)
                          {
                              startJudgeBit = true;
                          }
                      }

                      if (startJudgeBit)//判断bit
                      {
                          // When unknown values are present, the majority decides. On a tie, each
                          // latest value is divided by its expected size and the result nearer 100
                          // wins: with DevSendBit0Cnt 20, a 0-sized 2100 gives 105 and a 1-sized
                          // 900 gives 90, so 0 is emitted.
                          if (ukcnt > 0) // 有奇异位
                          {
                              if (b0cnt > b1cnt)
                              {
                                  this.fdata.addbit(0);
                              }
                              else if (b0cnt == b1cnt)
                              {
                                  int fa1 = Math.abs(100 - firstBit0JG / fskPara.DevSendBit0Cnt);
                                  int fa2 = Math.abs(100 - firstBit1JG / (fskPara.DevSendBit0Cnt / 2));
                                  if (fa1 < fa2)
                                  {
                                      this.fdata.addbit(0);
                                  }
                                  else
                                  {
                                      this.fdata.addbit(1);
                                  }
                              }
                              else
                              {
                                  this.fdata.addbit(1);
                              }
                          }
                          else if (b1cnt > b0cnt)
                          {
                              this.fdata.addbit(1);
                              // 判断下一个起始位 上一个0是否减了
                              while (isBit0(JG[i]))
                              {
                                  i--;
                                  adjustStrartPos = true;
                              }
                              if (adjustStrartPos)
                              {
                                  i++;
                                  System.out.println( "    下一个bit起点调整为 " + JG[i] + ":" + JGRPos[i]);
                              }
                              else
                              {
                                  // 判断前面的0 是否丢失
                                  int kstart = i - b0cnt - b1cnt + 1;
                                  int kend = kstart + b0cnt;
                                  int headbit0cnt = 0;
                                  int k;
                                  for (k = kstart; k > 0 && k < kend; k++) // Kstart向前检查上一个Bit最前面bit
                                  {
                                      if (isBit0(JG[k]))
                                      {
                                          System.out.println( "-->" + JG[k] + ":" + JGRPos[k]);
                                          headbit0cnt++;
                                      }
                                      else
                                          break;
                                  }
                                  if (headbit0cnt > 0)
                                  {
                                      // 判断后面的第1个   首先是找到10个1的最后一个的下一个
                                      kstart = i + 1;
                                      kend = kstart + (10 - b1cnt) + 1;
                                      for (k = kstart; k < kend; k++)
                                      {
                                          System.out.println("==" + JG[k] + ":" + JGRPos[k]);
                                          if (isAccurateBit1(JG[k]))
                                          {
                                              adjustStrartPos = true;
                                              i++;
                                          }
                                      }
                                      if (adjustStrartPos)
                                      {
                                          System.out.println( "    下一个bit起点调整为 " + JG[i] + ":" + JGRPos[i]);
                                      }
                                  }
                              }
                          }
                          else if (b1cnt < b0cnt)
                          {
                              this.fdata.addbit(0);
                              // 判断下一个起始位 上一个1是否加了
                              while (this.isAccurateBit1(JG[i]))
                              {
                                  i--;
                                  adjustStrartPos = true;
                              }
                              if (adjustStrartPos)
                              {
                                  i++;
                                  if (debug)
                                  {
                                      System.out.println( "    下一个bit起点调整为 " + JG[i] + ":" + JGRPos[i]);
                                  }
                              }
                              else
                              {
                                  // If the sum overshoots by more than 350, i is held so the
                                  // current value is read again as the start of the next bit.
                                  if ((sumjg - 350) > BITSAMPLECNT)
                                  {
                                      if (debug)
                                      {
                                          System.out.println( "    下一个bit起点调整为 " + JG[i] + ":" + JGRPos[i]);
                                      }
                                      adjustStrartPos = true;
                                  }
                                  else
                                  {
                                      // 判断前面的1 是否丢失
                                      int kstart = i - b0cnt - b1cnt + 1;
                                      int kend = kstart + b0cnt;
                                      int headbit1cnt = 0;
                                      int k;
                                      for (k = kstart; k > 0 && k < kend; k++) // Kstart向前检查上一个Bit最前面bit
                                      {
                                          if (this.isAccurateBit1(JG[k]))
                                          {
                                              System.out.println( "-->" + JG[k] + ":" + JGRPos[k]);
                                              headbit1cnt++;
                                          }
                                          else
                                              break;
                                      }
                                      if (headbit1cnt > 0)
                                      {
                                          //判断后面的第1个   前提是这个bit是由5个0组成
                                          kstart = i + 1;
                                          kend = kstart + (5 - b0cnt);
                                          for (k = kstart; k < kend; k++)
                                          {
                                              System.out.println( "==" + JG[k] + ":" + JGRPos[k]);
                                              if (isAccurateBit0(JG[k]))
                                              {
                                                  adjustStrartPos = true;
                                                  i++;
                                              }
                                          }
                                          if (adjustStrartPos)
                                          {
                                              System.out.println( "    下一个bit起点调整为 " + JG[i] + ":" + JGRPos[i]);
                                          }
                                      }
                                  }
                              }
                          }
                          else // 都有可能是0，先当做0试试
                          {
                              if (debug)
                              {
                                  System.out.println( " 猜测bit为0");
                              }
                              this.fdata.addbit(0);
                          }
                          b0cnt = 0;
                          b1cnt = 0;
                          // With unknowns, only one bit span is removed from the sum and the
                          // remainder carries into the next bit: a sum of 10400 with BITSAMPLECNT
                          // 10000 leaves 400.
                          if (ukcnt > 0)
                              sumjg = sumjg - BITSAMPLECNT;//避免丢在上一个Bitjieg,定义上一个Bit与本Bit的分界
                          else
                              sumjg = 0;
                          ukcnt =0;
                      }
                      if (!adjustStrartPos)
                      {
                          i++;//不是比特边界,相加就行
                      }
                      break;
              }
              // States 0, 5 and 10 leave parseFlag at GOING, so only data bits can end the scan;
              // running out of values returns false.
              if (f2fData.parseFlag == f2fData.PARSE_GOING)
                  continue;
              if (f2fData.parseFlag == f2fData.PARSE_OK)
              {
                  result = true;
              }
              else
              {
                  result = false;
              }
              return result;
          }
          result = false;
          return result;
      }

    /**
     * Clears the buffer count but keeps the gate and the start mode.
     */
    public void init() {
      jgcnt = 0;
	  }

}
