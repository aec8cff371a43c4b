/*
 * Two-phase contract: prepareControl checks the incoming data, then startControl launches the
 * target screen.
 */
package com.vallanor.impay.scheme.controller;

public interface SchemeController {
	public void prepareControl();
	public void startControl();
}
