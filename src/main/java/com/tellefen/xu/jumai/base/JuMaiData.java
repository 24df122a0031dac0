/*
 * Central table of server endpoints. Nearly every address is assembled as DOMN + API_URL + a
 * controller/action path, so changing the host or script path retargets all of them at once.
 * Because these are static final String constants, Java inlines them into the classes that use
 * them, and those classes must be recompiled to pick up a change. Several names resolve to the
 * same endpoint, for example TAG_URL and TAG_PARTY_URL, or USER_PUT_PARTY_DELETE_URL and
 * DELETE_MY_PUT_PARTY_URL. The class also carries the REFRESH_* codes and isTest, which is not
 * final, so any code can change it at run time.
 */
package com.tellefen.xu.jumai.base;

/**
 * 静态接口和url地址
 */
public class JuMaiData
{

    /**
     * Scheme and host with no trailing slash, so every segment appended after it must begin with a
     * slash. INVITE_1_URL appends its path directly after this and skips API_URL, so it lies
     * outside the script path.
     */
    public static final String DOMN="https://app.service.example";
    /**
     * Script path inserted between the host and each action. For example, USER_LOGIN_URL becomes
     * DOMN followed by /api5.php/User/get_login.html. Changing this value moves every endpoint
     * that includes it.
     */
    public static final String API_URL="/api5.php";


    /*测试数据*/
    public static boolean isTest=false;
    /**
     * A plain string value rather than an endpoint, since it is not combined with DOMN.
     */
    public static final String HANXIN = "fjmuid";
    //#######请求参数###########

    public static final int REFRESH_FIRST=0;

    /**
     * The REFRESH_* codes are the distinct ints 0 to 3, and code that compares a mode against them
     * relies on each value staying unique.
     */
    public static final int REFRESH_DOWN=1;

    public static final int REFRESH_UP=2;

    /**
     * REFRESH_INPUT is the highest code, 3, so a new mode should take 4 or above to avoid
     * colliding with an existing one.
     */
    public static final int REFRESH_INPUT=3;

    //版本更新

    public static final String UPDATA_URL =DOMN+ API_URL+ "/Newapi/versionUpgrade.html";

    //圈子查询获取名片的接口
    public static final String AUTHENTICATION_URL = DOMN+  API_URL+ "/User/get_victory.html";

    /**
     * Uses the same User controller prefix as its neighbours, and only the action segment differs.
     */
    public static final String SECRET_URL = DOMN+  API_URL+ "/User/get_swicth_ifshowname.html";

    //用户登录
    public static final String USER_LOGIN_URL = DOMN+  API_URL + "/User/get_login.html";

    // 3.1用户注册
    public static final String USER_REGISTER_URL = DOMN+  API_URL + "/User/get_adduser.html";

    // 3.2用户注册获取手机验证码
    public static final String USER_REGISTER_GET_TEL_CODE_URL = DOMN+  API_URL +"/User/get_verifily.html";

    // 3.3用户获取个人信息
    public static final String USER_GET_USERINFO_URL = DOMN+  API_URL +"/User/get_userinfo.html";

    // 3.4.1修改个人信息
    public static final String USER_MOTIFY_USERINFO_URL = DOMN+  API_URL +"/User/get_updateuser.html";

    // 3.4.2获取个人信息安全设置
    public static final String USER_SYS_SET_URL = DOMN+  API_URL +"/User/get_tx_settings.html";

    // 3.4.3修改密码
    public static final String USER_MOTIFY_PWD_URL = DOMN+  API_URL +"/User/get_updatepwd.html";

    // 3.4.4修改电话号码获取验证码
    public static final String USER_MOTIFY_TEL_GET_TEL_CODE_URL = DOMN+  API_URL +"/User/get_upverifilys.html";

    // 3.4.5修改手机
    public static final String USER_MOTIFY_TEL_URL = DOMN+  API_URL +"/User/get_updatetel.html";

    // 3.5.1忘记密码获取手机验证码
    public static final String USER_FORGENT_GET_TEL_CODE_URL = DOMN+  API_URL +"/User/get_verifilys.html";

    // 3.5.2 忘记密码修改密码
    public static final String USER_FIND_BACK_PWD_URL = DOMN+  API_URL +"/User/get_findpwd.html";

