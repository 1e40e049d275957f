package com.telraria.magicbox.reader.interfaces;

/**
 * What the reader settings hand back to the screen that hosts them when they close.
 */
public interface CallBackSetting {

    void callBackSettingCount(boolean isTurnPageAutoSMIL, boolean isHighlightWordSMIL, boolean isShowHotspots);
}
