/*
 * Shows a fixed string in the theme's onSurface color, filling the width with 10dp padding on
 * every side. It uses the small body style with its font swapped for monospace.
 */
package com.welritor.openkiwi.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Terminal-style monospace text content, limited to 10 lines. */
internal class TerminalTextContent(private val terminalText: String) {
                @Composable
                fun invoke() {
                    // Text past the tenth line is dropped and the last shown line ends in an
                    // ellipsis, so the block's height stays bounded however long the string.
                    Text(
                        text = terminalText,
                        modifier = Modifier.fillMaxWidth().padding(10.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 10,
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
                    )
                }
            }
