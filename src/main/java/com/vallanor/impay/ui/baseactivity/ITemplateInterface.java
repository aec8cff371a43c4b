/*
 * Contract for the base activity: a create step and two toast variants.
 */
package com.vallanor.impay.ui.baseactivity;

import android.os.Bundle;

public interface ITemplateInterface {
	
	void create(Bundle savedInstanceState);

	void toast(String message,boolean finish,int grivity);

	void toast(String message,boolean finish);
}
