/*
 * Turns a notification message into navigation. handleMessage copies a MessageEntity into an
 * EventMessage and passes it to dispatchEvent, which branches on contextType. Type 0 opens the
 * message detail page by message number. Type 1 opens context as a web address. Type 2 reads
 * context as a page number and opens the matching screen or route. Unknown page numbers and
 * unknown non-null types show the unsupported-version toast, and a null type does nothing.
 */
package com.fenrano.api

import android.app.Activity
import android.content.Intent
import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.basecommon.response.driver.EventMessage
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.activity.MessagesActivity
import com.torsavio.module.business.webview.WebViewActivity
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.util.app.ActivityLifecycleManager

object MessageRouter {

    /**
     * Every field is copied unchanged, so a stored entity is routed exactly like an event passed
     * straight to dispatchEvent.
     */
    fun handleMessage(messageEntity: MessageEntity, activity: Activity) {
        dispatchEvent(
            EventMessage(
                messageNo = messageEntity.messageNo,
                title = messageEntity.title,
                summary = messageEntity.summary,
                coverPicture = messageEntity.coverPicture,
                contextType = messageEntity.contextType,
                context = messageEntity.context,
                messageTime = messageEntity.messageTime
            ),
            activity
        )

    }


    /**
     * Each call starts at most one screen or shows one toast, and activity is the context used for
     * WebViewActivity and the explicit intent.
     */
    fun dispatchEvent(event: EventMessage, activity: Activity) {
        when (event.contextType) {
            0 -> {
                // A null messageNo skips the branch with no toast.
                event.messageNo?.let {
                    // 通知详情
                    WebViewActivity.openMessageDetail(activity, it, event.title)
                }
            }
            1 -> {
                // context is used as the address and the page title is fixed; a null context does
                // nothing.
                event.context?.let {
                    // 自定义地址
                    WebViewActivity.open(activity, it, "消息详情", false, null)
                }
            }
            // context must be a decimal page number: "4" opens MessagesActivity, a null context
            // makes the subject null and falls to the toast, and non-numeric text makes toInt
            // throw NumberFormatException.
            2 -> {
                // context 为页面编号
                when (event.context?.toInt()) {
                    // The top of the activity stack is checked so a home link is not started again
                    // while MainActivity is already showing.
                    0 -> {
                        // 首页
                        if (ActivityLifecycleManager.getActivityStack().peek() !is MainActivity) {
                            JumpUtil.gotoMainActivity()
                        }
                    }
                    // Starts MessagesActivity with KEY_GOTO_NOTIFICATION set to true, but only
                    // when it is not already on top.
                    4 -> {
                        // 通知
                        if (ActivityLifecycleManager.getActivityStack().peek() !is MessagesActivity) {
                            val intent = Intent(activity, MessagesActivity::class.java)
                            intent.putExtra(MessagesActivity.KEY_GOTO_NOTIFICATION, true)
                            activity.startActivity(intent)
                        }
                    }
                    // when matches by value, so the case order has no effect; pages 1, 2, 3, 5, 6,
                    // 7, 9 and 10 map to fixed route strings.
                    3 -> {
                        // 订单列表
                        JumpUtil.gotoPath("/order/list")
                    }
                    2 -> {
                        // 钱包
                        JumpUtil.gotoPath("/person/walletlist")
                    }
                    1 -> {
                        // 钱包首页
                        JumpUtil.gotoPath("/person/wallethome")
                    }
                    9 -> {
                        // 活动中心
                        JumpUtil.gotoPath("/activity/list")
                    }
                    // The help centre address is read from the cached common config at dispatch
                    // time.
                    8 -> {
                        // 帮助中心
                        WebViewActivity.openUrl(
                            activity,
                            CommonCacheModel.getInstance().getCommonConfig().helpCenterUrl
                        )
                    }
                    6 -> {
                        // 关于我们
                        JumpUtil.gotoPath("/person/aboutus")
                    }
                    7 -> {
                        // 修改手机号
                        JumpUtil.gotoPath("/login/updateMobile")
                    }
                    5 -> {
                        // 自检
                        JumpUtil.gotoPath("/person/selftest")
                    }
                    10 -> {
                        // 账户
                        JumpUtil.gotoPath("/person/account")
                    }
                    else -> {
                        // Reached for any page number outside 0 to 10, such as 11, or for a null
                        // context.
                        ToastUtil.show(
                            BaseApplication.getAppContext()
                                .getString(R.string.str_version_unsupported)
                        )
                    }
                }
            }
            else -> {
                // A null contextType is ignored silently, while a non-null unknown type such as 3
                // shows the toast.
                if (event.contextType != null) {
                    ToastUtil.show(
                        BaseApplication.getAppContext()
                            .getString(R.string.str_version_unsupported)
                    )
                }
            }
        }
    }
}
