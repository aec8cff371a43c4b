package com.vallanor.impay.data;

/**
 * 定位信息（交易签名与签购单页声明了它，尚未填写任何内容）
 */
public class LocationInfo {
}
