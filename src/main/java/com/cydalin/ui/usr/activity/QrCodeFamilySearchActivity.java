/*
 * Scans a QR code holding a numeric id, looks up either a family or a user with it, and opens the
 * matching follow-up screen. prepareScan reads the launch extras that pick member or family mode
 * and, in family mode, fetches the families the current user is already bound to into familyList.
 * onScanResult checks the text's shape, refuses a code meant for the other mode, and hands the
 * parsed id to searchByType. A rejected scan or a failed lookup shows a toast and calls
 * startDecoderDelayed so scanning resumes. A found family or member opens a new screen, and the
 * member screen's result is relayed back by onActivityResult.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.settings.activity.SearchMemInfoActivity;
import com.cydalin.ui.view.CustomTitlebar;
import app.component.AppServices;

import java.util.List;

public class QrCodeFamilySearchActivity extends BaseQrCodeScanActivity {

    private static final String TAG = "QrCodeFamilySearchActivity";
    /**
     * Set in prepareScan from the "type" extra. It chooses member lookup over family lookup, and
     * also picks the error texts, the scan hint and the title.
     */
    private boolean isMemberSearch = false;
    /**
     * Families the current user is bound to, filled asynchronously by turnFlashOff. It stays null
     * in member mode and until that call returns; isInFamilyList then treats every family as not
     * linked.
     */
    private List<FamilyInfo> familyList;
    private boolean fromGuide = false;//从引导模式添加

    /**
     * 搜索家庭
     */
    private void searchHome(int homeId){
        // Shows the spinner. Both outcomes below dismiss it through dismissLoading.
        showLoading(ResourceUtils.getString(R.string.family_search_loading));
        SpLogger.logDebug(TAG,"searchHome:homeId="+homeId);
        AppServices.getFamilyManager().getHomeInfo("get_base_info", homeId, new ResultCallback<FamilyInfo>() {
            @Override
            public void onResultCallback(int rc, FamilyInfo result) {
                SpLogger.logDebug(TAG,"searchHome:"+result);
                // A code other than 200, or a null family, counts as not found, and the decoder is
                // restarted so the user can scan again instead of leaving the screen.
                if(rc != 200 || null == result){
                    ToastUtil.showShort(QrCodeFamilySearchActivity.this, R.string.qr_family_search_no_family_found);
                    // 延迟开始解码
                    startDecoderDelayed();
                } else {
                    // enterFamily opens the join screen and finishes this activity.
                    enterFamily(result);
                }

                dismissLoading();
            }
        });
    }

    //加载家庭成员信息
    private void searchMember(int userId){
        showLoading(ResourceUtils.getString(R.string.family_search_loading));
        SpLogger.logDebug(TAG,"searchMember:userId="+userId);
        // Looks the scanned id up as a user, using the same 200-and-non-null rule as searchHome.
        AppServices.getComponents().getUserManager().getUserManager().getUserBaseInfo("getUserBaseInfo", userId, new ResultCallback<UserBaseInfo>() {
            @Override
            public void onResultCallback(int rc, UserBaseInfo result) {
                // Here the spinner is dismissed before the branch, so it is gone before the member
                // screen starts.
                dismissLoading();
                if(rc != 200 || null == result) {
                    ToastUtil.showShort(QrCodeFamilySearchActivity.this, R.string.qr_member_search_no_family_found);
                    startDecoderDelayed();
                }else{
                    // Does not finish: the member screen is opened for a result, and
                    // onActivityResult decides whether to leave.
                    openMemberInfo(result);
                }

            }
        });
    }

    // 获取当前用户已绑定的家庭列表
    private void turnFlashOff(){
        // Stores the bound-family list exactly as delivered, null or not. enterFamily reads it
        // later, so a scan that resolves before this returns sees no existing link.
        AppServices.getFamilyManager().getHomesByUser("get_family_user_bind", new ResultCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int rc, List<FamilyInfo> result) {
                familyList = result;
            }
        });
    }

    private String getNoResultHint(){
        return isMemberSearch ? ResourceUtils.getString(R.string.qr_member_search_no_scan_result) :
                ResourceUtils.getString(R.string.qr_family_search_no_scan_result);
    }

    private void enterFamily(FamilyInfo familyInfo){
        // isLinked tells the join screen whether the user already belongs to this family;
        // fromGuide is passed through unchanged.
        boolean isLinked = isInFamilyList(familyInfo.id);
        AppNavigator.openApplyJoinFamily(this, familyInfo, isLinked, fromGuide);
        finish();
    }

    private boolean isInFamilyList(int familyId){
        boolean isLinked = false;
        if(null != familyList){
            // Linear search by id that stops at the first match; a null list gives false.
            for(FamilyInfo fi : familyList){
                if(fi.id == familyId){
                    isLinked = true;
                    break;
                }
            }
        }

        return isLinked;
    }

    private void searchByType(int code){
        // code is the numeric id parsed from the part of the scanned text before the first '#'.
        if(isMemberSearch){
            searchMember(code);
        } else {
            searchHome(code);
        }
    }

    @Override
    protected void prepareScan() {
        Intent intent = getIntent();
        if(null != intent) {
            // Only type 1 selects member mode; a missing extra (-1) or any other value keeps
            // family mode.
            int type = intent.getIntExtra("type", -1);
            this.isMemberSearch = (type == 1);
            fromGuide = intent.getBooleanExtra("from_guide", false);
        }

        // The bound-family list is only read by enterFamily, which only family mode reaches.
        if(!isMemberSearch) {
            turnFlashOff();
        }
    }

    @Override
    protected void onScanResult(String s) {
        // Null or empty text shows the mode-specific hint and keeps scanning.
        if(TextUtils.isEmpty(s)){
            ToastUtil.showShort(this, getNoResultHint());
            startDecoderDelayed();
            return;
        }

        //先判断是否是合法的二维码
        String[] splits = s.split("#");
        // Expected form is "<id>#<tag>". For "123#homeid" the parts are "123" and "homeid". Plain
        // "123", or "123#" (String.split drops trailing empty strings), gives one part and falls
        // through to the no-result hint.
        if(splits.length > 1) {
            //判读是否是正确的家庭二维码
            if (!isMemberSearch && null != splits[1] && splits[1].equals("userid")) {
                ToastUtil.showShort(this, R.string.qr_family_search_scan_wrong_result);
                startDecoderDelayed();
            } else if(isMemberSearch && null != splits[1] && splits[1].equals("homeid")) {//判断是否是正确的用户二维码
                ToastUtil.showShort(this, R.string.qr_member_search_scan_wrong_result);
                startDecoderDelayed();
            } else { //数据是正确的
                try {
                    // "abc#homeid", or a number beyond int range, fails parsing and is reported as
                    // a wrong code.
                    int code = Integer.parseInt(splits[0]);
                    searchByType(code);
                } catch (NumberFormatException e) {
                    ToastUtil.showShort(this, isMemberSearch ? R.string.qr_member_search_scan_wrong_result
                            : R.string.qr_family_search_scan_wrong_result);
                    startDecoderDelayed();
                }
            }
        } else {
            ToastUtil.showShort(this, getNoResultHint());
            // 延迟开始解码
            startDecoderDelayed();
        }
    }

    @Override
    protected String getScanHint() {
        return (isMemberSearch ? ResourceUtils.getString(R.string.qr_member_search_scan_code_hint) :
                ResourceUtils.getString(R.string.qr_family_search_scan_code_hint));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1230 is the request code openMemberInfo uses. The activity finishes whatever the result
        // code.
        if(requestCode == 1230){
            // Only on RESULT_OK is "type" = 1 passed back to the caller.
            if(RESULT_OK == resultCode){
                Intent i = new Intent();
                i.putExtra("type", 1);
                setResult(RESULT_OK, i);
            }
            finish();
        }
    }

    @Override
    protected void setupTitlebar(CustomTitlebar titlebar) {
        titlebar.showBackAndTitle(ResourceUtils.getString(isMemberSearch ? R.string.searchmem_title : R.string.family_join_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // Only the left image button is handled; it closes the scanner.
                switch (buttonType) {
                    case LeftimgBtn: {
                        finish();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        titlebar.setBottomLineVisibility(false);
        titlebar.setTitleTxtColors(ResourceUtils.getColor(R.color.public_color_white));
        titlebar.setBackImg(R.drawable.btn_titlebar_back_white);
    }

    private void openMemberInfo(UserBaseInfo userinfo){

        Intent intent = new Intent(this, SearchMemInfoActivity.class);
        // Passed as an Intent extra, so putExtra accepts UserBaseInfo only as a Parcelable or
        // Serializable.
        intent.putExtra("user", userinfo);
        startActivityForResult(intent, 1230);

    }
}
