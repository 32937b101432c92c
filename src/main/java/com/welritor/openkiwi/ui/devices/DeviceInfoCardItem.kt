/*
 * Draws one lazy-list entry as a rounded card: the index selects a USBDeviceInfo from the
 * constructor's list, and DeviceCardContent renders the card body.
 */
package com.welritor.openkiwi.ui.devices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.welritor.openkiwi.core.device.USBDeviceInfo

internal class DeviceInfoCardItem(
    private val items: List<USBDeviceInfo>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or list indexing throws IndexOutOfBoundsException.
        val device = items[index]
        Card(
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            )
        ) {
            with(DeviceCardContent(device)) { invoke() }
        }
    }
}
