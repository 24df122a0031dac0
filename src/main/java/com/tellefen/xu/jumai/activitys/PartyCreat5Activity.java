package com.tellefen.xu.jumai.activitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.JuMaiData;
import com.tellefen.xu.jumai.bean.AddressBussDTO;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.CooperationAddressDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MyPutPartyFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.FlowLayout;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowListView;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 发起/编辑活动（extras "partyDTO" + "from"="MyPutActivity" 为编辑）。
 * 保存后进入 PreviewActivity 预览并发布；发布成功后 PreviewActivity 关闭本界面（context）。
 * 场地: CooperationAddressActivity，说明: PartyExplainWebViewActivity，坐标: BaiDuMapPickUpActivity。
 */
public class PartyCreat5Activity extends BaseActivity {

    /**
     * 正在编辑的界面，PreviewActivity 发布后将其关闭
     */
    public static Activity context;

    private static final int REQUEST_EXPLAIN = 1;/*活动说明*/
    private static final int REQUEST_VENUE = 2;/*合作场地*/
    private static final int REQUEST_MAP = 3;/*地图坐标*/
    private static final int RESULT_EXPLAIN = 1;/*PartyExplainWebViewActivity 的返回码*/
    private static final int RESULT_VENUE = 2;/*CooperationAddressActivity 的返回码*/

    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private RadioGroup party_creat5_type_rg;
    private RadioButton party_creat5_type_coffee_rb;
    private RadioButton party_creat5_type_eat_rb;
    private RadioButton party_creat5_type_meet_rb;
    private RadioButton party_creat5_type_other_rb;
    private EditText party_creat5_title_et;
    private TextView party_creat5_time_tv;
    private TextView party_creat5_city_tv;
    private TextView party_creat5_venue_tv;
    private EditText party_creat5_address_et;
    private TextView party_creat5_jw_tv;
    private EditText party_creat5_invite_et;
    private RadioGroup party_creat5_pay_rg;
    private RadioButton party_creat5_pay_my_rb;
    private RadioButton party_creat5_pay_aa_rb;
    private RadioButton party_creat5_pay_other_rb;
    private LinearLayout party_creat5_pay_aa_ll;
    private EditText party_creat5_pay_aa_et;
    private CheckBox party_creat5_online_pay_cb;
    private TextView party_creat5_explain_tv;
    private CheckBox party_creat5_open_cb;
    private CheckBox party_creat5_circle_my_cb;
    private FlowLayout party_creat5_circle_my_fl;

