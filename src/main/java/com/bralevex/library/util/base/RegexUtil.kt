/*
 * Collects every match of a regex in text, or extracts the first decimal number in a string.
 */
package com.bralevex.library.util.base

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import java.util.regex.Pattern

object RegexUtil {
    @Nullable
    fun getMatches(@Nullable regex: String?, @Nullable input: CharSequence?): List<String>? {
        // A null regex or input gives an empty list; the pattern is compiled on every call, so an
        // invalid regex throws PatternSyntaxException.
        if (input == null || regex == null) {
            return emptyList<String>()
        }
        val matches: MutableList<String> = ArrayList()
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(input)
        while (matcher.find()) {
            matches.add(matcher.group())
        }
        return matches
    }

    /**
     * 查找字符串中第一个出现的数字
     * @param source 待查找的字符串
     * @return 返回首个数字，没有则为null
     */
    @Nullable
    fun findFirstNumber(@NonNull source: String): String? {
        // Matches numbers without a leading zero, such as 12.5 or 3., or fractions below one that
        // end in a nonzero digit, such as 0.05; a lone 0 matches neither.
        val pattern = "([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])".toRegex()
        return pattern.find(source)?.value
    }
}
