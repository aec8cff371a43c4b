/*
 * Declares one callback, onDuang, which receives a result as a String.
 */
package com.vallanor.impay.volleynetwork;

public interface IReqListener {
   
	public void onDuang(String resultData);
	
}
