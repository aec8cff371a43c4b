/*
 * Maps a request method name to a code that says which checks apply. Public browse and booking
 * queries give 0003, and basic account and info calls give 0000. Three named methods get their own
 * codes, and any other name gives -1.
 */
package com.vallanor.impay.volleynetwork;

public class TokenApprove {
	
	/**
	 * 获取方法名称，判断是所有都验证还是只验证token
	 */
	public static String getCheckForToken(String method){
		return checkForToken(method);
	}



	/**
	 * The checks are case-sensitive: "ClientUpdate2" falls into the second group, while
	 * "clientUpdate" gets 0006. A null name matches none of the lists and returns -1.
	 */
	private static String checkForToken(String method) {
		String suceMethod=null;

		if (!"MallqueryProductByType".equals(method)&&  //查询分类
				!"MallqueryProductByBarCode".equals(method)&& //商品条形码查询
				!"MallqueryProductBySmallType".equals(method)&&//查询商品
				!"MallselectProduct".equals(method)&& //商品详情查询
				!"MallproductTransExpenses".equals(method)&& //查询交易费用
				!"MalljfpaySubmitPayInfo".equals(method)&& //提交商品
				!"GolfqueryCityByType".equals(method)&& //查询城市
				!"GolfqueryAreaByCityType".equals(method)&& //查询区域
				!"GolfqueryAllByCityTypeArea".equals(method)&&//查询酒店
				!"GolfqueryById".equals(method)&&//酒店详情
				!"GolfjfpayReservation".equals(method)&&//酒店提交
				!"RentqueryCarCity".equals(method)&& //查询城市
				!"RentgetDistanceByHours".equals(method)&&//代驾里程和费用查询
				!"RentgetCarInfo".equals(method)&&//查询车的基础信息
				!"RentjfpayCarReservation".equals(method)&&//提交订单接口
				!"TourqueryHighByType".equals(method)&&//查询城市
				!"MallgetExchangeRate".equals(method)   //汇率查询
				){
			if (!"GetUserInstruction".equals(method)&&//查看用户操作说明
				!"GetPublicNotice".equals(method)&&//获取公告信息
				!"GetBankHeadQuarter".equals(method)&&//获取银行总部
				!"GetBankBranch".equals(method)&&//获取银行分行
				!"ClientUpdate2".equals(method)&&	//版本控制
				!"UserLogin".equals(method)) {//用户登录
				// Example: "UserRegister" is in neither list and is not GetMobileMac, so it
				// returns 0001.
				if ("GetMobileMac".equals(method)) { //校验请求
					suceMethod = "0002";
				}else if("UserRegister".equals(method)){
					suceMethod = "0001";
				}else if("clientUpdate".equals(method)){
					suceMethod = "0006";
				}else{
					suceMethod = "-1";
				}//只验证客户请求
			}else {
				suceMethod = "0000";
			}//全部验证
		}else {
			suceMethod = "0003";
		}//所有不验证
		return suceMethod;
	}
}
