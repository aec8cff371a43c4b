/*
 * Read-card modes; only magnetic-stripe reading is listed.
 */
package com.torsarel.mpos.model;

/**
 * 读卡方式
 */
public enum ReadCardModel {
	MAGNETIC_CARD
}
