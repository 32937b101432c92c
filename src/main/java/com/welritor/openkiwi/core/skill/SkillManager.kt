package com.welritor.openkiwi.core.skill

import com.welritor.openkiwi.data.local.AppDatabase

/** The workflow skills that the agent saved. */
class SkillManager(private val database: AppDatabase)
