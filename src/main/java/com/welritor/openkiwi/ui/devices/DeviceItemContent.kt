/*
 * Renders the device at a given index as a rounded card on a half-transparent surfaceVariant
 * background, with DeviceSummary as its content.
 */
package com.welritor.openkiwi.ui.devices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.welritor.openkiwi.core.device.DiscoveredDevice

internal class DeviceItemContent(
    private val items: List<DiscoveredDevice>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie in 0 until items.size, so the lazy list has to be sized from this
        // same list, or items[index] throws.
        val device = items[index]
        Card(
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
            ),
        ) {
            DeviceSummary(device)
        }
    }
}