    private int party_type = 1;//1.咖啡2.吃货3.找人陪4.其他
    private int party_pay_type = 1;//1：我请，2：AA，3：其他
    private int type = 1;//1.公开 2.不公开
    private AddressDTO_2 addressDTO_2;//城市
    private CooperationAddressDTO cooperationAddressDTO;//合作场地
    private String venueName;//编辑时已有的场地名称
    private boolean isCooperation = false;
    private String latitude;
    private String longitude;
    private String content;//活动说明(HTML)
    private String date;//yyyy-MM-dd HH:mm
    private PartyDTO partyDTO;
    private String playid;//已保存的活动id
    private String from;
    private UserInfoDTO userInfoDTO;
    private LoadingDialog loadingDialog;
    private List<CircleDTO> listCircleDTO;
    private CircleDTO circleDTO;//选中的圈子

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_creat_5);
        context = this;
        partyDTO = (PartyDTO) getIntent().getSerializableExtra("partyDTO");
        from = getIntent().getStringExtra("from");
        userInfoDTO = SaveTools.getUserInfo(this);
        init();
        setListent();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setRightText("预览");
        if ("MyPutActivity".equals(from) && TextTools.isNull(partyDTO)) {
            tbt.setTitleText("编辑活动");
            setShowText();
        } else {
            tbt.setTitleText(getResources().getString(R.string.creat_party_str));
        }
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                inPutContent();
            }
        });
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        party_creat5_type_rg = (RadioGroup) findViewById(R.id.party_creat5_type_rg);
        party_creat5_type_coffee_rb = (RadioButton) findViewById(R.id.party_creat5_type_coffee_rb);
        party_creat5_type_eat_rb = (RadioButton) findViewById(R.id.party_creat5_type_eat_rb);
        party_creat5_type_meet_rb = (RadioButton) findViewById(R.id.party_creat5_type_meet_rb);
        party_creat5_type_other_rb = (RadioButton) findViewById(R.id.party_creat5_type_other_rb);
        party_creat5_title_et = (EditText) findViewById(R.id.party_creat5_title_et);
        party_creat5_time_tv = (TextView) findViewById(R.id.party_creat5_time_tv);
        party_creat5_city_tv = (TextView) findViewById(R.id.party_creat5_city_tv);
        party_creat5_venue_tv = (TextView) findViewById(R.id.party_creat5_venue_tv);
        party_creat5_address_et = (EditText) findViewById(R.id.party_creat5_address_et);
        party_creat5_jw_tv = (TextView) findViewById(R.id.party_creat5_jw_tv);
        party_creat5_invite_et = (EditText) findViewById(R.id.party_creat5_invite_et);
        party_creat5_pay_rg = (RadioGroup) findViewById(R.id.party_creat5_pay_rg);
        party_creat5_pay_my_rb = (RadioButton) findViewById(R.id.party_creat5_pay_my_rb);
        party_creat5_pay_aa_rb = (RadioButton) findViewById(R.id.party_creat5_pay_aa_rb);
        party_creat5_pay_other_rb = (RadioButton) findViewById(R.id.party_creat5_pay_other_rb);
        party_creat5_pay_aa_ll = (LinearLayout) findViewById(R.id.party_creat5_pay_aa_ll);
        party_creat5_pay_aa_et = (EditText) findViewById(R.id.party_creat5_pay_aa_et);
        party_creat5_online_pay_cb = (CheckBox) findViewById(R.id.party_creat5_online_pay_cb);
        party_creat5_explain_tv = (TextView) findViewById(R.id.party_creat5_explain_tv);
        party_creat5_open_cb = (CheckBox) findViewById(R.id.party_creat5_open_cb);
        party_creat5_circle_my_cb = (CheckBox) findViewById(R.id.party_creat5_circle_my_cb);
        party_creat5_circle_my_fl = (FlowLayout) findViewById(R.id.party_creat5_circle_my_fl);
        party_creat5_title_et.requestFocus();
        party_creat5_explain_tv.setMaxLines(3);
        // 默认城市：地址列表的第一个
        if (TextTools.isNull(SplashActivity.addressDTOs) && SplashActivity.addressDTOs.size() > 0) {
            addressDTO_2 = new AddressDTO_2();
            addressDTO_2.setId(SplashActivity.addressDTOs.get(0).getId());
            addressDTO_2.setName(SplashActivity.addressDTOs.get(0).getName());
            party_creat5_city_tv.setText(addressDTO_2.getName());
        }
    }

    /**
     * 编辑时显示原有内容
     */
    void setShowText() {
        playid = TextTools.isNull(partyDTO.getId()) ? partyDTO.getId() : partyDTO.getPlayid();
        if (TextTools.isNull(partyDTO.getZhuti())) {
            switch (partyDTO.getZhuti()) {
                case "2":
                    party_creat5_type_eat_rb.setChecked(true);
                    break;
                case "3":
                    party_creat5_type_meet_rb.setChecked(true);
                    break;
                case "4":
                    party_creat5_type_other_rb.setChecked(true);
                    break;
                default:
                    party_creat5_type_coffee_rb.setChecked(true);
                    break;
            }
        }
        if (TextTools.isNull(partyDTO.getTitle())) {
            party_creat5_title_et.setText(partyDTO.getTitle());
        }
        if (TextTools.isNull(partyDTO.getDate())) {
            date = partyDTO.getDate().length() > 16 ? partyDTO.getDate().substring(0, 16) : partyDTO.getDate();
            party_creat5_time_tv.setText(date);
        }
        if (TextTools.isNull(partyDTO.getCityid())) {
            AddressDTO_2 city = findCity(partyDTO.getCityid());
            if (city != null) {
                addressDTO_2 = city;
                party_creat5_city_tv.setText(city.getName());
            }
        }
        if (TextTools.isNull(partyDTO.getAddress())) {
            party_creat5_address_et.setText(partyDTO.getAddress());
        }
        if (partyDTO.getIs_cooperation() == 1 && TextTools.isNull(partyDTO.getVenue_name())) {
            isCooperation = true;
            venueName = partyDTO.getVenue_name();
            party_creat5_venue_tv.setText(venueName);
        }
        if (TextTools.isNull(partyDTO.getLatitude()) && TextTools.isNull(partyDTO.getLongitude())
                && !"0.0".equals(partyDTO.getLatitude()) && !"0.0".equals(partyDTO.getLongitude())) {
            latitude = partyDTO.getLatitude();
            longitude = partyDTO.getLongitude();
            party_creat5_jw_tv.setText("已选");
        }
        if (TextTools.isNull(partyDTO.getNumber())) {
            party_creat5_invite_et.setText(partyDTO.getNumber());
        }
        if (TextTools.isNull(partyDTO.getPlaymoney())) {
            switch (partyDTO.getPlaymoney()) {
                case "2":
                    party_creat5_pay_aa_rb.setChecked(true);
                    if (TextTools.isNull(partyDTO.getMoney())) {
                        party_creat5_pay_aa_et.setText(partyDTO.getMoney());
                    }
                    party_creat5_online_pay_cb.setChecked("1".equals(partyDTO.getIf_online_pay()));
                    break;
                case "3":
                    party_creat5_pay_other_rb.setChecked(true);
                    break;
                default:
                    party_creat5_pay_my_rb.setChecked(true);
                    break;
            }
        }
        if (TextTools.isNull(partyDTO.getInfo())) {
            setContent(partyDTO.getInfo());
        }
        if ("2".equals(partyDTO.getType())) {
            party_creat5_open_cb.setChecked(false);
        }
        if (TextTools.isNull(partyDTO.getCircleid()) && !"0".equals(partyDTO.getCircleid())) {
            circleDTO = new CircleDTO();
            circleDTO.setId(partyDTO.getCircleid());
            party_creat5_circle_my_cb.setChecked(true);
        }
    }

    /**
     * 按城市id在地址列表中查找城市
     */
    private AddressDTO_2 findCity(String cityId) {
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            for (AddressDTO province : SplashActivity.addressDTOs) {
                if (cityId.equals(province.getId())) {
                    AddressDTO_2 city = new AddressDTO_2();
                    city.setId(province.getId());
                    city.setName(province.getName());
                    return city;
                }
                if (province.getSubregion() != null) {
                    for (AddressDTO_2 city : province.getSubregion()) {
                        if (cityId.equals(city.getId())) {
                            return city;
                        }
                    }
                }
            }
        }
        return null;
    }

    void setListent() {
        party_creat5_type_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.party_creat5_type_eat_rb:
                        party_type = 2;
                        break;
                    case R.id.party_creat5_type_meet_rb:
                        party_type = 3;
                        break;
                    case R.id.party_creat5_type_other_rb:
                        party_type = 4;
                        break;
                    default:
                        party_type = 1;
                        break;
                }
            }
        });
        party_creat5_pay_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.party_creat5_pay_aa_rb:
                        party_pay_type = 2;
                        party_creat5_pay_aa_ll.setVisibility(View.VISIBLE);
                        break;
                    case R.id.party_creat5_pay_other_rb:
                        party_pay_type = 3;
                        party_creat5_pay_aa_ll.setVisibility(View.GONE);
                        break;
                    default:
                        party_pay_type = 1;
                        party_creat5_pay_aa_ll.setVisibility(View.GONE);
                        break;
                }
            }
        });
        party_creat5_open_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                type = isChecked ? 1 : 2;
            }
        });
        party_creat5_circle_my_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    party_creat5_circle_my_fl.setVisibility(View.VISIBLE);
                    if (listCircleDTO == null) {
                        getCircleMyAll();
                    } else {
                        setCircleMyFlowLayout();
                    }
                } else {
                    circleDTO = null;
                    party_creat5_circle_my_fl.setVisibility(View.GONE);
                }
            }
        });
        party_creat5_venue_tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 长按取消合作场地
                isCooperation = false;
                cooperationAddressDTO = null;
                venueName = null;
                party_creat5_venue_tv.setText("");
                return true;
            }
        });
        setOnClick(party_creat5_time_tv);
        setOnClick(party_creat5_city_tv);
        setOnClick(party_creat5_venue_tv);
        setOnClick(party_creat5_jw_tv);
        setOnClick(party_creat5_explain_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.party_creat5_time_tv:
                showDateDialog();
                break;
            case R.id.party_creat5_city_tv:
                getAddressBusData(v);
                break;
            case R.id.party_creat5_venue_tv:
                startActivityForResult(new Intent(this, CooperationAddressActivity.class), REQUEST_VENUE);
                break;
            case R.id.party_creat5_jw_tv:
                startActivityForResult(new Intent(this, BaiDuMapPickUpActivity.class), REQUEST_MAP);
                break;
            case R.id.party_creat5_explain_tv:
                Intent intent = new Intent(this, PartyExplainWebViewActivity.class);
                if (TextTools.isNull(content)) {
                    intent.putExtra("content", content);
                }
                startActivityForResult(intent, REQUEST_EXPLAIN);
                break;
        }
    }

    /**
     * 选择日期和时间
     */
    private void showDateDialog() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                Calendar now = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(PartyCreat5Activity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        date = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", year, monthOfYear + 1, dayOfMonth, hourOfDay, minute);
                        party_creat5_time_tv.setText(date);
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * 显示活动说明
     */
    private void setContent(String html) {
        content = html;
        if (TextTools.isNull(html)) {
            party_creat5_explain_tv.setText(Html.fromHtml(html).toString().trim());
        } else {
            party_creat5_explain_tv.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EXPLAIN:
                if (resultCode == RESULT_EXPLAIN && data != null) {
                    setContent(data.getStringExtra("content"));
                }
                break;
            case REQUEST_VENUE:
                if (resultCode == RESULT_VENUE && data != null && data.getSerializableExtra("cooperationAddressDTO") != null) {
                    cooperationAddressDTO = (CooperationAddressDTO) data.getSerializableExtra("cooperationAddressDTO");
                    isCooperation = true;
                    venueName = cooperationAddressDTO.getVenue_name();
                    party_creat5_venue_tv.setText(venueName);
                    if (TextTools.isNull(cooperationAddressDTO.getVenue_address())) {
                        party_creat5_address_et.setText(cooperationAddressDTO.getVenue_address());
                    }
                }
                break;
            case REQUEST_MAP:
                // BaiDuMapPickUpActivity 以返回码 0 返回坐标，只看数据
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("latitude")) {
                    latitude = String.valueOf(data.getDoubleExtra("latitude", 0));
                    longitude = String.valueOf(data.getDoubleExtra("longitude", 0));
                    party_creat5_jw_tv.setText("已选");
                    String address = data.getStringExtra("address");
                    if (TextTools.isNull(address) && !TextTools.isNull(party_creat5_address_et.getText().toString().trim())) {
                        party_creat5_address_et.setText(address);
                    }
                }
                break;
        }
    }

    /**
     * 检查输入
     */
    private void inPutContent() {
        String title = party_creat5_title_et.getText().toString().trim();
        String address = party_creat5_address_et.getText().toString().trim();
        String invite = party_creat5_invite_et.getText().toString().trim();
        if (!TextTools.isNull(title)) {
            ShowToast.showToast(this, "标题不能为空");
            return;
        }
        if (!TextTools.isNull(date)) {
            ShowToast.showToast(this, "时间不能为空");
            return;
        }
        if (!TextTools.isNull(addressDTO_2) || !TextTools.isNull(addressDTO_2.getId())) {
            ShowToast.showToast(this, "请选择城市");
            return;
        }
        if (!TextTools.isNull(address)) {
            ShowToast.showToast(this, "地址不能为空");
            return;
        }
        if (!isCooperation && (!TextTools.isNull(longitude) || !TextTools.isNull(latitude))) {
            ShowToast.showToast(this, "请拾取坐标");
            return;
        }
        if (!TextTools.isNull(invite)) {
            ShowToast.showToast(this, "邀请人数不能为空");
            return;
        }
        String money = null;
        if (party_pay_type == 2) {
            money = party_creat5_pay_aa_et.getText().toString().trim();
            if (!TextTools.isNull(money)) {
                ShowToast.showToast(this, "请输入人均消费金额");
                return;
            }
        }
        if (!TextTools.isNull(content)) {
            ShowToast.showToast(this, "说明不能为空");
            return;
        }
        savePartyHttp(title, address, invite, money);
    }

    /**
     * 保存活动（新建或修改），成功后预览
     */
    private void savePartyHttp(String title, String address, String invite, String money) {
        if (!NetWrokCheck.isCheck(this)) {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setText("请稍候...");
        RequestParams params = new RequestParams(JuMaiData.PRATY_ADD_MODIFY_URL);
        params.addBodyParameter("uid", userInfoDTO.getUid());
        params.addBodyParameter("pwd", userInfoDTO.getPwd());
        if (TextTools.isNull(playid)) {
            params.addBodyParameter("playid", playid);
        }
        params.addBodyParameter("title", title);
        params.addBodyParameter("zhuti", String.valueOf(party_type));
        params.addBodyParameter("date", date + ":00");
        params.addBodyParameter("cityid", addressDTO_2.getId());
        params.addBodyParameter("address", address);
        if (TextTools.isNull(longitude) && TextTools.isNull(latitude)) {
            params.addBodyParameter("longitude", longitude);
            params.addBodyParameter("latitude", latitude);
        }
        params.addBodyParameter("is_cooperation", isCooperation ? "1" : "0");
        if (isCooperation && cooperationAddressDTO != null) {
            params.addBodyParameter("venue_id", cooperationAddressDTO.getVenue_id());
        }
        if (isCooperation && TextTools.isNull(venueName)) {
            params.addBodyParameter("venue_name", venueName);
        }
        params.addBodyParameter("number", invite);
        params.addBodyParameter("playmoney", String.valueOf(party_pay_type));
        if (party_pay_type == 2) {
            params.addBodyParameter("money", money);
            params.addBodyParameter("if_online_pay", party_creat5_online_pay_cb.isChecked() ? "1" : "0");
        }
        params.addBodyParameter("info", content);
        params.addBodyParameter("type", String.valueOf(type));
        if (TextTools.isNull(circleDTO) && TextTools.isNull(circleDTO.getId())) {
            params.addBodyParameter("circleid", circleDTO.getId());
        }
        Xutils.Post(params, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (!TextTools.isNull(json)) {
                    ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_data_str));
                    return;
                }
                JsonOneObjectDTO<PartyDTO> dto = JsonUtils.getPartyDTO(json);
                if (!TextTools.isNull(dto)) {
                    ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_json_str));
                    return;
                }
                if (dto.getCode() != 200) {
                    ShowToast.showToast(PartyCreat5Activity.this, dto.getMsg());
                    return;
                }
                PartyDTO saved = TextTools.isNull(dto.getResult()) ? dto.getResult() : new PartyDTO();
                if (saved.getPlayid() == null) {
                    saved.setPlayid(saved.getId());
                }
                if (saved.getId() == null) {
                    saved.setId(saved.getPlayid());
                }
                if (saved.getUrl() == null) {
                    saved.setUrl(saved.getPlay_url());
                }
                if (TextTools.isNull(saved.getUrl()) && !saved.getUrl().contains("?")) {
                    // 活动页面地址需带上活动id（PreviewActivity 直接加载该地址）
                    saved.setUrl(saved.getUrl() + "?id=" + saved.getPlayid() + "&uid=" + userInfoDTO.getUid());
                }
                if (TextTools.isNull(saved.getPlayid())) {
                    // 再次保存时修改同一个活动
                    playid = saved.getPlayid();
                }
                MyPutPartyFragment.isChannel = true;
                if (MyPutPartyInfoActivity.getActivity() != null) {
                    MyPutPartyInfoActivity.getActivity().finish();
                }
                Intent intent = new Intent(PartyCreat5Activity.this, PreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("partyPreviewUrl", saved);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void callCancelBack() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callErrorBack() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callFinishBack() {

            }
        });
    }

    /**
     * 城市列表（没有缓存时先获取）
     */
    private void getAddressBusData(final View view) {
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            showPopWindow(view);
            return;
        }
        if (!NetWrokCheck.isCheck(this)) {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            return;
        }
        RequestParams params = new RequestParams(JuMaiData.ADDRESS_BUS_URL);
        Xutils.Post(params, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (!TextTools.isNull(json)) {
                    ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_data_str));
                    return;
                }
                JsonOneObjectDTO<AddressBussDTO> dto = JsonUtils.getAddressBussDTO(json.replace("null", "\"\""));
                if (TextTools.isNull(dto) && dto.getCode() == 200 && TextTools.isNull(dto.getResult())) {
                    SplashActivity.addressDTOs = dto.getResult().getAddress();
                    SplashActivity.industryDTOs = dto.getResult().getBus();
                    showPopWindow(view);
                } else if (TextTools.isNull(dto)) {
                    ShowToast.showToast(PartyCreat5Activity.this, dto.getMsg());
                } else {
                    ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_json_str));
                }
            }

            @Override
            public void callFinishBack() {
            }

            @Override
            public void callCancelBack() {
                ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callErrorBack() {
                ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_connect_str));
            }
        });
    }

    private void showPopWindow(View view) {
        if (!TextTools.isNull(SplashActivity.addressDTOs)) {
            return;
        }
        PopupWindowListView listView = new PopupWindowListView(this);
        for (AddressDTO dto : SplashActivity.addressDTOs) {
            listView.addAction(new PopupItem(dto));
        }
        listView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
            @Override
            public void onItemClick(String title, int position, String id) {
                if (addressDTO_2 == null) {
                    addressDTO_2 = new AddressDTO_2();
                }
                addressDTO_2.setId(id);
                addressDTO_2.setName(title);
                party_creat5_city_tv.setText(title);
            }

            @Override
            public void onItemClick(String title) {

            }
        });
        listView.showPopDownLeft(view);
    }

    /**
     * 我的圈子（发布到圈子时选择）
     */
    void getCircleMyAll() {
        if (!NetWrokCheck.isCheck(this)) {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setText(getResources().getString(R.string.please_wait_str));
        RequestParams params = new RequestParams(JuMaiData.CIRCLE_MY_ALL);
        params.addBodyParameter("uid", userInfoDTO.getUid());
        params.addBodyParameter("pwd", userInfoDTO.getPwd());
        Xutils.Post(params, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (!TextTools.isNull(json)) {
                    ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_data_str));
                    return;
                }
                JsonOneListObjectDTO<CircleDTO> dto = JsonUtils.getCircleList(json);
                if (!TextTools.isNull(dto)) {
                    ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_json_str));
                    return;
                }
                if (TextTools.isNull(dto.getResult()) && dto.getResult().size() > 0) {
                    listCircleDTO = dto.getResult();
                } else {
                    listCircleDTO = new ArrayList<>();
                    ShowToast.showToast(PartyCreat5Activity.this, TextTools.isNull(dto.getMsg()) ? dto.getMsg() : "暂无圈子");
                }
                setCircleMyFlowLayout();
            }

            @Override
            public void callFinishBack() {

            }

            @Override
            public void callCancelBack() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callErrorBack() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_connect_str));
            }
        });
    }

    void setCircleMyFlowLayout() {
        party_creat5_circle_my_fl.removeAllViews();
        if (listCircleDTO == null) {
            return;
        }
        for (final CircleDTO circle : listCircleDTO) {
            TextView item_tv = new TextView(this);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(8, 8, 8, 8);
            item_tv.setLayoutParams(lp);
            item_tv.setPadding(20, 10, 20, 10);
            item_tv.setText(circle.getTitle());
            boolean selected = TextTools.isNull(circleDTO) && TextTools.isNull(circleDTO.getId()) && circleDTO.getId().equals(circle.getId());
            if (selected) {
                item_tv.setBackgroundResource(R.drawable.bg_text_blue_normal);
                item_tv.setTextColor(getResources().getColor(R.color.white));
            } else {
                item_tv.setBackgroundResource(R.drawable.bg_text_grey);
                item_tv.setTextColor(getResources().getColor(R.color.grey_66));
            }
            item_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    circleDTO = circle;
                    setCircleMyFlowLayout();
                }
            });
            party_creat5_circle_my_fl.addView(item_tv);
        }
    }
}
