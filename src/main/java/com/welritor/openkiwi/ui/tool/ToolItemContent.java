/*
 * Draws one row of the custom tool list. It looks up the ToolInfo at the row index, checks whether
 * its name matches the shared expandedTool state, and passes ToolCard three callbacks: expand or
 * collapse, enable toggle and delete. Each callback is remembered for the row and rebuilt only
 * when the tool or view model changes, so ToolCard gets the same instances across recompositions.
 * expandedTool is shared: this row reads it, and the expand and delete actions write it.
 */
package com.welritor.openkiwi.ui.tool;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

// 自定义工具列表的单项内容
public final class ToolItemContent extends Lambda implements Function4 {
    /**
     * Read by row index on each call; an index outside the list makes get throw
     * IndexOutOfBoundsException.
     */
    final List items;
    final ToolViewModel viewModel;
    /**
     * Holds one tool name or null; it is compared with each row's tool name.
     */
    final MutableState expandedTool;

    public ToolItemContent(List items, ToolViewModel viewModel, MutableState expandedTool) {
        super(4);
        this.items = items;
        this.viewModel = viewModel;
        this.expandedTool = expandedTool;
    }

    @Override
    public Object invoke(Object item, Object index, Object composer, Object changed) {
        // Unboxes the generic Function4 arguments and delegates to the typed overload.
        invoke((LazyItemScope) item, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope item, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");
        int dirty;
        // When the caller's bits for item are zero, the composer is asked directly: 4 marks item
        // changed, 2 marks it unchanged.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(item) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Same check for index in the next bit pair: 32 means changed, 16 unchanged.
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Skips only if item and index are unchanged, bit 0x80 is set and bit 1 is clear; with
        // changed = 0 and both unchanged, dirty is 18, and 18 & 0x93 is 18, not 146, so the row
        // still runs.
        if ((dirty & 0x93) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)");
        }
        ToolInfo tool = (ToolInfo) items.get(index);
        composer.startReplaceGroup(-1244273864);
        ComposerKt.sourceInformation(composer,
                "C*117@5238L129,120@5415L121,123@5577L153,114@5074L682:ToolScreen.kt#fcqilo");
        // A null expandedTool value matches only a tool whose name is also null.
        boolean isExpanded = Objects.equals(expandedTool.getValue(), tool.getName());
        composer.startReplaceGroup(1760982146);
        ComposerKt.sourceInformation(composer, "CC(remember):ToolScreen.kt#9igjgp");
        boolean toolChanged = composer.changed(tool);
        // rememberedValue reads the slot at the current position, so the three remember groups
        // must run in this order on every pass.
        Object onToggleExpand = composer.rememberedValue();
        if (toolChanged || onToggleExpand == Composer.Companion.getEmpty()) {
            onToggleExpand = new ToggleExpandedToolAction(tool, expandedTool);
            composer.updateRememberedValue(onToggleExpand);
        }
        composer.endReplaceGroup();
        composer.startReplaceGroup(1760987802);
        ComposerKt.sourceInformation(composer, "CC(remember):ToolScreen.kt#9igjgp");
        // Uses | rather than || so both changed calls always run and each records its value,
        // keeping later slots aligned.
        boolean toggleInputsChanged = composer.changedInstance(viewModel) | composer.changed(tool);
        Object onToggle = composer.rememberedValue();
        if (toggleInputsChanged || onToggle == Composer.Companion.getEmpty()) {
            onToggle = new ToggleCustomToolAction(viewModel, tool);
            composer.updateRememberedValue(onToggle);
        }
        composer.endReplaceGroup();
        composer.startReplaceGroup(1760993018);
        ComposerKt.sourceInformation(composer, "CC(remember):ToolScreen.kt#9igjgp");
        boolean deleteInputsChanged = composer.changedInstance(viewModel) | composer.changed(tool);
        Object onDelete = composer.rememberedValue();
        if (deleteInputsChanged || onDelete == Composer.Companion.getEmpty()) {
            onDelete = new DeleteCustomToolAction(viewModel, tool, expandedTool);
            composer.updateRememberedValue(onDelete);
        }
        composer.endReplaceGroup();
        // The third callback clears expandedTool after deleting, so a deleted tool cannot stay
        // expanded.
        ToolScreenKt.ToolCard(tool, isExpanded, (Function0) onToggleExpand, (Function1) onToggle,
                (Function0) onDelete, composer, 0);
        composer.endReplaceGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
