/*
 * Turns the IntelligentBean's condition list into doorbell SceneTrigger selections and back again,
 * and tracks the family member used by the family-recognition trigger. restoreState takes the bean
 * from the fragment arguments. loadCndTriggers parses each saved CndBean, where face subjoin
 * entries tell family from stranger and hold the saved member, and reports matches to the view.
 * toggleTrigger clears the bean and writes one condition for the checked item. start fills the
 * member from the current user; parseTrigger and handleActivityResult can replace that member.
 */
package com.cydalin.ui.onekey.trigger.device.doorbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.component.AppServices;

import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.onekey.trigger.device.OnekeySelectMemActivity;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

public class DoorBellTriggerPresenter extends DoorBellPresenterBase {

    /**
     * Must be set by restoreState before loadCndTriggers or toggleTrigger runs, since both read it
     * directly.
     */
    private IntelligentBean intelligentBean;

    /**
     * Member written into the DOOR_BELL_3 condition; userId below 1 means none is chosen.
     */
    private String userName;
    private int userId;


    public String getUserName() {
        return userName;
    }

    @Override
    public void start() {
        loadUser();
    }

    private void loadUser() {
        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        userId = userComponent.getCurrentUserId();
        userName = getDisplayName(userComponent.getUser());
    }

    private String getDisplayName(User user) {
        // Uses name first, then phone, then email, whichever is first non-empty. Returns null when
        // all three are empty.
        if (!TextUtils.isEmpty(user.name)) {
            return user.name;
        } else if (!TextUtils.isEmpty(user.phone)) {
            return user.phone;
        } else if (!TextUtils.isEmpty(user.email)) {
            return user.email;
        }
        return null;
    }

    public void restoreState(Activity activity, Bundle bundle) {
        if (bundle != null)
            intelligentBean = (IntelligentBean) bundle.getSerializable("intelligent_bean");

        // Finishes the host activity when there is no bean, since this screen can't edit
        // conditions without one.
        if (intelligentBean == null && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void loadCndTriggers() {
        ArrayList<CndBean> list = intelligentBean.getCndList();
        // Returns early when ListUtils reports that the bean has no conditions.
        if (!ListUtils.isNotEmpty(list)) {
            return;
        }

        for (CndBean cnd : list) {
            if (cnd == null) continue;
            SceneTrigger sceneTrigger = parseTrigger(cnd);
            // Conditions that map to no known trigger are skipped, and so is the callback when no
            // view is attached.
            if (sceneTrigger != null && getView() != null)
                getView().setTriggerChecked(sceneTrigger);
        }
    }


    public void openUserSelect(Activity activity) {
        Intent itSelectMem = new Intent(activity, OnekeySelectMemActivity.class);
        itSelectMem.putExtra("userId", userId);
        // handleActivityResult matches this same 0x88 request code.
        activity.startActivityForResult(itSelectMem, 0x88);
    }

    public void toggleTrigger(SettingItemView settingItemView) {
        // Clearing first keeps the bean at one condition at most. An unchecked item leaves the
        // bean with no conditions.
        intelligentBean.clearCndBean();
        if (settingItemView.getCheck()) {
            // The item's title text is mapped back to its trigger; a title that matches no
            // doorbell trigger writes nothing.
            SceneTrigger sceneTrigger = SceneTrigger.getDoorBellTrigger(settingItemView.getTitleTextView().getText().toString());
            if (sceneTrigger == null) return;

            switch (sceneTrigger) {
                case DOOR_BELL_3:
                    // With no valid member, for example userId -1 from a picker result without an
                    // id, the family condition is left out and the bean stays empty.
                    if (userId < 1) {
                        return;
                    }
                    // face_result "2" here and "1" for DOOR_BELL_4 must match the values
                    // parseTrigger maps back to these triggers.
                    SceneSubjoinBeanForV5 sceneSubjoinBeanForV51 = new SceneSubjoinBeanForV5("face_result", "2", "==");
                    SceneSubjoinBeanForV5 sceneSubjoinBeanForV52 = new SceneSubjoinBeanForV5("face_user_id", String.valueOf(userId), "==");
                    SceneSubjoinBeanForV5 sceneSubjoinBeanForV53 = new SceneSubjoinBeanForV5("percent", "USER_FACE_PERCENT", ">=");
                    SceneSubjoinBeanForV5 sceneSubjoinBeanForV54 = new SceneSubjoinBeanForV5("__USER_NAME__", userName, "!=");
                    ArrayList<SceneSubjoinBeanForV5> subjoin1 = new ArrayList<>(4);
                    subjoin1.add(sceneSubjoinBeanForV51);
                    subjoin1.add(sceneSubjoinBeanForV52);
                    subjoin1.add(sceneSubjoinBeanForV53);
                    subjoin1.add(sceneSubjoinBeanForV54);
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(), sceneTrigger.getTriggerValue(), subjoin1);
                    break;
                case DOOR_BELL_4:
                    SceneSubjoinBeanForV5 sceneSubjoinBeanForV5 = new SceneSubjoinBeanForV5("face_result", "1", "==");
                    ArrayList<SceneSubjoinBeanForV5> subjoin = new ArrayList<>(1);
                    subjoin.add(sceneSubjoinBeanForV5);
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(), sceneTrigger.getTriggerValue(), subjoin);
                    break;
                default:
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(), sceneTrigger.getTriggerValue());
                    break;
            }
        }
    }

    private SceneTrigger parseTrigger(CndBean cnd) {
        // The base trigger comes from the condition's key, comparator and value. A face_result
        // subjoin entry then overrides it: "1" gives DOOR_BELL_4 and "2" gives DOOR_BELL_3.
        SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(CategoryType.Doorbell, "", String.valueOf(cnd.key), cnd.cmp, cnd.val);
        ArrayList<SceneSubjoinBeanForV5> subjoin = cnd.subjoin;
        if (subjoin == null || subjoin.isEmpty()) return sceneTrigger;

        for (SceneSubjoinBeanForV5 condition : cnd.subjoin) {
            if (condition.key.equals("face_result") && condition.value.equals("1")) {
                sceneTrigger = SceneTrigger.DOOR_BELL_4;
            } else if (condition.key.equals("face_result") && condition.value.equals("2")) {
                sceneTrigger = SceneTrigger.DOOR_BELL_3;
            }
            // Restores the saved member into this presenter as a side effect. Integer.parseInt
            // throws NumberFormatException if the stored id is not a decimal integer.
            if ("face_user_id".equals(condition.key)) {
                userId = Integer.parseInt(condition.value);
            }
            if ("__USER_NAME__".equals(condition.key)) {
                userName = condition.value;
            }
        }

        return sceneTrigger;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == 0x88) {
            // Without data the previous member is kept, but the view still refreshes and rewrites
            // the condition.
            if (data != null) {
                userId = data.getIntExtra("userId", -1);
                userName = data.getStringExtra("nickname");
            }

            if (getView() != null)
                getView().refreshFamilyName();
        }
    }
}