    // 3.6.1获取我的邀请
    public static final String USER_INVITATION_LIST_URL = DOMN+  API_URL +"/User/get_my_invitelist.html";

    // 3.7获取系统消息通知
    public static final String USER_SYSO_NOTICE_URL = DOMN+  API_URL +"/User/get_notice.html";

    // 3.8关于页面
    public static final String ABOUT_URL = DOMN+  API_URL +"/User/about.html";

    // 3.9问题反馈
    public static final String FEEDBACK_URL = DOMN+  API_URL +"/Config/send_feedback.html";

    //3.10获取我要派对产品列表
    public static final String USER_PRODUCT_LIST_URL = DOMN+  API_URL +"/User/get_user_info.html";

    //3.11添加我要派对产品
    public static final String ADD_BUS_COM_URL = DOMN+  API_URL +"/User/add_user_info.html";
    //3.12删除产品列表
    public static final String USER_PRODUCT_DELETE_URL = DOMN+  API_URL +"/User/dele_user_info.html";

    //3.13推荐行业列表

    public static final String RECOMINDUSTRY_URL = DOMN + API_URL+ "/Newapi/getIndustryCategories.html";

    //全部行业列表

    public static final String ALLINDUSTRY_URL = DOMN + API_URL+  "/Newapi/getAllIndustry.html";

    //获取所有标签接口
    public static final String TAG_URL = DOMN+  API_URL +"/User/get_taglist.html";

    //获取我的派对标签接口
    public static final String USERINFO_TAG = DOMN+  API_URL +"/User/get_usersettags.html";

    //获取所有派对标签接口
    public static final String TAG_PARTY_URL = DOMN+  API_URL +"/User/get_taglist.html";

    //获取我发布的派对列表接口
    public static final String USER_PUT_PARTY_LIST_URL = DOMN+ API_URL+ "/Play/get_my_publish_play.html";
    //获取我参加的派对列表接口
    public static final String USER_JOIN_PARTY_LIST_URL = DOMN+  API_URL +"/Play/get_my_join_play.html";

    //删除我发布的派对列表接口
    public static final String USER_PUT_PARTY_DELETE_URL = DOMN+  API_URL  +"/Play/del_play.html";

    //删除我参加的派对列表接口
    public static final String USER_JOIN_PARTY_DELETE_URL = DOMN+  API_URL+ "/Play/del_myjoin_play.html";

    //删除我发布的派对
    public static final String DELETE_MY_PUT_PARTY_URL = DOMN+  API_URL+ "/Play/del_play.html";

    //删除我参加的派对
    public static final String DELETE_MY_JOIN_PARTY_URL = DOMN+  API_URL+ "/Play/del_myjoin_play.html";

    //获取发布派对信息
    public static final String PARTY_ADD_URL = DOMN + API_URL+ "/Play/get_add_play.html";

    /**
     * Goes to the Newapi controller rather than Play, unlike PARTY_ADD_URL above, so the two are
     * separate server actions despite their similar names.
     */
    public static final String PRATY_ADD_MODIFY_URL = DOMN + API_URL +"/Newapi/addOrEditPlay.html";

    //获取写派对的列表信息接口
    public static final String PARTY_GET_LIST_URL = DOMN+  API_URL +"/Play/get_play.html";

    //获取派对信息接口
    public static final String PARTY_INFO_URL = DOMN+ API_URL  +"/Play/get_playinfo.html";

    //7.9发起参加派对
    public static final String PARTY_JOIN_URL = DOMN+  API_URL+ "/Play/get_play_join.html";

    //7.10获取未审核通过的成员名单列表
    public static final String PARTY_CHECK_LIST_URL = DOMN+  API_URL+ "/Play/get_playcheck_list.html";

    //7.11--1拉黑未审核用户（action类型：0为忽略，1为拉黑，-1为取消拉黑）
    public static final String PARTY_CHECK_ACTION_URL = DOMN+  API_URL+ "/Play/get_palycheck_action.html";

    //7.12给派对发起的留言
    public static final String PARTY_PUT_MESSAGE_URL = DOMN+  API_URL  +"/Play/get_play_message.html";

