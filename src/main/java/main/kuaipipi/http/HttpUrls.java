/*
 * Builds the request URL for each server call as a plain string and does no network work itself.
 * Nearly every method appends an 'm=<module>&a=<action>' pair, plus any query values, to
 * base_url(). base_url() reads the account id and token from KuaipipiSetting on every call, so a
 * URL built after login carries the new credentials. Callers hand the finished URL to a Task;
 * nothing here checks that a user is signed in.
 */
package main.kuaipipi.http;

import main.kuaipipi.util.KuaipipiSetting;

public class HttpUrls
{
	/**
	 * Holds only the base prefix, with no account id filled in; base_url() writes out its own copy
	 * of this prefix rather than reading this constant.
	 */
	public static final String base_urls = "http://api.example/api?platform=1&account_id=";		// 线上地址
	
	/**
	 * Static final, so the token is read once, when this class is initialized; later token changes
	 * do not show up here, unlike base_url().
	 */
	public static final String base_url_no_user_id =				// 未登录
			"http://guest.example/api?platform=1&token=" + KuaipipiSetting.getInstance().getToken() + "&";

	
	public static String base_url()
	{
		// The trailing '&' lets callers append the next pair directly; for account 5 and token T,
		// getSignin() yields '...account_id=5&token=T&m=member&a=signin'.
		return "http://api.example/api?platform=1&account_id=" + KuaipipiSetting.getInstance().getAccountId() + "&token=" + KuaipipiSetting.getInstance().getToken() + "&";
	}
	
	/*********************************************************************
	 * 
	 *                          新api
	 * 
	 ********************************************************************/
	public static String base_file_url()
	{
		return "http://sinacloud.net/kuaipipi/doc/";
	}

	/**
	 * Joins the file base from base_file_url(), which already ends in '/', with a key returned by
	 * an upload; no separator is added.
	 */
	public static String getSaeFile(String key)
	{
		return base_file_url() + key;
	}
	
	public static String getSignin()							// 登录
	{
		return base_url() + "m=member&a=signin";
	}

	public static String getSignup()							// 注册
	{
		return base_url() + "m=member&a=signup";
	}
	
	public static String registerDevice()						// 提交jpush设备id
	{
		return base_url() + "m=member&a=registerdevice";
	}
	
	public static String postFile()								// 上传文件
	{
		return base_url() + "m=file&a=postfile";
	}
	
	public static String persistProblem()						// 提交问题
	{
		return base_url() + "m=chunyu&a=persistproblem&type=jg";
	}

	public static String getPhoneSignup()							//验证码注册
	{
		return base_url() + "m=doctor&a=phonesignup";
	}
	
	/**
	 * An empty type leaves out the type parameter entirely, and a null type throws from
	 * type.equals, so callers pass "" for the default. Values are concatenated without URL
	 * encoding, so an 11-digit mobile appears verbatim.
	 */
	public static String getSmsCode(String mobile,String type) {
		if ( type.equals("")) {
			return base_url() + "m=member&a=getsmscode&mobile="+mobile;
		}
		else {						
			return base_url() + "m=member&a=getsmscode&type="+type+"&mobile="+mobile;			
		}
	}

	/*********************************************************************
	 * 
	 *                          司机api
	 * 
	 ********************************************************************/

	public static String updateDriverInfo() 									// 更新司机信息
	{
		return base_url() + "m=wheel&a=updatedriverinfo";
	}
	
	public static String checkVertifyStatus() 									// 查询验证状态
	{
		return base_url() + "m=wheel&a=getvertifystatus";
	}

	
	/**
	 * Both ints are written in decimal as given and no range is checked here; the meaning of the
	 * type and service_type values is not fixed in this class.
	 */
	public static String getTransportList(int type,int servicetype) 			// 获取邀请或找货列表
	{
		return base_url() + "m=wheel&a=gettransportlist&type="+type+"&service_type="+servicetype;
	}

	public static String getTransportDetail(String id) 							// 获取运输详情
	{
		return base_url() + "m=wheel&a=gettransportdetail&id="+id;
	}
	
	public static String acceptTransport()										// 接受运单
	{
		return base_url() + "m=wheel&a=grabtransport";
	}
	
	public static String startTransport()										// 出发
	{
		return base_url() + "m=wheel&a=starttransport";
	}
	
	public static String endTransport()											// 结束运输
	{
		return base_url() + "m=wheel&a=endtransport";
	}
	
	public static String hasTransportRunning()									// 是否正在运单中
	{
		return base_url() + "m=wheel&a=hastransportrunning";
	}
	
