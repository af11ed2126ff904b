package com.cydalin.ui.view;

/**
 * Hears the choice made in a TypeSelectDialog: one of its fixed message types, or one device.
 */
public interface TypeSelectListener {

    /**
     * @param id   the fixed type's id in the dialog
     * @param type the text shown for it
     */
    void onFixedTypeSelectChanged(int id, String type);

    /**
     * @param id      the row's position in the dialog
     * @param devName the device's name
     * @param devId   the device's id
     * @param type    the text shown for it
     */
    void onTypeSelectChanged(int id, String devName, String devId, String type);
}
