package com.welritor.openkiwi.ui.skills

// Default content type for the OpenClaw skill list: no item has one.
class OpenClawSkillItemsDefaultContentType : (Any?) -> Nothing? {
	override operator fun invoke(item: Any?): Nothing? {
		return null
	}

	/**
	 * One shared instance, since invoke ignores its argument and keeps no state.
	 */
	companion object {
		@JvmField
		val INSTANCE = OpenClawSkillItemsDefaultContentType()
	}
}
