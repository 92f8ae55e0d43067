/*
 * Builds each endpoint URL by appending a fixed path to a base URL; the fields stay null until
 * setBaseUrl has run.
 */
package com.hb.hce.net;

public class ApiUrls {

	/** Cloud Register **/
	public static String baseUrl;
	public static String cloudAccountRegisterUrl;
	public static String pushRegisterUrl;
	public static String tradeLogUrl;


	/** cancel account **/
	public static String cancelAccountUrl;
	
	
	/** app **/
	public static String appUrl;


	public static final void setBaseUrl(String url) {
		baseUrl = url;
		// No separator is inserted, so the base needs a trailing slash: base "h/" gives
		// "h/push/register".
		cloudAccountRegisterUrl = baseUrl + "cloudAccount/appRegister";
		pushRegisterUrl = baseUrl + "push/register";
		tradeLogUrl = baseUrl + "request_trade_log.jsp";


		cancelAccountUrl = baseUrl + "cloudAccount/cancelAccountFromApp";
	}
}
