package com.welritor.openkiwi.ui.skills

import kotlin.jvm.internal.Lambda

// Default content type for the OpenClaw skill list: no item has one.
class OpenClawSkillItemsDefaultContentType : Lambda<Void?>(1), (Any?) -> Void? {
	override operator fun invoke(p: Any?): Void? {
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
