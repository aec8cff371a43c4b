/*
 * Nested read-only holders: RespHeadEntity carries code and message (message has no getter),
 * RespBeanEntity carries a list of DataEntity, and each DataEntity carries one state string. Unset
 * levels are null, so each one is checked before going deeper.
 */
package com.vallanor.impay.data;

import java.util.List;

/**
 * 任我贷授信查询(rwd_queryCreditUser)的返回: respHead 的 code 为 "0000" 时 respBean.data 为授信记录, state "00" 表示可用.
 */
public class LicaiTitleBean {
	private RespHeadEntity respHead;
	private RespBeanEntity respBean;

	public RespHeadEntity getRespHead() {
		return respHead;
	}

	public RespBeanEntity getRespBean() {
		return respBean;
	}

	public static class RespHeadEntity {
		private String code;
		private String message;

		public String getCode() {
			return code;
		}
	}

	public static class RespBeanEntity {
		private List<DataEntity> data;

		public List<DataEntity> getData() {
			return data;
		}
	}

	public static class DataEntity {
		private String state;

		public String getState() {
			return state;
		}
	}
}
