/*
 * Holds process-wide switches and constants as public static fields that other code reads
 * directly, with no methods and no need for an instance. Non-final fields can be reassigned while
 * the app runs, and every reader in the process then sees the new value. Final fields are
 * compile-time constants that the Java compiler copies into the classes using them. Besides the
 * feature flags, the class holds key names for stored session and PIN information, project name
 * strings and per-bank flags, of which only BANK_CHONGQ is true.
 */
package com.seltarix.icm.icmlib.utils;

/**
 * 特性配置文件
 *
 *
 */
public class Feature_MD {

	//控制ICM读证书数据时，是否返回原始数据或者是否带头尾BASE64
	public static boolean GET_CERT_WITH_BASE64_HEADER = false;

	//控制BTH_MPOSE跳转文件目录是否可用
	public static boolean BTH_MPOSE_AVAILABLE = false;
	//控制选择BTH_CONNECT_MODEL无线连线模式
	public static boolean BLUETOOTH_CONNECT_MODEL_NO_SSP=false;

	//设备和手机蓝牙连线模式配对配置是否为蓝牙核心协议2.0，为真时改功能无效
	public static final boolean BT_RELEASE_VER2=true;

	//无线传输是否进行压缩
	public static boolean BT_CODE_PAIR=false;

	/**
	 * Non-final and off by default, so multi-certificate behaviour appears only if some code sets
	 * it to true at run time.
	 */
	public static boolean MULTI_CERT_SUPPORT=false;
	//是否显示threadId选项
	public static boolean SERVERPLATFORM_IS_GEER = false;

	//是否需要按键确认
	public static boolean PRESS_KEY_CONFIRM = false;

	//是否将随机数显示成明文
	public static boolean DISPLAY_RANDOM_PLAIN_TEXT = false;

	//是否对prt文件进行签名
	public static boolean SIGNED_PROCESS_INITIAL_PIN_PASS = false;

	//是否对指定数据进行签名
	public static boolean SIGNED_PROCESS_VERIFYPIN_FIRST = false;

	//是否先对读证书命令生成签名
	public static boolean SIGNED_PROCESS_READ_CERT = false;

	//是否将签名的数据进行反转
	public static boolean SIGNDATA_REVERSE = false;

	//修改PIN码是否采用明文的形式
	public static boolean CHANGE_PIN_PLAIN_TEXT = false;
	//修改PIN码是否采用3DES_SHA1的形式
	public static boolean CHANGE_PIN_3DES_SHA1 = false;

	/**
	 * EAL3增强安全设计
	 * 各局点的特性区别配置
	 */
	//修改PIN码是否采用EAL3增强的形式
	public static boolean CHANGE_PIN_EAL3PLUS = false;

	//验证PIN码是否采用明文形式
	public static boolean VERIFY_PIN_PLAIN_TEXT = false;

	//验证PIN码是否采用3DES_SHA1的形式
	public static boolean VERIFY_PIN_3DES_SHA1 = false;


	//验证PIN码是否采用EAL3增强的形式
	public static boolean VERIFY_PIN_EAL3PLUS = false;

	//验证PIN码是否采用增强计算SESSIONKEY的形式
	public static boolean SESSION_KEY_BUILD_EAL3PLUS = false;

	//INIT_VERIFY_PIN命令是否使用8字节MAC计算
	public static boolean INIT_VERIFY_PIN_8_BYTES_MAC = false;


	/**
	 * Non-final and off by default, like the other PIN verification switches above it.
	 */
	public static boolean VERIFY_PIN_THIRD_KEY_WITHOUT_PIN = false;

	/**
	 * Non-final and off by default; the other BT_*_PARAM_DEFAULT switches further down follow the
	 * same pattern.
	 */
	public static boolean BT_THIRDKEY_CHIP_NXP_PARAM_DEFAULT = false;

	/**
	 * 秘钥获取APPLET-ID
	 */
	public static String BT_KEY_APPLET_AID = "";

	/**
	 * 卡片APPLET-ID
	 */
	public static String BT_CARD_APPLET_AID = "";

	/**
	 * 是否获取初始秘钥的权限
	 */
	public static boolean ADF1_SECRET_KEY_GET_INIT_AUTHORITY = true;

	/**
	 * ADF1明文APPLET中存储秘钥的主接口
	 */
	public static final String ADF1_MASTER_SECRET_KEY = "48BB93C41401EC187A2133D52F4EE147";

	/**
	 * 签名数据采用UTF8编码
	 */
	public static boolean SIGNCONTENT_ENCODE_FORMAT_UTF8 = false;


	/**
	 * 签名数据采用GBK编码
	 */
	public static boolean SIGNCONTENT_ENCODE_FORMAT_GBK = false;


	/**
	 * 签名SM3HASH算法签名
	 */
	public static boolean SIGNCONTENT_HASH_FORMAT_SM3 = false;

	/**
	 * SHA1HASH算法签名
	 */
	public static boolean SIGNCONTENT_HASH_FORMAT_SHA1 = false;


	/**
	 * SHA256HASH算法签名
	 */
	public static boolean SIGNCONTENT_HASH_FORMAT_SHA256 = false;

	/**
	 * 只有初始化PIN码时，才聚合生成session-key
	 */
	public static boolean SESSION_KEY_BUILD = false;

