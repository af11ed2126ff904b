package com.cydalin.ui.view;

/**
 * Choice made in DevFilterDialog. onTypeSelected reports the "all" row (index 0); onDevTypeSelected
 * reports a device row with its product name, device id and shown device name.
 */
public interface OnFilterSelectListener {

    void onTypeSelected(int index, String name);

    void onDevTypeSelected(int index, String name, String namePro, String nameDev);
}