    //4.1发布第一页所需信息
    public static final String HOME_PUT_MESSAGE_URL = DOMN + API_URL  +"/Index/get_message.html";
    //4.2首页推荐
    public static final String HOME_REC_URL = DOMN+  API_URL+"/Index/get_rec_userlist.html";
    //	//4.5根据行业协会获取用户列表
    public static final String HOME_MEMBER_LIST_URL = DOMN+  API_URL+"/Index/get_userlist.html";
    //	//4.6查看成员信息
    public static final String HOME_MEMBER_INFO_URL = DOMN+  API_URL  +"/Index/get_userlistinfo.html";
    //	//4.7查看好友请求列表
    public static final String USER_ADD_FRIEND_LIST_URL = DOMN+  API_URL +"/Index/get_friendrequest_list.html";
    //	//4.8处理好友请求(操作类型：0：忽略，1：加为好友，2：拉黑)
    public static final String USER_ADD_FRIEND_RESULT_URL = DOMN+  API_URL  +"/Index/get_handle_addfriend.html";
    //	//4.10获取好友列表
    public static final String FRIEND_LIST_URL = DOMN+  API_URL  +"/Index/get_friend.html";
    //	//4.11添加好友
    public static final String HOME_ADD_FRIEND_URL = DOMN+  API_URL +"/Index/get_add_friend.html";
    //	//4.12查看与好友的留言
    public static final String FRIEND_MESSAGE_LIST_URL = DOMN+  API_URL  +"/Index/get_lookmessage.html";
    //	//4.13添加好友留言
    public static final String FRIEND_MESSAGE_URL = DOMN+  API_URL +"/Index/get_addmessage.html";

    //	//4.14听说查看
    public static final String HOME_ACTIVIE_URL = DOMN+  API_URL+"/Index/get_active_userlist.html";
    //	//4.15删除通知
    public static final String DELETE_MESSAGE_URL = DOMN+  API_URL +"/Index/del_friend_message.html";

    //4.15人脉删除接口
    public static final String DELETE_FRIEND_URL = DOMN+  API_URL+"/Index/del_my_friend.html";

    //4.16获取消息通知
    public static final String USER_ISMESSAGE_URL = DOMN+  API_URL  +"/Index/get_ismessage.html";

    //4.17删除消息通知
    public static final String USER_DEL_ISMESSAGE_URL = DOMN+  API_URL  +"/Index/del_ismessage.html";
    //4.18获取轮播图
    public static final String HOME_BANNER_URL =DOMN + API_URL  +"/Index/get_slider.html";

    //10.1 圈子列表
    public static final String CIRCLE_LIST = DOMN+  API_URL  +"/Circle/get_circle.html";
    //10.1.2我的圈子列表
    public static final  String CIRCLE_MY=DOMN+  API_URL  +"/Circle/get_mycircle.html";

    /**
     * This is a third circle list endpoint alongside CIRCLE_LIST and CIRCLE_MY. Each names a
     * different action (get_circle, get_mycircle, get_circlelist), so they are not
     * interchangeable.
     */
    public static final  String CIRCLE_MY_ALL=DOMN+  API_URL  +"/Circle/get_circlelist.html";
    //10.2圈子 详情
    public static final String CIRCLE_INFO=DOMN+  API_URL+ "/Circle/get_view_circle.html";
    //10.3申请加入圈子
    public static final  String CIRCLE_JOIN_EXIT=DOMN+  API_URL+ "/Circle/get_join_circle.html";
    //10.4申请圈子进程
    public static final String CIRCLE_APPLY_JOIN=DOMN+  API_URL+ "/Circle/get_join_list.html";
    //10.5举报圈子
    public static final  String CIRCLE_REPORT=DOMN+  API_URL+ "/Circle/get_report_circle.html";

    /**
     * Disband and notice endpoints share the Circle controller. Like every constant here they
     * carry no query string, so any parameters have to be added by the request code.
     */
    public static final  String CIRCLE_DISBAND=DOMN+  API_URL+ "/Circle/get_disband_circle.html";
    public static final String CIRCLE_NOTICE=DOMN+  API_URL+ "/Circle/get_circle_notice.html";

    //19 创建删除群公告
    public static final  String CIRCLE_NOTICE_CREATE=DOMN+  API_URL+ "/Circle/add_circle_notice.html";

