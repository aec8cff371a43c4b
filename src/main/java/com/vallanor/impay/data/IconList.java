/*
 * Describes one icon by name, target and path, plus two String switches that are exposed as
 * booleans.
 */
package com.vallanor.impay.data;

public class IconList {

	private String iconName;// 图标名称
	private String iconTarget;// 图标目标
	private String iconPath;// 图标路径
	private String isShow;//1：显示；0：不显示
	private String isNew;//1：新功能；0：不显示
	
	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getIconTarget() {
		return iconTarget;
	}

	public void setIconTarget(String iconTarget) {
		this.iconTarget = iconTarget;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
	
	/**
	 * True only when the stored value is exactly "1"; null, "0" or any other text, including " 1",
	 * all give false.
	 */
	public boolean isShow(){
		if("1".equals(isShow)){
			return true;
		}else{
			return false;
		}
	}
	
	public void setShow(String isShow){
		this.isShow=isShow;
	}
	
	public boolean isNew(){
		if("1".equals(isNew)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Takes the raw String, not a boolean; pass "1" to make isNew return true.
	 */
	public void setNew(String isNew){
		this.isNew=isNew;
	}

}
