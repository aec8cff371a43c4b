package com.zenrebex.anf01.lib.jifu;

/**
 * 交易类型
 */
public enum CTransType {
    NONE,   // 未设置
    TRADE,  // 消费
    QUERY   // 查询余额
}
