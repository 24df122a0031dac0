/*
 * Edits one field of the stored user profile. The caller chooses the field through the Intent
 * extras "title", "value", "key" and "type". type 0 to 5 picks which input panel is shown: free
 * text, address, industry, education, gender or business description. The user's choice is
 * collected into the shared field value, or into the address fields. The top-bar save button then
 * posts it to the update endpoint through Xutils. On a response code of 200, the change is written
 * back through SaveTools, the refresh flags on MineFragment, UserInfoActivity and MainFragment are
 * raised, and the screen finishes. The address and industry choice lists are cached in static
 * fields on SplashActivity. When the address list check fails, both lists are fetched from the
 * server.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.AddressBussDTO;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.EditIndustry;
import com.tellefen.xu.jumai.bean.IndustryDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.fragments.MineFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.EducationDialog;
import com.tellefen.xu.jumai.views.ListDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowListView;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.google.gson.Gson;

import org.xutils.http.RequestParams;

/**
 * Function:编辑信息界面
 **/
public class EditUserInfoActivity extends BaseActivity {

    /**
     * Top bar holding the back arrow, the title and the save action that triggers submission.
     */
    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    private EditText edit_userinfo_et;
    private EducationDialog educationDialog;
    private ListDialog listDialog;
    private LoadingDialog loadingDialog;
    /**
     * Name of the profile field being edited, read from the "key" extra. It is sent as the POST
     * parameter name and used as the SaveTools key.
     */
    private String key;
    /**
     * Current value handed over by the previous screen. It pre-fills the text box for type 0 and
     * the education label for type 3.
     */
    private String value_get;
    /**
     * Value to submit. For type 0 and type 5 it is read from the text box at save time. The
     * industry popup sets it to the industry id, the education dialog sets it to the chosen text,
     * and the gender radio group sets it to "1" or "0".
     */
    private String value;
    private String title;
    /**
     * Selects both the visible panel in setContentText and the validation and persistence branch
     * on save. It defaults to 0 (plain text) when the extra is missing.
     */
    private int type;
    private RelativeLayout edit_education_rl, edit_industry_rl;
    private TextView edit_education_show_tv, edit_industry_show_tv;
    private TextView edit_address_show_tv;
    private RelativeLayout edit_address_rl;
    private EditText edit_address2_et;
    private TextView edit_address_jw_tv;
    private RelativeLayout edit_sex_rl;
    private RadioGroup edit_sex_rg;
    private RadioButton edit_sex_man_rb, edit_sex_women_rb;
    /**
     * Selected city, holding an id and a name. It starts from the stored address in getUserInfo
     * and is replaced or created by the address popup. Its id is what modifyAddress sends as
     * "address".
     */
    private AddressDTO_2 addressDTO_2;
    /**
     * Industry picked from the popup. It stays null until an item is clicked, and on success it is
     * only persisted when it is set.
     */
    private IndustryDTO industryDTO;
    /**
     * Coordinates kept as strings. They are seeded from stored user info for type 1, and
     * overwritten by the map picker result in onActivityResult.
     */
    private String latitude, longitude;
    private LinearLayout edit_address_ll;
    /**
     * Popup type codes passed through getAddressBusData to showPopWindow: 1 shows the address
     * list, 2 shows the industry list.
     */
    private final int ADDRESS = 1;
    private final int BUSSINESS = 2;
    private EditText edit_bussiness_et;
    private RelativeLayout edit_bussiness_rl;
    private TextView edit_bussiness_num_tv;
    private UserInfoDTO userInfoDTO;
    /**
     * Maximum length for edit_userinfo_et. onCreate overwrites it according to key; the business
     * field uses its own fixed limit of 30.
     */
    private int charMaxNum = 30;
    /**
     * One Toast instance shared by both length watchers, so repeated overflows update and re-show
     * the same toast rather than stacking new ones.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        title = getIntent().getStringExtra("title");//标题
        value_get = getIntent().getStringExtra("value");//上一界面获取的值
        key = getIntent().getStringExtra("key");//需要修改的字段
        type = getIntent().getIntExtra("type", 0);//修改的内容格式
        // Per-field length limits: company 20, address 40, nickname, name and work 10, any other
        // key 30. For example, key "nickname" lets the user type at most 10 characters before the
        // watcher truncates the input.
        switch (key) {
            case "company":
                charMaxNum = 20;
                break;
            case "address":
                charMaxNum = 40;
                break;
            case "nickname":
                charMaxNum = 10;
                break;
            case "name":
                charMaxNum = 10;
                break;
            case "work":
                charMaxNum = 10;
                break;
            default:
                charMaxNum = 30;
                break;
        }
        // The order matters. userInfoDTO must be loaded before setContentText reads it, and the
        // views must be bound by init before setContentText and setListent touch them. Because
        // setContentText runs before the radio listener is attached, its initial setChecked calls
        // do not change value.
        getUserInfo();
        init();
        setContentText();
        setListent();

        //状态栏
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        // Shows both corners of the top bar: the left corner acts as back, and the right corner
        // shows the "save" string and submits.
        tbt.setLeft(true);   //设置是否显示左上角,true　显示，false隐藏
        tbt.setRight(true); //设置是否显示右上角,true　显示，false隐藏
        tbt.setTitleText(title);
        tbt.setRightText(getResources().getString(R.string.save));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));//设置左上角图片
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                // Save handler. It validates according to type and then calls modifyUserInfo, or
                // modifyAddress for the address screen. Otherwise it shows a toast naming what is
                // missing.
                switch (type) {
                    case 0://默认输入界面
                        value = edit_userinfo_et.getText().toString().trim();
                        // The submit branch runs when the TextTools.isNull check on the trimmed
                        // text passes. Otherwise, only the fields listed below are submitted with
                        // an empty string, which clears them; any other key gets the empty-input
                        // toast.
                        if (TextTools.isNull(value)) {
                            modifyUserInfo(key, value);
                        } else {
                            // 这些字段允许提交空值
                            switch (key) {
                                case "nickname"://昵称
                                    modifyUserInfo(key, "");
                                    break;
                                // Both spellings of the qq key are accepted here. setContentText
                                // also matches "qq" case-insensitively.
                                case "qq":
                                case "QQ":
                                    modifyUserInfo(key, "");
                                    break;
                                case "education":
                                    modifyUserInfo(key, "");
                                    break;
                                case "school"://毕业院校
                                    modifyUserInfo(key, "");
                                    break;
                                case "professional"://专业
                                    modifyUserInfo(key, "");
                                    break;
                                case "email"://邮箱
                                    modifyUserInfo(key, "");
                                    break;
                                default:
                                    ShowToast.showToast(EditUserInfoActivity.this, "输入内容不能为空");
                                    break;
                            }
                        }
                        break;
                    case 1://地址界面
                        // The address save needs the selected city check and the detail-text check
                        // to pass. The coordinates are sent in whatever state they are in, either
                        // seeded from storage or picked on the map.
                        String address2 = edit_address2_et.getText().toString().trim();
                        if (TextTools.isNull(addressDTO_2) && TextTools.isNull(addressDTO_2.getId())) {
                            if (TextTools.isNull(address2)) {
                                modifyAddress(addressDTO_2.getId(), address2, latitude, longitude);
                            } else {
                                ShowToast.showToast(EditUserInfoActivity.this, "请填写地址");
                            }
                        } else {
                            ShowToast.showToast(EditUserInfoActivity.this, "请选择城市");
                        }
                        break;
                    case 2://行业
                        // For types 2, 3 and 4, value was already filled by the popup, the dialog
                        // or the radio group. No text box is read here.
                        if (TextTools.isNull(value)) {
                            modifyUserInfo(key, value);
                        } else {
                            ShowToast.showToast(EditUserInfoActivity.this, "请选择行业");
                        }
                        break;
                    case 3://教育
                        if (TextTools.isNull(value)) {
                            modifyUserInfo(key, value);
                        } else {
                            ShowToast.showToast(EditUserInfoActivity.this, "请选择专业");
                        }
                        break;
                    case 4://性别
                        if (TextTools.isNull(value)) {
                            modifyUserInfo(key, value);
                        } else {
                            ShowToast.showToast(EditUserInfoActivity.this, "输入内容不能为空");
                        }
                        break;
                    case 5://业务描述
                        // The business description is read fresh from its own text box, and the
                        // same value field is reused as the submitted value.
                        value = edit_bussiness_et.getText().toString().trim();
                        if (TextTools.isNull(value)) {
                            modifyUserInfo(key, value);
                        } else {
                            ShowToast.showToast(EditUserInfoActivity.this, "请输入业务描述");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Binds every view the six panels use. It must run before setContentText and setListent, which
     * dereference these fields.
     */
    void init() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        edit_userinfo_et = (EditText) findViewById(R.id.edit_userinfo_et);
        edit_address_ll = (LinearLayout) findViewById(R.id.edit_address_ll);
        edit_education_rl = (RelativeLayout) findViewById(R.id.edit_education_rl);
        edit_industry_rl = (RelativeLayout) findViewById(R.id.edit_industry_rl);
        edit_education_show_tv = (TextView) findViewById(R.id.edit_education_show_tv);
        edit_industry_show_tv = (TextView) findViewById(R.id.edit_industry_show_tv);
        edit_address_show_tv = (TextView) findViewById(R.id.edit_address_show_tv);
        edit_address_rl = (RelativeLayout) findViewById(R.id.edit_address_rl);
        edit_address2_et = (EditText) findViewById(R.id.edit_address2_et);
        edit_address_jw_tv = (TextView) findViewById(R.id.edit_address_jw_tv);
        edit_sex_rl = (RelativeLayout) findViewById(R.id.edit_sex_rl);
        edit_sex_rg = (RadioGroup) findViewById(R.id.edit_sex_rg);
        edit_sex_man_rb = (RadioButton) findViewById(R.id.edit_sex_man_rb);
        edit_sex_women_rb = (RadioButton) findViewById(R.id.edit_sex_women_rb);
        edit_bussiness_et = (EditText) findViewById(R.id.edit_bussiness_et);
        edit_bussiness_rl = (RelativeLayout) findViewById(R.id.edit_bussiness_rl);
        edit_bussiness_num_tv = (TextView) findViewById(R.id.edit_bussiness_num_tv);
    }

    /**
     * Wires the clickable rows to onClick, maps gender choices into value, and attaches the
     * length-limit watchers to the two text boxes.
     */
    void setListent() {
        setOnClick(edit_education_rl);
        setOnClick(edit_industry_rl);
        setOnClick(edit_address_rl);
        setOnClick(edit_address_jw_tv);
        edit_sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio button to the stored gender code: man is "1" and woman is
                // "0". Any other id falls back to "1".
                switch (checkedId) {
                    case R.id.edit_sex_man_rb:
                        value = "1";
                        break;
                    case R.id.edit_sex_women_rb:
                        value = "0";
                        break;
                    default:
                        value = "1";
                        break;
                }
            }
        });
        // Enforces charMaxNum on the generic text box. temp is captured before each change and
        // compared after it.
        edit_userinfo_et.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = edit_userinfo_et.getSelectionStart();
                editEnd = edit_userinfo_et.getSelectionEnd();
                // On overflow, the text is cut to its first charMaxNum characters and the cursor
                // is moved to the end. Since the truncated length equals the limit, the setText
                // call re-enters this watcher without tripping the check again. For example, with
                // a limit of 10, an 11th character leaves the first 10 characters with the cursor
                // at 10.
                if (temp.length() > charMaxNum) {
                    if (toast == null) {
                        toast = toast.makeText(EditUserInfoActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("你输入的字数已经超过了限制！");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    // setText resets the cursor, which is why setSelection follows. The index is
                    // valid because the new text is exactly charMaxNum long.
                    edit_userinfo_et.setText(s.toString().substring(0, charMaxNum));
                    edit_userinfo_et.setSelection(charMaxNum);
                }
            }
        });
        edit_bussiness_et.addTextChangedListener(new TextWatcher() {
            // This local constant shadows the activity's charMaxNum, so the business box is always
            // capped at 30 regardless of key.
            private final int charMaxNum = 30;
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live counter under the business box. For example, 12 typed characters display
                // "12/30".
                edit_bussiness_num_tv.setText(s.length() + "/30");
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = edit_bussiness_et.getSelectionStart();
                editEnd = edit_bussiness_et.getSelectionEnd();
                if (temp.length() > charMaxNum) {
                    if (toast == null) {
                        toast = toast.makeText(EditUserInfoActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("你输入的字数已经超过了限制！");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    edit_bussiness_et.setText(s.toString().substring(0, charMaxNum));
                    edit_bussiness_et.setSelection(charMaxNum);
                }
            }
        });
        // For the gender screen, value starts as "1". A save made without touching the radio group
        // therefore submits "1".
        if (key.equals("gender")) {
            value = "1";
        }
    }

    /**
     * Shows exactly one input area per type by hiding the other five and revealing its own. It
     * then pre-fills that area from value_get or from the stored userInfoDTO. The visibility
     * checks only skip redundant setVisibility calls.
     */
    void setContentText() {
        switch (type) {
            case 0://默认输入界面
                if (edit_userinfo_et.getVisibility() == View.GONE) {
                    edit_userinfo_et.setVisibility(View.VISIBLE);
                }
                if (edit_address_ll.getVisibility() == View.VISIBLE) {
                    edit_address_ll.setVisibility(View.GONE);
                }
                if (edit_education_rl.getVisibility() == View.VISIBLE) {
                    edit_education_rl.setVisibility(View.GONE);
                }
                if (edit_industry_rl.getVisibility() == View.VISIBLE) {
                    edit_industry_rl.setVisibility(View.GONE);
                }
                if (edit_sex_rl.getVisibility() == View.VISIBLE) {
                    edit_sex_rl.setVisibility(View.GONE);
                }
                if (edit_bussiness_rl.getVisibility() == View.VISIBLE) {
                    edit_bussiness_rl.setVisibility(View.GONE);
                }
                // Pre-fills the box when the value_get check passes. Otherwise a hint is built
                // from the title, for example "请输入" followed by the title text.
                if (TextTools.isNull(value_get)) {
                    edit_userinfo_et.setText(value_get);
                } else {
                    edit_userinfo_et.setHint("请输入" + title);
                }
                // Keyboard type follows the field: email gets the email-address text variation, qq
                // in any case gets the numeric keyboard, and everything else gets plain text.
                if (TextTools.isNull(key)) {
                    if (key.equals("email")) {
                        edit_userinfo_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    } else if (key.equalsIgnoreCase("qq")) {
                        edit_userinfo_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        edit_userinfo_et.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                } else {
                    edit_userinfo_et.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                break;
            case 1://地址界面
                if (edit_userinfo_et.getVisibility() == View.VISIBLE) {
                    edit_userinfo_et.setVisibility(View.GONE);
                }
                if (edit_address_ll.getVisibility() == View.GONE) {
                    edit_address_ll.setVisibility(View.VISIBLE);
                }
                if (edit_education_rl.getVisibility() == View.VISIBLE) {
                    edit_education_rl.setVisibility(View.GONE);
                }
                if (edit_industry_rl.getVisibility() == View.VISIBLE) {
                    edit_industry_rl.setVisibility(View.GONE);
                }
                if (edit_sex_rl.getVisibility() == View.VISIBLE) {
                    edit_sex_rl.setVisibility(View.GONE);
                }
                if (edit_bussiness_rl.getVisibility() == View.VISIBLE) {
                    edit_bussiness_rl.setVisibility(View.GONE);
                }
                // Shows the stored city name, or the "not set" string resource as a hint.
                if (TextTools.isNull(userInfoDTO.getAddress())) {
                    edit_address_show_tv.setText(userInfoDTO.getAddress().getName());
                } else {
                    edit_address_show_tv.setHint(getResources().getString(R.string.no_setting));
                }
                if (TextTools.isNull(userInfoDTO.getAddress2())) {
                    edit_address2_et.setText(userInfoDTO.getAddress2());
                } else {
                    edit_address2_et.setHint("请输入详细地址");
                }
                // Coordinates are seeded only when both stored values pass the check. The label
                // then reads as already chosen, and the stored pair is re-sent if the user saves
                // without picking again.
                if (TextTools.isNull(userInfoDTO.getLongitude()) && TextTools.isNull(userInfoDTO.getLatitude())) {
                    latitude = userInfoDTO.getLatitude();
                    longitude = userInfoDTO.getLongitude();
                    edit_address_jw_tv.setText("已选");
                } else {
                    edit_address_jw_tv.setHint("请拾取");
                }

                break;
            case 2://行业
                if (edit_userinfo_et.getVisibility() == View.VISIBLE) {
                    edit_userinfo_et.setVisibility(View.GONE);
                }
                if (edit_address_ll.getVisibility() == View.VISIBLE) {
                    edit_address_ll.setVisibility(View.GONE);
                }
                if (edit_industry_rl.getVisibility() == View.GONE) {
                    edit_industry_rl.setVisibility(View.VISIBLE);
                }
                if (edit_education_rl.getVisibility() == View.VISIBLE) {
                    edit_education_rl.setVisibility(View.GONE);
                }
                if (edit_sex_rl.getVisibility() == View.VISIBLE) {
                    edit_sex_rl.setVisibility(View.GONE);
                }
                if (edit_bussiness_rl.getVisibility() == View.VISIBLE) {
                    edit_bussiness_rl.setVisibility(View.GONE);
                }
                // The industry label comes from the stored user info, not from value_get.
                if (TextTools.isNull(userInfoDTO.getIndustry().getName())) {
                    edit_industry_show_tv.setText(userInfoDTO.getIndustry().getName());
                } else {
                    edit_industry_show_tv.setHint("未设置");
                }
                break;
            case 3://教育
                if (edit_userinfo_et.getVisibility() == View.VISIBLE) {
                    edit_userinfo_et.setVisibility(View.GONE);
                }
                if (edit_address_ll.getVisibility() == View.VISIBLE) {
                    edit_address_ll.setVisibility(View.GONE);
                }
                if (edit_industry_rl.getVisibility() == View.VISIBLE) {
                    edit_industry_rl.setVisibility(View.GONE);
                }
                if (edit_education_rl.getVisibility() == View.GONE) {
                    edit_education_rl.setVisibility(View.VISIBLE);
                }
                if (edit_sex_rl.getVisibility() == View.VISIBLE) {
                    edit_sex_rl.setVisibility(View.GONE);
                }
                if (edit_bussiness_rl.getVisibility() == View.VISIBLE) {
                    edit_bussiness_rl.setVisibility(View.GONE);
                }
                // The education label is filled from value_get, which the previous screen passed
                // in.
                if (TextTools.isNull(value_get)) {
                    edit_education_show_tv.setText(value_get);
                } else {
                    edit_education_show_tv.setHint("未设置");
                }
                break;
            case 4://性别
                if (edit_userinfo_et.getVisibility() == View.VISIBLE) {
                    edit_userinfo_et.setVisibility(View.GONE);
                }
                if (edit_address_ll.getVisibility() == View.VISIBLE) {
                    edit_address_ll.setVisibility(View.GONE);
                }
                if (edit_industry_rl.getVisibility() == View.VISIBLE) {
                    edit_industry_rl.setVisibility(View.GONE);
                }
                if (edit_education_rl.getVisibility() == View.VISIBLE) {
                    edit_education_rl.setVisibility(View.GONE);
                }
                if (edit_sex_rl.getVisibility() == View.GONE) {
                    edit_sex_rl.setVisibility(View.VISIBLE);
                }
                if (edit_bussiness_rl.getVisibility() == View.VISIBLE) {
                    edit_bussiness_rl.setVisibility(View.GONE);
                }
                // Reflects the stored gender on the radio buttons: "0" checks woman, while "1" or
                // any other code checks man. This runs before the listener is attached in
                // setListent.
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getGender())) {
                    switch (userInfoDTO.getGender()) {
                        case "0":
                            edit_sex_man_rb.setChecked(false);
                            edit_sex_women_rb.setChecked(true);
                            break;
                        case "1":
                            edit_sex_man_rb.setChecked(true);
                            edit_sex_women_rb.setChecked(false);
                            break;
                        default:
                            edit_sex_man_rb.setChecked(true);
                            edit_sex_women_rb.setChecked(false);
                            break;
                    }
                }
                break;
            case 5://业务描述
                if (edit_userinfo_et.getVisibility() == View.VISIBLE) {
                    edit_userinfo_et.setVisibility(View.GONE);
                }
                if (edit_address_ll.getVisibility() == View.VISIBLE) {
                    edit_address_ll.setVisibility(View.GONE);
                }
                if (edit_industry_rl.getVisibility() == View.VISIBLE) {
                    edit_industry_rl.setVisibility(View.GONE);
                }
                if (edit_education_rl.getVisibility() == View.VISIBLE) {
                    edit_education_rl.setVisibility(View.GONE);
                }
                if (edit_sex_rl.getVisibility() == View.VISIBLE) {
                    edit_sex_rl.setVisibility(View.GONE);
                }
                if (edit_bussiness_rl.getVisibility() == View.GONE) {
                    edit_bussiness_rl.setVisibility(View.VISIBLE);
                }
                // Pre-fills the business text from the stored profile. This fires the business
                // watcher, so the counter reflects the loaded length.
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getBusiness())) {
                    edit_bussiness_et.setText(userInfoDTO.getBusiness());
                } else {
                    edit_bussiness_et.setHint("请输入业务描述");
                }
                break;
        }
    }

    /**
     * Handles the rows registered through setOnClick in setListent. The address and industry rows
     * open a list popup, the coordinate label opens the map picker, and the education row opens a
     * dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.edit_address_rl://地址
                getAddressBusData(edit_address_show_tv, ADDRESS);
                break;
            case R.id.edit_address_jw_tv://经纬度
                // Request code 0 is matched in onActivityResult to read the picked coordinates.
                Intent intent = new Intent(this, BaiDuMapPickUpActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.edit_industry_rl://行业
                getAddressBusData(edit_industry_show_tv, BUSSINESS);
                break;
            case R.id.edit_education_rl://教育经历
                // A new dialog is built on every click. Its callback both updates the label and
                // sets value, which is what the type 3 save submits.
                educationDialog = new EducationDialog(this, new EducationDialog.EducationListent() {
                    @Override
                    public void setEducationBack(String str) {
                        edit_education_show_tv.setText(str);
                        value = str;
                    }
                });
                educationDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the map picker result when the data check passes. Missing extras default to 0,
        // which becomes the string "0.0".
        if (TextTools.isNull(data)) {
            switch (requestCode) {
                case 0:
                    latitude = String.valueOf(data.getDoubleExtra("latitude", 0));
                    longitude = String.valueOf(data.getDoubleExtra("longitude", 0));
                    edit_address_jw_tv.setText("已选");
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 设置用户信息
     *
     * @param key   修改信息的字段
     * @param value 修改信息的值
     */
    private void modifyUserInfo(final String key, final String value) {
        // Shows a loading dialog, created once and reused, then posts uid and pwd from the stored
        // profile plus the single key and value pair.
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams params = new RequestParams("https://app.demo-mall.example/api5.php/User/get_updateuser.html");
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            // The key and value parameters shadow the fields of the same name. The callback below
            // therefore persists exactly what was sent, including the "" used to clear a field.
            params.addBodyParameter(key, value);
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(result)) {
                        // The server response is parsed as EditIndustry when the key is
                        // "industry", and as UserInfoDTO for every other key. Both branches then
                        // apply the same persistence steps.
                        if (!key.equals("industry")) {
                            JsonOneObjectDTO<UserInfoDTO> dto = JsonUtils.getUserInfo(result);
                            if (TextTools.isNull(dto)) {
                                ShowToast.showToast(EditUserInfoActivity.this, dto.getMsg());
                                // Only code 200 counts as success. The server's message is toasted
                                // either way, and on any other code the screen stays open for
                                // another try.
                                if (dto.getCode() == 200) {
                                    // These static flags tell the profile screens to refresh when
                                    // they next run.
                                    MineFragment.isChannle = true;
                                    UserInfoActivity.isChannel = true;
                                    MainFragment.isMine = true;
                                    // Persistence depends on type. Type 1 stores nothing here,
                                    // because addresses go through modifyAddress. Type 2 stores
                                    // the picked IndustryDTO object rather than the raw id. The
                                    // other types store key and value directly, along with the
                                    // returned intact value.
                                    switch (type) {
                                        case 0://默认输入界面
                                            SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                            SaveTools.modfiyUserInfo(EditUserInfoActivity.this, key, value);
                                            break;
                                        case 1://地址界面
                                            break;
                                        case 2://行业
                                            if (TextTools.isNull(industryDTO)) {
                                                SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                                SaveTools.modfiyIndustryDTO(EditUserInfoActivity.this, industryDTO);
                                            }
                                            break;
                                        case 3://教育
                                            SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                            SaveTools.modfiyUserInfo(EditUserInfoActivity.this, key, value);
                                            break;
                                        case 4://性别
                                            SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                            SaveTools.modfiyUserInfo(EditUserInfoActivity.this, key, value);
                                            break;
                                        case 5://业务描述
                                            SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                            SaveTools.modfiyUserInfo(EditUserInfoActivity.this, key, value);
                                            break;
                                    }
                                    // When the response carries a degree, it is saved as well, so
                                    // the stored degree tracks the server's copy.
                                    if (TextTools.isNull(dto.getResult().getDegree())) {
                                        SaveTools.modfiyUserInfo(EditUserInfoActivity.this, "degree", dto.getResult().getDegree());
                                    }
                                    finish();
                                }
                            } else {
                                ShowToast.showToast(EditUserInfoActivity.this, getResources().getString(R.string.fail_json_str));
                            }
                        } else {
                            JsonOneObjectDTO<EditIndustry> dto = JsonUtils.getIndustry(result);
                            if (TextTools.isNull(dto)) {
                                ShowToast.showToast(EditUserInfoActivity.this, dto.getMsg());
                                if (dto.getCode() == 200) {
                                    MineFragment.isChannle = true;
                                    UserInfoActivity.isChannel = true;
                                    MainFragment.isMine = true;
                                    switch (type) {
                                        case 0://默认输入界面
                                            SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                            SaveTools.modfiyUserInfo(EditUserInfoActivity.this, key, value);
                                            break;
                                        case 1://地址界面
                                            break;
                                        case 2://行业
                                            if (TextTools.isNull(industryDTO)) {
                                                SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                                SaveTools.modfiyIndustryDTO(EditUserInfoActivity.this, industryDTO);
                                            }
                                            break;
                                        case 3://教育
                                            SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                            SaveTools.modfiyUserInfo(EditUserInfoActivity.this, key, value);
                                            break;
                                        case 4://性别
                                            SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                            SaveTools.modfiyUserInfo(EditUserInfoActivity.this, key, value);
                                            break;
                                        case 5://业务描述
                                            SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                            SaveTools.modfiyUserInfo(EditUserInfoActivity.this, key, value);
                                            break;
                                    }
                                    if (TextTools.isNull(dto.getResult().getDegree())) {
                                        SaveTools.modfiyUserInfo(EditUserInfoActivity.this, "degree", dto.getResult().getDegree());
                                    }
                                    finish();
                                }
                            } else {
                                ShowToast.showToast(EditUserInfoActivity.this, getResources().getString(R.string.fail_json_str));
                            }
                        }
                    } else {
                        ShowToast.showToast(EditUserInfoActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error both close the loader and show the connection-failure
                    // string. The user can then press save again.
                    if (loadingDialog != null) loadingDialog.dismiss();
                    ShowToast.showToast(EditUserInfoActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    ShowToast.showToast(EditUserInfoActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(this, getResources().getString(R.string.fail_server_connect_str));
        }
    }

    /**
     * 提交地址
     */
    private void modifyAddress(String id, final String address2, final String latitude, final String longitude) {
        // Submits the city id, detail text and coordinates in one request to the same update
        // endpoint that modifyUserInfo uses.
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams params = new RequestParams("https://app.demo-mall.example/api5.php/User/get_updateuser.html");
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            params.addBodyParameter("address", id);
            params.addBodyParameter("address2", address2);
            params.addBodyParameter("latitude", latitude);
            params.addBodyParameter("longitude", longitude);
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<AlertDTO> dto = JsonUtils.getAlertDTO(result);
                        if (TextTools.isNull(dto)) {
                            ShowToast.showToast(EditUserInfoActivity.this, dto.getMsg());
                            // On code 200 it persists the whole selected city as JSON (via Gson),
                            // plus the detail text and both coordinates. Only two refresh flags
                            // are raised here; MainFragment.isMine is not touched.
                            if (dto.getCode() == 200) {
                                MineFragment.isChannle = true;
                                UserInfoActivity.isChannel = true;
                                SaveTools.modfiyUserInfoIntact(EditUserInfoActivity.this, dto.getIntact());
                                SaveTools.modfiyUserInfo(EditUserInfoActivity.this, "address", new Gson().toJson(addressDTO_2));
                                SaveTools.modfiyUserInfo(EditUserInfoActivity.this, "address2", address2);
                                SaveTools.modfiyUserInfo(EditUserInfoActivity.this, "latitude", String.valueOf(latitude));
                                SaveTools.modfiyUserInfo(EditUserInfoActivity.this, "longitude", String.valueOf(longitude));
                                finish();
                            }
                        } else {
                            ShowToast.showToast(EditUserInfoActivity.this, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(EditUserInfoActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(EditUserInfoActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(EditUserInfoActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(this, "当前网络不可用,请检查网络");
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Loads the saved profile and copies its address into addressDTO_2. A save can then reuse
        // the stored city id without reopening the city list.
        userInfoDTO = SaveTools.getUserInfo(this);
        if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getAddress())) {
            addressDTO_2 = userInfoDTO.getAddress();
        }
    }

    /**
     * 显示弹窗信息
     *
     * @param view
     * @param type 弹窗类型  1 地址  2行业
     */
    private void showPopWindow(View view, int type) {
        // Fills a list popup from the cached static lists on SplashActivity. The popup is shown
        // only when the relevant list is available.
        PopupWindowListView labelPopupList = new PopupWindowListView(this);
        switch (type) {
            case 1:
                if (TextTools.isNull(SplashActivity.addressDTOs)) {
                    for (AddressDTO dto : SplashActivity.addressDTOs) {
                        labelPopupList.addAction(new PopupItem(dto));
                    }
                    labelPopupList.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
                        @Override
                        public void onItemClick(String title) {
                        }

                        @Override
                        public void onItemClick(String title, int position, String value) {
                            // Creates the address holder if no stored address was loaded. It then
                            // records the clicked item's id and name, which modifyAddress later
                            // sends and persists.
                            if (addressDTO_2 == null) {
                                addressDTO_2 = new AddressDTO_2();
                            }
                            addressDTO_2.setId(value);
                            addressDTO_2.setName(title);
                            edit_address_show_tv.setText(title);
                        }
                    });
                    labelPopupList.showPopDownRight(view);
                }
                break;
            case 2:
                if (SplashActivity.industryDTOs != null) {
                    for (IndustryDTO dto : SplashActivity.industryDTOs) {
                        labelPopupList.addAction(new PopupItem(dto));
                    }
                    labelPopupList.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
                        @Override
                        public void onItemClick(String title) {
                        }

                        @Override
                        public void onItemClick(String title, int position, String value) {
                            if (industryDTO == null) {
                                industryDTO = new IndustryDTO();
                            }
                            industryDTO.setId(value);
                            industryDTO.setName(title);
                            edit_industry_show_tv.setText(title);
                            // Qualified with EditUserInfoActivity.this because the listener's own
                            // value parameter shadows the field. The industry id becomes the value
                            // that the type 2 save submits.
                            EditUserInfoActivity.this.value = value;
                        }
                    });
                    labelPopupList.showPopDownRight(view);
                }
                break;
        }
    }

    /**
     * 获取地址和业务数据
     *
     * @param view
     * @param type
     */
    private void getAddressBusData(final View view, final int type) {
        // The cached address list decides between showing the popup right away and fetching. A
        // single fetch fills both the address list and the industry list.
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            showPopWindow(view, type);
        } else {
            if (NetWrokCheck.isCheck(EditUserInfoActivity.this)) {
                // No loading dialog is shown for this request; the popup appears once the data
                // arrives.
                RequestParams params = new RequestParams("http://app.demo-mall.example/api5.php/User/get_addresbus.html");
                Xutils.Post(params, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String result) {
                        if (TextTools.isNull(result)) {
                            JsonOneObjectDTO<AddressBussDTO> dto = JsonUtils.getAddressBussDTO(result);
                            if (TextTools.isNull(dto)) {
                                ShowToast.showToast(EditUserInfoActivity.this, dto.getMsg());
                                if (dto.getCode() == 200) {
                                    // The fetched lists are stored on SplashActivity's static
                                    // fields, so later popups on any screen can skip the request.
                                    SplashActivity.addressDTOs = dto.getResult().getAddress();
                                    SplashActivity.industryDTOs = dto.getResult().getBus();
                                    // The popup is skipped if the activity is finishing when the
                                    // response arrives, since there is no longer a window to
                                    // anchor it to.
                                    if (!isFinishing()) showPopWindow(view, type);
                                }
                            } else {
                                ShowToast.showToast(EditUserInfoActivity.this, "服务器返回为空");
                            }
                        }
                    }

                    @Override
                    public void callCancelBack() {
                        ShowToast.showToast(EditUserInfoActivity.this, "连接服务器失败，请重试");
                    }

                    @Override
                    public void callErrorBack() {
                        ShowToast.showToast(EditUserInfoActivity.this, "连接服务器失败，请重试");
                    }

                    @Override
                    public void callFinishBack() {

                    }
                });
            } else {
                ShowToast.showToast(this, "当前网络不可用，请检查网络");
            }
        }
    }
}
