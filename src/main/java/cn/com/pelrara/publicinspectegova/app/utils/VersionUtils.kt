/*
 * Compares dotted versions part by part. Example: 1.10 against 1.9 gives 10 - 9 > 0, so true. 1.0
 * against 1 ties, so false, and a null version is always false.
 */
package cn.com.pelrara.publicinspectegova.app.utils

/** 版本号version是否比current新，按点分的各段数字比较，缺的段和非数字段按0 */
fun isNewerVersion(version: String?, current: String?): Boolean {
    val theirs = version?.split(".") ?: return false
    val mine = current.orEmpty().split(".")
    for (i in 0 until maxOf(mine.size, theirs.size)) {
        val diff = (theirs.getOrNull(i)?.trim()?.toIntOrNull() ?: 0) - (mine.getOrNull(i)?.trim()?.toIntOrNull() ?: 0)
        if (diff != 0) return diff > 0
    }
    return false
}
