/*
 * Common contract that each action-specific parser implements for the query part.
 */
package com.vallanor.impay.scheme.parser;

import com.vallanor.impay.scheme.data.SchemeBaseData;

/**
 * 参数解析器接口
 *
 */
public interface SchemeParamsParser {
	public SchemeBaseData paseParrams(String schemeData);//解析数据的接口
}
