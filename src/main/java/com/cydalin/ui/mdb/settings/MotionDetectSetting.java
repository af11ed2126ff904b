/*
 * Offers a single-choice list of six motion detection options that reads and writes the
 * motion_detect_pic and motion_detect_video attributes. getSelectedIndex turns the current
 * attribute values into a list index. buildItems turns a chosen index back into attributes, which
 * applySetting saves.
 */
package com.cydalin.ui.mdb.settings;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MotionDetectSetting extends BaseSelectFragment {
    private void applySetting(int index) {
        List<Attr> attrList = buildItems(index);
        saveAttrs(attrList, null);
    }

    /**
     * Index 5 needs motion_detect to be 1 with both intervals at 0; when motion_detect is not 1,
     * the same zeros fall through to 0. A picture interval of 1 gives 0, and video intervals of 5,
     * 10, 15 and 30 give 1 to 4. Any other combination gives 0.
     */
    @Override
    public int getSelectedIndex() {
        int isOpen = getAttrInt("motion_detect");
        int pictureInterval = getAttrInt("motion_detect_pic");
        int timeInterval = getAttrInt("motion_detect_video");

        if (isOpen == 1 && pictureInterval == 0 && timeInterval == 0) {
            return 5;
        }

        if (pictureInterval == 1) {
            return 0;
        } else if (timeInterval == 5) {
            return 1;
        } else if (timeInterval == 10) {
            return 2;
        } else if (timeInterval == 15) {
            return 3;
        } else if (timeInterval == 30) {
            return 4;
        }
        return 0;
    }

    @Override
    public String getTitleText() {
        return ResourceUtils.getString(R.string.mdb_monitor_detection);
    }

    @Override
    public void onItemSelected(int i) {
        applySetting(i);
    }

    @Override
    public String[] getItems() {
        return ResourceUtils.getStringArray(R.array.mdb_setting_detectsens_act);
    }

    /**
     * The inverse of getSelectedIndex. Index 0 sets picture 1 and video 0, and indexes 1 to 4 set
     * picture 0 with video 5, 10, 15 or 30. Index 5 sets both to 0. It never writes motion_detect,
     * and an index outside 0 to 5 yields an empty list.
     */
    public List<Attr> buildItems(int selected) {
        List<Attr> attrList = new ArrayList<>();

        Attr pictureAttr = null, fileAttr = null;
        switch (selected) {
            case 0:
                pictureAttr = new Attr("motion_detect_pic", 1);
                fileAttr = new Attr("motion_detect_video", 0);
                break;

            case 1:
                pictureAttr = new Attr("motion_detect_pic", 0);
                fileAttr = new Attr("motion_detect_video", 5);
                break;

            case 2:
                pictureAttr = new Attr("motion_detect_pic", 0);
                fileAttr = new Attr("motion_detect_video", 10);
                break;

            case 3:
                pictureAttr = new Attr("motion_detect_pic", 0);
                fileAttr = new Attr("motion_detect_video", 15);
                break;

            case 4:
                pictureAttr = new Attr("motion_detect_pic", 0);
                fileAttr = new Attr("motion_detect_video", 30);
                break;

            case 5:
                pictureAttr = new Attr("motion_detect_pic", 0);
                fileAttr = new Attr("motion_detect_video", 0);
                break;

            default:
                break;
        }

        if (null != pictureAttr) {
            attrList.add(pictureAttr);
        }

        if (null != fileAttr) {
            attrList.add(fileAttr);
        }

        return attrList;
    }

    @Override
    public String[] getDescriptions() {
        return null;
    }
}
