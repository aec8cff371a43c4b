/*
 * Holds swiper settings as a list of entries, each a nested bean of several strings and a
 * Bluetooth flag, exposed only through getters and setters with no further logic.
 */
package com.vallanor.impay.data;

import java.util.List;

public class SwiperSettingsBean {

	/**
	 * Null until setSwipe_config is called; the getter returns the stored list itself, so changes
	 * made through it are seen by this bean.
	 */
	private List<SwipeConfigBean> swipe_config;

	public List<SwipeConfigBean> getSwipe_config() {
		return swipe_config;
	}

	public void setSwipe_config(List<SwipeConfigBean> swipe_config) {
		this.swipe_config = swipe_config;
	}

	/**
	 * Static, so entries can be created without an enclosing SwiperSettingsBean instance.
	 */
	public static class SwipeConfigBean {

		private String title_name;
		private String res_id;
		private String short_name;
		private String buletooth_begin_name;
		private String swipe_type;
		/**
		 * Defaults to false when it is never set.
		 */
		private boolean is_bluetooth_swiper;

		public String getTitle_name() {
			return title_name;
		}

		public void setTitle_name(String title_name) {
			this.title_name = title_name;
		}

		public String getRes_id() {
			return res_id;
		}

		public void setRes_id(String res_id) {
			this.res_id = res_id;
		}

		public String getShort_name() {
			return short_name;
		}

		public void setShort_name(String short_name) {
			this.short_name = short_name;
		}

		public String getBuletooth_begin_name() {
			return buletooth_begin_name;
		}

		public void setBuletooth_begin_name(String buletooth_begin_name) {
			this.buletooth_begin_name = buletooth_begin_name;
		}

		public String getSwipe_type() {
			return swipe_type;
		}

		public void setSwipe_type(String swipe_type) {
			this.swipe_type = swipe_type;
		}

		public boolean isIs_bluetooth_swiper() {
			return is_bluetooth_swiper;
		}

		public void setIs_bluetooth_swiper(boolean is_bluetooth_swiper) {
			this.is_bluetooth_swiper = is_bluetooth_swiper;
		}

	}
}
