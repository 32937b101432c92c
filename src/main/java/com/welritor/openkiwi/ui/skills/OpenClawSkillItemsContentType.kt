package com.welritor.openkiwi.ui.skills

import kotlin.jvm.internal.Lambda

class OpenClawSkillItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) : Lambda<Any?>(
   1
), (Any?) -> Any? {
	/**
	 * Unboxes the index; a non-Number throws ClassCastException, and the result may be null.
	 */
	override operator fun invoke(p: Any?): Any? {
		return invoke((p as Number).toInt())
	}

	operator fun invoke(index: Int): Any? {
		return contentType(items[index])
	}
}
