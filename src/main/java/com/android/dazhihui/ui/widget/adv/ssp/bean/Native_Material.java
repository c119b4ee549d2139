/*
 * Holds one native ad's material as the SSP delivers it: display text and image URLs, the click
 * target, lists of tracking URLs fired at impression, click, download start and end, and install
 * start and end, plus the APK details for download ads. Gson fills it from JSON, and SSPManager
 * persists it the same way. It is Parcelable, so writeToParcel and the Parcel constructor must
 * list fields in exactly the same order, because Parcel reads are positional.
 */
package com.android.dazhihui.ui.widget.adv.ssp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 对接原生广告物料
 *
 */
public class Native_Material implements Parcelable {
	/**
	 * interaction_type values. SSPManager.onAdClick opens click_url for SURFING and starts the APK
	 * download flow for DOWNLOAD; other values are not acted on.
	 */
	public static final int INTERACTION_TYPE_NO_INTERACT = 1;// 不可交互型
	public static final int INTERACTION_TYPE_SURFING = 2;// 可交互型-冲浪
	public static final int INTERACTION_TYPE_DOWNLOAD = 3;// 可交互型-APK下载
	/**
	 * These are material_type codes. SSPManager builds adverts only from Ads whose own
	 * material_type is 2, the image-text code.
	 */
	public static final int MATERIAL_TYPE_IMAGE = 1;// 图片型
	public static final int MATERIAL_TYPE_IMAGE_TEXT = 2;// 图文型
	public static final int MATERIAL_TYPE_TEXT = 3;// 文本型

	public String id;// 物料ID
	// 1：无交互型；2：可交互型-冲浪（外链型）;3：可交互型-APK下载
	public int interaction_type;
	// （material_type） 1：图片型；2：图文型；3：文本型
	public int material_type;
	public String adlogo;// 广告logo简介
	public String title;// 广告标题
	public String description;// 广告描述
	public String image_url;// 大图URL地址
	public Size image_size;
	public String logo_url;// 小图URL地址
	public Size logo_size;
	public String click_url;// 点击跳转URL
	/**
	 * Each monitor list is fired as event requests by SSPManager.sendMonitorUrls, and a null or
	 * empty list sends nothing.
	 */
	public List<String> impression_monitor_url;// 广告曝光URL数组
	public List<String> click_monitor_url;// 广告点击URL数组
	public List<String> dstart_monitor_url;// 开始下载URL数组
	public List<String> dend_monitor_url;// 下载完成URL数组
	public List<String> istart_monitor_url;// 开始安装URL数组
	public List<String> iend_monitor_url;// 安装完成URL数组
	public String app_name;// 应用名称
	/**
	 * SSPManager.AppInstallReceiver matches this case-insensitively against the installed package
	 * name to report install completion.
	 */
	public String app_pkg;// 应用包名
	public String app_size;// 应用大小;
	/**
	 * SSPManager fills this at click time, either copied from click_url or fetched from the
	 * server. getAppName also uses it as the key to find the running download's app name.
	 */
	public String download_dest_url;// apk下载地址

	@Override
	public String toString() {
		return "Native_Material{" + "id='" + id + '\''
				+ ", interaction_type=" + interaction_type
				+ ", material_type=" + material_type + ", adlogo='" + adlogo
				+ '\'' + ", title='" + title + '\'' + ", description='"
				+ description + '\'' + ", image_url='" + image_url + '\''
				+ ", image_size=" + image_size + ", logo_url='" + logo_url
				+ '\'' + ", logo_size=" + logo_size + ", click_url='"
				+ click_url + '\'' + ", impression_monitor_url="
				+ impression_monitor_url + ", click_monitor_url="
				+ click_monitor_url + ", dstart_monitor_url="
				+ dstart_monitor_url + ", dend_monitor_url="
				+ dend_monitor_url + ", istart_monitor_url="
				+ istart_monitor_url + ", iend_monitor_url="
				+ iend_monitor_url + ", app_name='" + app_name + '\''
				+ ", app_pkg='" + app_pkg + '\'' + ", app_size='" + app_size
				+ '\'' + ", download_dest_url='" + download_dest_url + '\''
				+ '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the wire format, so any added field must be written and read at the
		// same position in both methods.
		dest.writeString(this.id);
		dest.writeInt(this.interaction_type);
		dest.writeInt(this.material_type);
		dest.writeString(this.adlogo);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.image_url);
		dest.writeString(this.logo_url);
		dest.writeString(this.click_url);
		// writeStringList writes a null list as a marker that createStringArrayList turns back
		// into null, so null and empty lists stay distinct.
		dest.writeStringList(this.impression_monitor_url);
		dest.writeStringList(this.click_monitor_url);
		dest.writeStringList(this.dstart_monitor_url);
		dest.writeStringList(this.dend_monitor_url);
		dest.writeStringList(this.istart_monitor_url);
		dest.writeStringList(this.iend_monitor_url);
		dest.writeString(this.app_name);
		dest.writeString(this.app_pkg);
		dest.writeString(this.app_size);
		dest.writeString(this.download_dest_url);
	}

	public Native_Material() {
	}

	protected Native_Material(Parcel in) {
		this.id = in.readString();
		this.interaction_type = in.readInt();
		this.material_type = in.readInt();
		this.adlogo = in.readString();
		this.title = in.readString();
		this.description = in.readString();
		this.image_url = in.readString();
		this.logo_url = in.readString();
		this.click_url = in.readString();
		// These reads must mirror writeToParcel exactly; the lists come back as ArrayList
		// instances.
		this.impression_monitor_url = in.createStringArrayList();
		this.click_monitor_url = in.createStringArrayList();
		this.dstart_monitor_url = in.createStringArrayList();
		this.dend_monitor_url = in.createStringArrayList();
		this.istart_monitor_url = in.createStringArrayList();
		this.iend_monitor_url = in.createStringArrayList();
		this.app_name = in.readString();
		this.app_pkg = in.readString();
		this.app_size = in.readString();
		this.download_dest_url = in.readString();
	}

	/**
	 * Parcelable requires this; the platform uses it to rebuild instances and typed arrays from a
	 * Parcel.
	 */
	public static final Creator<Native_Material> CREATOR = new Creator<Native_Material>() {
		@Override
		public Native_Material createFromParcel(Parcel source) {
			return new Native_Material(source);
		}

		@Override
		public Native_Material[] newArray(int size) {
			return new Native_Material[size];
		}
	};
}
