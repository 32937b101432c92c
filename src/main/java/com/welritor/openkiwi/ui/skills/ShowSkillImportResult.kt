/*
 * Imports an OpenClaw skill from a URI through the view model, then shows a snackbar with the
 * skill's name, or a failure hint when the result is null.
 */
package com.welritor.openkiwi.ui.skills

import android.net.Uri

import androidx.compose.material3.SnackbarHostState

internal suspend fun showSkillImportResult(
   viewModel: SkillsViewModel,
   uri: Uri,
   snackbarHostState: SnackbarHostState
) {
	val imported = viewModel.importOpenClawFromUri(uri)
	if (imported != null) {
		snackbarHostState.showSnackbar("已导入：" + imported.name)
	} else {
		snackbarHostState.showSnackbar(
			"导入失败：请确认是带 YAML 头（含 description）的 SKILL.md"
		)
	}
}
