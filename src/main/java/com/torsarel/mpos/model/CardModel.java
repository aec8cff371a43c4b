package com.torsarel.mpos.model;

/**
 * 刷卡所得的卡片数据
 */
public class CardModel {
}
