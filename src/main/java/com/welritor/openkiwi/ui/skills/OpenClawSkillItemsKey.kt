package com.welritor.openkiwi.ui.skills

import kotlin.jvm.internal.Lambda

class OpenClawSkillItemsKey(private val key: (Any?) -> Any, private val items: List<*>) : Lambda<Any>(1), (Any?) -> Any {
	/**
	 * The index arrives boxed; a non-Number argument throws ClassCastException.
	 */
	override operator fun invoke(p: Any?): Any {
		return invoke((p as Number).toInt())
	}

	operator fun invoke(index: Int): Any {
		return key(items[index])
	}
}
