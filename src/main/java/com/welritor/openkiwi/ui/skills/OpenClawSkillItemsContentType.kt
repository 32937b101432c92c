/*
 * Turns a per-item content-type function into an index lookup, unboxing the index as a Number
 * before reading items.
 */
package com.welritor.openkiwi.ui.skills

class OpenClawSkillItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Any?) -> Any? {
	override operator fun invoke(boxedIndex: Any?): Any? {
		return invoke((boxedIndex as Number).toInt())
	}

	operator fun invoke(index: Int): Any? {
		return contentType(items[index])
	}
}
