/*
 * Three transaction kinds, in the ordinal order NONE, QUERY, TRADE.
 */
package com.zaldalia.p27.lib.jifu;

/**
 * 交易类型：未设置、查询余额、消费
 */
public enum CTransType {
	NONE, QUERY, TRADE
}
