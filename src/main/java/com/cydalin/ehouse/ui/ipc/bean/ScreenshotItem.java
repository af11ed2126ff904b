/*
 * A selectable list entry whose data is a screenshot File.
 */
package com.cydalin.ehouse.ui.ipc.bean;

import java.io.File;

public class ScreenshotItem extends SelectableItem<File> {
}
