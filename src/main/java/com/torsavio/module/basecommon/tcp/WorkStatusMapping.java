/*
 * Builds a lookup table that turns UserEntity.WorkStatus ordinals into the case numbers 1 to 5, in
 * the order ONLINE, OFFLINE, ON_SERVICE, UNKNOWN_PASSIVE, UNKNOWN_INITIATIVE. The table is filled
 * once, when the class loads.
 */
package com.torsavio.module.basecommon.tcp;

import com.bralevex.library.baselibrary.entity.UserEntity;

/**
 * Maps UserEntity.WorkStatus ordinals to switch case indexes.
 */
public final class WorkStatusMapping {

    /**
     * The array is sized to the enum's constant count, so every ordinal is a valid index. Any
     * constant not assigned below reads as 0, while for example the entry at OFFLINE.ordinal() is
     * 2.
     */
    public static final int[] $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus = new int[UserEntity.WorkStatus.values().length];

    static {
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ON_SERVICE.ordinal()] = 3;
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.UNKNOWN_PASSIVE.ordinal()] = 4;
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.UNKNOWN_INITIATIVE.ordinal()] = 5;
    }

}