    /**
     * Pairs with CIRCLE_NOTICE_CREATE above under the same comment, and the two differ only in the
     * add_ versus del_ action prefix.
     */
    public static final  String CIRCLE_NOTICE_DELETE=DOMN+  API_URL+ "/Circle/del_circle_notice.html";
    //12 圈子成员查询
    public static final  String CIRCLE_MEMBER=DOMN+  API_URL+ "/Circle/get_circle_member.html";

    //20 圈子申请列表
    public static final  String CIRCLE_APPLY_JOIN_RESULT=DOMN+  API_URL+ "/Circle/get_join_test.html";
    //21 创建圈子
    public static final  String CIRCLE_CREAT=DOMN+  API_URL+ "/Circle/get_create_circle.html";

    //圈主删除圈成员
    public static final String DETELE_CIRCLE_MEMBER_URL=DOMN+  API_URL+ "/Circle/delMemberByLeader.html";
    //1.9获取我的名片夹
    public static final String MINE_CARD_LIST_URL =DOMN+  API_URL+ "/User/get_cardtpl_list.html";

    //1.10选择我的名片
    public static final String MODIFY_MINE_CARD_URL = DOMN+  API_URL +"/User/get_select_cardtpl.html";

    //1.11分享名片
    public static final String USER_SHARE_CARD_URL =DOMN+  API_URL +"/User/card_share.html";

    //1.12头像上传
    public static final String USER_HEAD_IMAGE_PUT_URL = DOMN+  API_URL +"/User/upload_post.html";


    //分享邀请页面图片
    public static final String  INVITE_1_URL =DOMN+   "/Uploads/20151027/14459384900.png";

    //13.1消息页面商情列表
    public static final String BUSSINESS_LIST=DOMN+  API_URL  +"/Business/getBusinessList.html";
    //13.3商情点赞
    public static final String LIKE_BUSSINES_URL=DOMN+  API_URL  +"/Business/likedForBusiness.html";
    //13.4商友评价
    public static final String MESSAGE_BUSSINES_URL=DOMN+  API_URL  +"/Business/addMsgForBusiness.html";

    //1.14图片上传接口
    public static final String  UPLOADIMAGE_URL  = DOMN+  API_URL+"/Newapi/editerUploadImage.html";

    //按标签推荐
    public static final String HOMERECOM_URL= DOMN+  API_URL+"/Newapi/recommendByTags.html";

    //1.13合作空间
    public static final String COOPERATION_URL=DOMN+  API_URL+"/Newapi/venueList.html";

    //获取最新商情
    public static final String  GET_LATER_BUSSINESS_URL = DOMN+  API_URL+"/Business/getLatestBusiness.html";

    //发布商情
    public static final String  ADD_BUSSINESS = DOMN+  API_URL+"/Business/publishBusiness.html";

    //修改商情
    public static final String  SEND_BUSSINESS_URL=DOMN+  API_URL+"/Business/submitOrRefreshBusiness.html";

    /**
     * Shares the Business controller with SEND_BUSSINESS_URL and MANAGE_BUSSINESS_URL, and only
     * the action segment differs.
     */
    public static final String  DELETE_BUSSINESS_URL=DOMN+  API_URL+"/Business/delBusiness.html";

    //管理商情
    public static final String  MANAGE_BUSSINESS_URL=DOMN+  API_URL+"/Business/manageBusinessList.html";

    /**
     * Sits under the User controller, even though it is declared among the Business constants.
     */
    public static final String  ADDRESS_BUS_URL=DOMN+  API_URL+"/User/get_addresbus.html";

    /**
     * POSTPLAY_RUL and FRIEND_LIST_RUL end in RUL rather than URL. FRIEND_LIST_RUL is a different
     * endpoint (Newapi/getUserFriends) from FRIEND_LIST_URL (Index/get_friend), so the two names
     * must not be swapped.
     */
    public static final String  POSTPLAY_RUL=DOMN+  API_URL+"/Newapi/postPlay.html";

    //好友列表
    public static final String  FRIEND_LIST_RUL=DOMN+  API_URL+"/Newapi/getUserFriends.html";

    //方派对二维码接口
    public static final String  QRCODE_URL=DOMN+  API_URL+"/Newapi/qrcodeForPlay.html";

    //付款
    public static final String  WXPAY_URL=DOMN+  API_URL+"/Newapi/submitSignUp.html";


}
