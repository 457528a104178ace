// Stand-in for Anko's View.onClick (org.jetbrains.anko.sdk25.coroutines), with a plain handler in
// place of a coroutine.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
