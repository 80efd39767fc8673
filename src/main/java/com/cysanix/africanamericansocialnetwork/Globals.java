package com.cysanix.africanamericansocialnetwork;

/**
 * Settings shared by the whole app: where the backend is, the preferences file, and the ad and
 * service codes. The backend hosts are named in stubs/hosts.
 */
public class Globals {

	// The backend's cfc/ folder: mobile.cfc, android.cfc and the *.cfm posts live there.
	public static String webservice_url = "https://www.appserver.example/cfc/";
	public static String webservice_url_ipwet = "https://www.appservice.example/cfc/";

	public static String logindatafile = "mySharedLoginDataFile";

	public static String AdmobBanner_Code = "ca-app-pub-0000000000000000/0000000000";
	public static String AdmobBannerInterstitial_Code = "ca-app-pub-0000000000000000/0000000001";
	public static String AdmobBannerInterstitial_Code_Video_Only = "ca-app-pub-0000000000000000/0000000002";
	public static boolean AdmobBannerTestMode = true;

	public static String MMBannerInterstitial_Code = "000000";
	public static String MMBannerRectangle_Code = "000001";

	public static String current_network = "CysaNix";
	public static String current_os = "Android";

	public static String GCM_SenderID = "000000000000";
	public static String youtube_key = "";

	public Globals() {
	}
}
