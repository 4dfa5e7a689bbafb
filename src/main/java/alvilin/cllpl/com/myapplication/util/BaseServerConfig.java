/*
 * Holds the endpoint paths for the rider service, the response code strings that callers compare
 * against, and one mutable tab value. Every endpoint path is relative, with no host. CHECKPUSH,
 * RENEW and Limit are the exceptions: they are built by prefixing ActivityUtil.getServerRoot().
 * Because they are static finals, that concatenation runs once, at class initialization, so these
 * three keep whatever root the call returns when the class first loads. The code fields
 * CODE_SUCCESS, CODE_FAIL and CODE_FH are strings, so callers compare them as text rather than as
 * numbers.
 */
package alvilin.cllpl.com.myapplication.util;

/**
 * All members are static. The endpoints share one prefix and one query key and differ only in the
 * controller value, so a new endpoint is added by copying that pattern with its own controller
 * name.
 */
public class BaseServerConfig {
	/**
	 * These paths have no leading slash. CHECKPUSH, RENEW and Limit concatenate getServerRoot()
	 * directly with such a path, so that root must end in a slash for the result to be a valid
	 * URL.
	 */
	public final static String XRWSY = "service/index.php?sequent=rider&controller=rider_whow_way2";
    public final static String MMDL = "service/index.php?sequent=rider&controller=rider_login";
    public final static String YZM = "service/index.php?sequent=rider&controller=rider_register_1";
    public final static String SLTP = "service/index.php?sequent=rider&controller=rider_validation";
    public final static String TJSH = "service/index.php?sequent=rider&controller=rider_audit";

    /**
     * The controller value is passed to the server verbatim, so it must be kept exactly, including
     * any numeric suffix such as _1.
     */
    public final static String QSZCC = "service/index.php?sequent=rider&controller=rider_registered";
    public final static String QDLB = "service/index.php?sequent=rider&controller=rider_goor";
    /**
     * QD and JD differ from each other only in the controller value, grab_1 versus pick_1; mixing
     * them up would call the other server action.
     */
    public final static String QD = "service/index.php?sequent=rider&controller=rider_grab_1";
    public final static String JD = "service/index.php?sequent=rider&controller=rider_pick_1";
    //拍照上传
    public final static String PZSC = "service/index.php?sequent=rider&controller=rider_order_photographed";
    //派送
    public final static String PSZ = "service/index.php?sequent=rider&controller=rider_order_complete_1";
    //完成
    public final static String YWC = "service/index.php?sequent=rider&controller=rider_success";
    //我的钱包
    public final static String WDZH = "service/index.php?sequent=rider&controller=rider_money1";
    //待支付列表
    public final static String DTZJK = "service/index.php?sequent=rider&controller=rider_zs";
    //确定代支
    public final static String QDDT = "service/index.php?sequent=rider&controller=rider_zs_order";
    //收银员评论
    public final static String YHPL = "service/index.php?sequent=rider&controller=rider_comments_zs";
    //充值
    public final static String CZ = "service/index.php?sequent=rider&controller=rider_address";
    //完成待取订单列表
    public final static String WCQH = "service/index.php?sequent=rider&controller=rider_take_1";
    public final static String ZD = "service/index.php?sequent=rider&controller=rider_singe_1";
    //完成订单历史列表
    public final static String YWCLS = "service/index.php?sequent=rider&controller=rider_success_history1";
    //修改订单状态
    public final static String XIPSKG = "service/index.php?sequent=rider&controller=rider_state";
    //代支员注册
    public final static String ZCYZM = "service/index.php?sequent=rider&controller=rider_delivert_z";
    //订单详情
    public final static String DDXQ = "service/index.php?sequent=rider&controller=rider_situation2";
    //反馈
    public final static String DZJZ = "service/index.php?sequent=rider&controller=rider_feedback";
    //账户流水记录
    public final static String ZHLS = "service/index.php?sequent=rider&controller=rider_money_history";
    //获取我的账户收益
    public final static String WDZHSJ = "service/index.php?sequent=rider&controller=rider_i";

    /**
     * Relative, like the paths above it, unlike the three push endpoints below, which are built
     * with the server root already attached.
     */
    public final static String HQTOKEN = "service/index.php?sequent=rider&controller=rider_token_s";
    //支付宝支付
    public final static String PAY_ZHIFUBAO = "service/index.php?sequent=rider&controller=alipay_market";
    //订单状态为１未取货；２已取货；３送货成功或者送货失败
    public static String isGotoTab = "3";
    // 上传信息
    public static final String XHTCZ = "home.php/service/gather_information?";
    //版本更新
    public final static String GETVERSION = "service/index.php?sequent=rider&controller=rider_version";
    // The next three are fetched with OkHttp, which needs a whole URL, so they carry the server root.
    //检查推送
    public final static String CHECKPUSH = ActivityUtil.getServerRoot() + "service/index.php?sequent=rider&controller=rider_check_push";
    //上报推送token
    public final static String RENEW = ActivityUtil.getServerRoot() + "service/index.php?sequent=rider&controller=rider_renew";
    //推送订单上报
    public final static String Limit = ActivityUtil.getServerRoot() + "service/index.php?sequent=rider&controller=rider_limit";


    // 失败
    public static final String CODE_FAIL = "20000";
    // 成功
    public static final String CODE_SUCCESS = "10000";
    // FALSE
    public static final String FALSE = "false";
    // success
    public static final String SUCCESS = "success";
    // 封号
    public static final String CODE_FH = "40000";
}
