/*
 * Maps an action name to a new parser instance by comparing it with the action names SchemeConfig
 * holds for "page", "pay", "web" and "oauth".
 */
package com.vallanor.impay.scheme.parser;

import com.vallanor.impay.scheme.controller.SchemeConfig;

/**
 * 解析器工厂类
 *
 */
public class SchemeParserFactory {
	
	/**
	 * Creates the shared factory on the first call and returns the cached one after that.
	 */
	public static SchemeParserFactory getInstance(){
		SchemeParserFactory parserFactory;
		if(instance!=null){
			parserFactory = instance;
		}else{
			parserFactory = new SchemeParserFactory();
		}
		instance = parserFactory;
		return parserFactory;
	}
	
	private static SchemeParserFactory instance = null;
	
	/**
	 * 返回对应action的解析器
	 * @param action 解析器的名称
	 * @return
	 */
	public SchemeParamsParser getParser(String action) {
		sParser = null;// 没有解析器的action（withdeaw、tel）不沿用上一次的解析器
		// Any other action falls through to a null return, which the caller receives unchanged.
		if (action.equals(SchemeConfig.getInstance().getSchemeAction("page"))) {
			sParser = new SchemePageParamsParser(action);
		} else if (action.equals(SchemeConfig.getInstance().getSchemeAction("pay"))) {
			sParser = new SchemePayParamsParser(action);
		} else if (action.equals(SchemeConfig.getInstance().getSchemeAction("web"))) {
			sParser = new SchemeWebParamsParser(action);
		} else if (action.equals(SchemeConfig.getInstance().getSchemeAction("oauth"))) {
			sParser = new SchemeOauthParamsParser(action);
		} 
		return sParser;
	}	
	
	//解析器
	private SchemeParamsParser sParser = null;
}
