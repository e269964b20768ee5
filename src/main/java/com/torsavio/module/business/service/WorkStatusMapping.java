/*
 * Builds a lookup table that turns UserEntity.WorkStatus ordinals into case numbers. ON_SERVICE
 * maps to 1, OFFLINE to 2 and ONLINE to 3, so the order differs from the table in the tcp package.
 */
package com.torsavio.module.business.service;

import com.bralevex.library.baselibrary.entity.UserEntity;

/**
 * Maps UserEntity.WorkStatus ordinals to switch case indexes.
 */
public final class WorkStatusMapping {

    /**
     * The array has one slot per enum constant, and any status not set below, such as
     * UNKNOWN_PASSIVE, reads as 0.
     */
    public static final int[] $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus = new int[UserEntity.WorkStatus.values().length];

    static {
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ON_SERVICE.ordinal()] = 1;
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ONLINE.ordinal()] = 3;
    }

}
