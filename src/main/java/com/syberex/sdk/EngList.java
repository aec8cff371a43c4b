/*
 * Keeps the last 12 values in a ring buffer and reports an edge. add returns DATA_BEGIN when the
 * two newest values exceed 189000 (63*3000) while the values 10 and 11 steps back are below it. It
 * returns DATA_END for the reverse and DATA_NONE otherwise.
 */
package com.syberex.sdk;

public class EngList {
public EngList(){
	engs = new int[MAX_ENG_CNT];
	curPos = 0;
}

private static int ENG_GROPU_CNT = 63;
final public static int DATA_NONE = 0;
final public static int DATA_BEGIN = 1;
final public static int DATA_END = 2;
final private static int DATA_ENG_SUM = ENG_GROPU_CNT*3000;

final private int MAX_ENG_CNT = 12;
private int []engs=new int[MAX_ENG_CNT];
private int curPos = 0;

public int add(int eng){
   engs[curPos++ % MAX_ENG_CNT] = eng; 	
   if (curPos>=MAX_ENG_CNT)curPos=0;
   
   if (get(1) > DATA_ENG_SUM && get(2) > DATA_ENG_SUM && 
	       get(MAX_ENG_CNT-1) < DATA_ENG_SUM && get(MAX_ENG_CNT-2) < DATA_ENG_SUM){
       return DATA_BEGIN;
   }else
   if (get(1) < DATA_ENG_SUM && get(2) < DATA_ENG_SUM && 
	       get(MAX_ENG_CNT-1) > DATA_ENG_SUM && get(MAX_ENG_CNT-2) > DATA_ENG_SUM){
      return DATA_END; 
   }
   return DATA_NONE;
}

private int get(int i){
	// curPos already points past the newest entry, so get(1) is the newest value. Adding
	// MAX_ENG_CNT keeps the index non-negative before the modulo.
	int ind = (curPos-i+MAX_ENG_CNT)%MAX_ENG_CNT;
	return engs[ind];
}


}
