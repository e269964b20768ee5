package com.dorrenor.module.personmodule.view;

/**
 * 提现状态转换
 */
public final class WithdrawStatusSwitchMap {
}
