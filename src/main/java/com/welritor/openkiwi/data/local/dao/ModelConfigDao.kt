/*
 * Room DAO for model configurations: insert-or-replace, update and delete by entity, lookups by id
 * or by default flag, and a Flow of all configs sorted by name.
 */
package com.welritor.openkiwi.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welritor.openkiwi.data.local.entity.ModelConfigEntity
import kotlinx.coroutines.flow.Flow

/** Model configs; ModelConfigDao_Impl is its implementation. */
@Dao
interface ModelConfigDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConfig(config: ModelConfigEntity)

    @Delete
    suspend fun deleteConfig(config: ModelConfigEntity)

    @Update
    suspend fun updateConfig(config: ModelConfigEntity)

    /**
     * getDefaultConfig takes one row without ORDER BY. Clearing every flag before marking a new
     * default keeps its answer well defined.
     */
    @Query("UPDATE model_configs SET isDefault = 0")
    suspend fun clearDefaultFlags()

    @Query("SELECT * FROM model_configs ORDER BY name ASC")
    fun getAllConfigs(): Flow<List<ModelConfigEntity>>

    @Query("SELECT * FROM model_configs WHERE id = ?")
    suspend fun getConfig(id: String): ModelConfigEntity?

    @Query("SELECT * FROM model_configs WHERE isDefault = 1 LIMIT 1")
    suspend fun getDefaultConfig(): ModelConfigEntity?
}
