package com.fenrano.api

import android.content.Context
import android.view.View
import com.dorrenor.widget.base.DebouncedClickListener
import com.dorrenor.widget.dialog.loading.SkioAlertDialog
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Epoch milliseconds as "yyyy-MM-dd". */
fun dateFormat(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))

/** Epoch milliseconds as "HH:mm". */
fun timeFormat(millis: Long): String = SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(millis))

/** Metres as kilometres with one decimal, e.g. 1250 gives "1.3". */
fun formatDistance(meters: BigDecimal): String =
    meters.divide(BigDecimal(1000)).setScale(1, RoundingMode.HALF_UP).toPlainString()

/** An amount in yuan with two decimals, e.g. 12.5 gives "12.50". */
fun BigDecimal.toAmountString(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()

fun <T> notNullOrElse(value: T?, notNull: (T) -> Unit, orElse: () -> Unit) {
    if (value != null) notNull(value) else orElse()
}

fun safeString(value: String?): String = value ?: ""

/** A message with a single acknowledging button. */
fun showTipDialog(context: Context, msg: String) {
    SkioAlertDialog.SkioAlertDialogBuilder(context)
        .setMessage(msg)
        .setPositiveText("知道了")
        .hideNegativeButton()
        .show()
}

/** Click listener that drops clicks within 500 ms of the last accepted one. */
fun View.setOnSingleClick(action: (View) -> Unit) {
    setOnClickListener(object : DebouncedClickListener() {
        override fun onDebouncedClick(view: View) = action(view)
    })
}
