/*
 * Builds a lookup table from UserEntity.WorkStatus ordinals to case numbers, with ONLINE as 1 and
 * OFFLINE as 2. Every other status reads as 0.
 */
package com.torsavio.module.business.ui.activity;

import com.bralevex.library.baselibrary.entity.UserEntity;

/**
 * Maps UserEntity.WorkStatus ordinals to switch case indexes.
 */
public final class WorkStatusMapping {

    public static final int[] $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus = new int[UserEntity.WorkStatus.values().length];

    static {
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
    }

}
