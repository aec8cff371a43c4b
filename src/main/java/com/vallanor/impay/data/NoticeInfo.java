/*
 * A Serializable, mutable notice: string code, title, content and release time, plus an int tag.
 * tag is a primitive, so an unset tag reads 0 rather than null. The release time is kept as plain
 * text and is not parsed here.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 公告或用户说明的一条：编号、标题、内容、发布时间和标记
 */
public class NoticeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String title;
	private String content;
	private String releaseTime;
	private int tag;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
