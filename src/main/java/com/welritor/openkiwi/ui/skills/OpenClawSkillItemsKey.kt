/*
 * Turns a per-item key function into an index lookup; the boxed index must be a Number.
 */
package com.welritor.openkiwi.ui.skills

class OpenClawSkillItemsKey(private val key: (Any?) -> Any, private val items: List<*>) : (Any?) -> Any {
	override operator fun invoke(boxedIndex: Any?): Any {
		return invoke((boxedIndex as Number).toInt())
	}

	operator fun invoke(index: Int): Any {
		return key(items[index])
	}
}