	/**
	 * 只针对升级软件，解决特殊场景下，验证PIN码成功，但是设备没有解析出来的问题
	 * 默认为FALSE
	 */
	public static boolean IS_SET_PAIR_PIN = false;

	//KvUtil存储用户session信息
	public static final String SESSIONKEY = "SessionKey";
	//DeviceID存储信息,当类型属于获取到的session时，则将时间成份带出
	public static final String SESSIONKEY_INFOS = "Sessionkey_Infos";



	//KvUtil存储用户PIN信息
	public static final String STRPIN = "StrPin";
	//DeviceID存储信息,当类型属于输入弹出密码时则不带出，当类型属于获取到的密码时，则将时间成份带出
	public static final String STRPIN_INFOS = "StrPin_Infos";

	/**
	 * The two byte selectors differ, 1 for admin and 0 for user. Neither is final, so a
	 * reassignment at run time changes the value every caller passes.
	 */
	public static byte VERIFY_PIN_ADMIN = 1;

	public static byte VERIFY_PIN_USER = 0;

	/**
	 * Sixteen-character string. It is final, so unlike most fields here it cannot be changed at
	 * run time.
	 */
	public static final String USERID_SM2 = "1234567812345678";


	/**
	 * Non-final and off by default, like BT_THIRDKEY_CHIP_NXP_PARAM_DEFAULT above.
	 */
	public static boolean BT_CHIP_NXP_PARAM_DEFAULT = false;

	/**
	 * Non-final and off by default; nothing in this class ties it to the chip parameter switches
	 * around it.
	 */
	public static boolean BT_CONNECTED_EXTERNAL_DISPLAY_INFO = false;

	//验证公钥失败时，显示上层判断用的一些信息
	public static boolean BT_CHIP_CC2640_PARAM_DEFAULT = false;


	/**
	 * Non-final and off by default, so iris-based PIN verification stays disabled unless code
	 * turns it on.
	 */
	public static boolean IRIS_PIN_VERIFY_SUPPORT = false;
	
	/**
	 * Non-final and off by default.
	 */
	public static boolean P7  = false;

	/**
	 * This switch and the next are independent non-final booleans. Both start off, so setting one
	 * does not clear the other.
	 */
	public static boolean BT_CHIP_LEYUAN_WRIST_PARAM_DEFAULT = false;
	public static boolean BT_CHIP_CC2640_PARAM_UNIPAY = false;


	/**
	 * PROJECT_SELTARIX, PROJECT_HRXJ and PROJECT_FJNX all hold "FUJIANRC", so comparing a project
	 * name by value cannot tell these three apart.
	 */
	public static String PROJECT_SELTARIX = "FUJIANRC";

	/**
	 * Project names are non-final strings, so any caller can repoint one. Names whose values
	 * differ from all the others can be told apart with equals.
	 */
	public static String PROJECT_CHONGQ = "CQRCB";

	public static String PROJECT_GZNS = "GZRCB";

	public static String PROJECT_HRXJ = "FUJIANRC";

	public static String PROJECT_GUIYANG = "GYCCB_BT";

	public static String PROJECT_SHANGHAI = "SHBANK";

	public static String PROJECT_ABC = "ABC_BT";

	public static String PROJECT_FJNX = "FUJIANRC";

	public static String PROJECT_GDNX = "GDRCC";

	public static String PROJECT_YNRCC = "YNRCC";

	public static String PROJECT_ZJNX = "ZJRCC";

	//////////////////////////////////////////////重要参数///////////////////////////////////////////////

	public static final boolean BANK_SELTARIX_CARDKEY = false;//自定义蓝牙播报头

	/**
	 * The BANK_ flags are final compile-time constants, unlike the PROJECT_ strings. Changing one
	 * means recompiling every class that uses it, and javac may drop code guarded by a false one.
	 */
	public static final boolean BANK_SELTARIX = false;//自定义蓝牙播报头

	/**
	 * This is the only BANK_ flag set to true, so code that branches on these flags follows this
	 * bank's path.
	 */
	public static final boolean BANK_CHONGQ = true;//自定义蓝牙播报头

	public static final boolean BANK_GZNS = false;//自定义蓝牙播报头

	public static final boolean BANK_MINSHENG_3 = false;//自定义蓝牙播报头

	public static final boolean BANK_MINSHENG3_CARDKEY = false;//自定义蓝牙播报头

	public static final boolean BANK_HRXJ = false;//自定义蓝牙播报头

	public static final boolean BANK_GUIYANG = false;//自定义蓝牙播报头

	public static final boolean BANK_SHANGHAI = false;//自定义蓝牙播报头

	public static final boolean BANK_ABC = false;//自定义蓝牙播报头

	public static final boolean BANK_FJNX = false;//自定义蓝牙播报头

	public static final boolean BANK_GDNX = false;//自定义蓝牙播报头

	public static final boolean BANK_YNRCC = false;//自定义蓝牙播报头

	public static final boolean BANK_ZJNX = false;//自定义蓝牙播报头

	/**
	 * Final and false like the other BANK_ flags, but it has no trailing comment.
	 */
	public static final boolean BANK_HB_WRIST_CARDKEY = false;
	
}