	/**
	 * Builds the same URL as addBankCard(), so the two are interchangeable.
	 */
	public static String connectBankCard()										// 绑定银行卡
	{
		return base_url() + "m=wallet&a=connectbankcard";
	}
	
	/**
	 * Wallet info and withdraw go through the wheel module, while card binding and card listing
	 * use the wallet module.
	 */
	public static String getWalletInfo()										// 获取钱包信息
	{
		return base_url() + "m=wheel&a=getwalletinfo";
	}
	
	public static String withdraw()												// 提现
	{
		return base_url() + "m=wheel&a=withdraw";
	}
	
	/**
	 * page is sent unchecked; nothing here fixes whether paging starts at 0 or 1.
	 */
	public static String getTransportHistoryList(int type,int page)				// 获取已完成的运输列表
	{
		return base_url() + "m=wheel&a=gettransporthistorylist&type="+type+"&page="+page;
	}
	
	public static String getTransportFinishDetail(String transport_id)			// 获取已完成的订单
	{
		return base_url() + "m=wheel&a=gettransportfinishdetail&transport_id="+transport_id;
	}

	public static String findpassword() 										// 找回密码
	{
		return base_url() + "m=member&a=findpassword";
	}

	public static String rate() 												// 评价
	{
		return base_url() + "m=wheel&a=rate";
	}
	
	public static String getMyBankCardList(String member_id) 					// 获取我的绑定银行卡列表
	{
		return base_url() + "m=wallet&a=getmybankcard&member_id="+member_id;
	}

	public static String addBankCard() 											// 绑定银行卡
	{
		return base_url() + "m=wallet&a=connectbankcard";
	}
	
	public static String updateMemberLocation() 								// 更新用户位置
	{
		return base_url() + "m=member&a=updatememberlocation";
	}
	
	public static String removeBankCard() 										// 解绑银行卡
	{
		return base_url() + "m=wallet&a=disconnectbankcard";
	}

	/*********************************************************************
	 * 
	 *                          接口
	 * 
	 ********************************************************************/
	
	
	public static String postGoods()											// 上传货源
	{
		return base_url() + "m=goods&a=postgoodsinfo";
	}
	
	public static String postDriverInfo()										// 上传司机资料
	{
		return base_url() + "m=member&a=postdriverinfo";
	}
	
	public static String postConsignorInfo()									// 上传货主资料
	{
		return base_url() + "m=member&a=postconsignorinfo";
	}

	public static String getGoodsList(int page) 								// 获取货源表 
	{
		return base_url() + "m=goods&a=getgoodslist&page="+page;
	}
	
	public static String getFavGoodsList(int page) 								// 获取收藏的货源
	{
		return base_url() + "m=goods&a=getfavgoodslist&page="+page;
	}

	public static String getGoodsDetail(String goods_id) 						// 获取货源详情
	{
		return base_url() + "m=goods&a=getgoodsdetail&goods_id=" + goods_id;
	}

	public static String getVehicleDetail(String vehicle_id) 					// 获取车辆详情
	{
		return base_url() + "m=vehicle&a=getvehicledetail&vehicle_id=" + vehicle_id;
	}

	public static String postVehicleInfo() 										// 提交车辆
	{
		return base_url() + "m=vehicle&a=postvehicle";
	}

	public static String getVehicleList(int page) 								// 车辆列表
	{
		return base_url() + "m=vehicle&a=getvehiclelist&page="+page;
	}
	
	public static String getFavVehicleList(int page) 							// 获取收藏的车辆
	{
		return base_url() + "m=vehicle&a=getfavvehiclelist&page="+page;
	}
	
	/**
	 * The argument is sent under the name driver_id, whatever the parameter is called;
	 * getConsignorInfo does the same with consignor_id.
	 */
	public static String getDriverInfo(String user_id) 							// 获取司机资料
	{
		return base_url() + "m=member&a=getdriverinfo&driver_id="+user_id;
	}

	public static String getConsignorInfo(String account_id) 					// 获取货主资料
	{
		return base_url() + "m=member&a=getconsignorinfo&consignor_id="+account_id;
	}
	
	public static String getMyInfo(int account_type) 							// 获取我的信息
	{
		return base_url() + "m=member&a=getmyinfo&account_type="+account_type;
	}

	public static String favGoods() 											// 收藏货源
	{
		return base_url() + "m=goods&a=favgoods";
	}
	
	public static String favVehicle() 											// 收藏车辆
	{
		return base_url() + "m=vehicle&a=favvehicle";
	}
	
	public static String postrealtimelocation() 								// 更新司机位置
	{
		return base_url() + "m=member&a=postrealtimelocation";
	}
	

}
