/*
 * Holds app-wide service keys, external storage paths and fixed option lists used to fill pickers.
 * Each list getter builds a new ArrayList on every call, so a caller may change its copy without
 * affecting others. A list's positions are the indices callers use, as getEdution does with the
 * education list.
 */
package main.kuaipipi.util;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class KuaipipiConstants {
	public static final String amap_key = "YOUR_AMAP_KEY";
	public static final String jpush_doctor_appkey = "YOUR_JPUSH_DOCTOR_APPKEY";
	public static final String jpush_patient_appkey = "YOUR_JPUSH_PATIENT_APPKEY";
	public static final String WEIXIN_APP_ID = "";
	public static final String XINGE_ACCESS_ID_STRING = "YOUR_XINGE_ACCESS_ID";
	public static final String XINGE_ACCESS_KEY_STRING = "YOUR_XINGE_ACCESS_KEY";

	/**
	 * Read once when the class loads, so later storage changes do not alter the paths below.
	 */
	private static final String STORAGEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static final String DIRECTORY = STORAGEPATH + "/facetalk";
	/**
	 * Ends with "/" so a file name can be appended directly, as the camera-result code does.
	 */
	public static final String imageDir = DIRECTORY + "/images/";
	public static final String voiceDir = DIRECTORY + "/voices/";
	

	/**
	 * 获取学历
	 * @param index
	 * @return
	 */
	public static String getEdution(int index){
		// Builds a fresh list on each call; index must be between 0 and 5, e.g. 4 gives "大学本科",
		// and any other value throws IndexOutOfBoundsException.
		return KuaipipiConstants.getEducationList().get(index) ;
	}
	
	public static List<String> getNationList() {
		List<String> nationList = new ArrayList<String>();
		nationList.add("汉族");
		nationList.add("苗族");
		nationList.add("侗族");

		return nationList;
	}

	public static List<String> getPoliticalList() {
		List<String> politicalList = new ArrayList<String>();
		politicalList.add("无党派");
		politicalList.add("团员");
		politicalList.add("党员");
		return politicalList;
	}

	/**
	 * Entries run from lowest to highest level, so a larger index means a higher education level.
	 */
	public static List<String> getEducationList() {
		List<String> educationList = new ArrayList<String>();
		
		educationList.add("无学历");
		educationList.add("小学及初中");
		educationList.add("高中及中专");
		educationList.add("专科及同等学历");
		educationList.add("大学本科");
		educationList.add("硕士研究生及以上");

		return educationList;
	}

	public static List<String> getWishList() {
		List<String> wishList = new ArrayList<String>();
		wishList.add("洗衣");
		wishList.add("做饭");
		wishList.add("打扫");
		wishList.add("陪同外出");
		wishList.add("唠嗑");
		wishList.add("通讯工具使用");
		wishList.add("拍照");
		wishList.add("养生");
		wishList.add("纠纷调解");
		wishList.add("其他");

		return wishList;
	}


	public static List<String> getFrequentList(){
		List<String> frequentList = new ArrayList<String>();
		frequentList.add("多次/周");
		frequentList.add("一次/周");
		frequentList.add("一次/月");
		frequentList.add("我是新手");

		return frequentList;
	}

	/**
	 * Order matters to callers that pick an entry by position.
	 */
	public static List<String> getMapList(){
		List<String> mapList = new ArrayList<String>();
		mapList.add("高德地图");
		mapList.add("百度地图");
		mapList.add("腾讯地图");

		return mapList;
	}

	/**
	 * 车型
	 * @return
	 */
	public static List<String> getWheelTypeList(){
		List<String> wheelTypeList = new ArrayList<String>();
		wheelTypeList.add("小车");
		wheelTypeList.add("SUV");
		wheelTypeList.add("七座商务车");
		wheelTypeList.add("面包车");

		return wheelTypeList;
	}

	/**
	 * 服务类型
	 * @return
	 */
	public static List<String> getServiceTypeList(){
		List<String> serviceTypeList = new ArrayList<String>();
		serviceTypeList.add("爱心专车");
		serviceTypeList.add("救护车");

		return serviceTypeList;
	}

	/**
	 * 银行卡类型
	 * @return
	 */
	public static List<String> getBankCardTypeList(){
		List<String> bankCardTypeList = new ArrayList<String>();
		bankCardTypeList.add("储蓄卡");
		bankCardTypeList.add("信用卡");

		return bankCardTypeList;
	}

	/**
	 * The last entry is a catch-all for banks not listed above.
	 */
	public static List<String> getBankCardName(){
		List<String> banklist = new ArrayList<String>();
		banklist.add("工商银行");
		banklist.add("建设银行");
		banklist.add("中国银行");
		banklist.add("农业银行");
		banklist.add("广发银行");
		banklist.add("广州银行");
		banklist.add("浦发银行");
		banklist.add("招商银行");
		banklist.add("兴业银行");
		banklist.add("光大银行");
		banklist.add("其他银行");
		return banklist;
	}



}
