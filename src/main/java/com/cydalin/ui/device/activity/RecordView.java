package com.cydalin.ui.device.activity;

/**
 * Receives the arrow clicks of a record group, to expand or collapse it.
 */
interface RecordView {

    void onArrowClick(int position, boolean expand);
}
