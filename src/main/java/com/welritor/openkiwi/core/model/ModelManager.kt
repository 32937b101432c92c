package com.welritor.openkiwi.core.model

import com.welritor.openkiwi.data.local.dao.ModelConfigDao
import com.welritor.openkiwi.data.preferences.UserPreferences

/** The saved model configs and the default one. */
class ModelManager(private val dao: ModelConfigDao, private val prefs: UserPreferences)
