/*
 * Draws one USB device as a single row: a faded USB icon, the device name above its vendor and
 * product IDs in hex, and a permission badge tinted by hasPermission and pushed to the far end.
 * The device is fixed at construction, and its fields are read again on each recomposition.
 */
package com.welritor.openkiwi.ui.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Usb
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welritor.openkiwi.core.device.USBDeviceInfo

internal class DeviceCardContent(private val device: USBDeviceInfo) {

    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription makes accessibility services skip the icon, and the 0.5
            // alpha fades it against the surface.
            Icon(
                imageVector = Icons.Outlined.Usb,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            )
            Spacer(Modifier.width(12.dp))
            // Text content
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = device.name,
                    style = MaterialTheme.typography.titleMedium,
                )
                // toString(16) gives lowercase hex with no zero padding, so a vendorId of 255
                // shows as VID=0xff.
                Text(
                    text = "VID=0x${device.vendorId.toString(16)} PID=0x${device.productId.toString(16)}",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Permission badge
            Spacer(Modifier.weight(1f))
            // The weighted Spacer just above takes all spare row width, which pushes this badge to
            // the end edge.
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = if (device.hasPermission) {
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                } else {
                    MaterialTheme.colorScheme.error.copy(alpha = 0.1f)
                },
            ) {
                DeviceBadge(device)
            }
        }
    }
}
