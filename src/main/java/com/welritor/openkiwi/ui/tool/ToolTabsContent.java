/*
 * Draws the two tabs at the top of the tool screen, built-in first and custom second. selectedTab
 * decides which one is selected, and each tab's click handler writes its own index back to that
 * state. Each label is a remembered composable built from one of the two lists, so the tab can
 * show data from its list.
 */
package com.welritor.openkiwi.ui.tool;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// 工具页顶部的两个标签页：内置工具与自定义工具
final class ToolTabsContent implements Function2 {
    /**
     * 0 selects the built-in tab and 1 the custom tab; any other value selects neither.
     */
    final MutableIntState selectedTab;
    final List<ToolInfo> builtInTools;
    final List<ToolInfo> customToolInfos;

    ToolTabsContent(MutableIntState selectedTab, List<ToolInfo> builtInTools, List<ToolInfo> customToolInfos) {
        this.selectedTab = selectedTab;
        this.builtInTools = builtInTools;
        this.customToolInfos = customToolInfos;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        ComposerKt.sourceInformation(composer,
                "C53@2125L19,54@2173L518,51@2041L668,68@2810L19,69@2858L398,66@2726L548:ToolScreen.kt#fcqilo");
        // When the caller reports no change and the composer can skip, the whole tab row is
        // reused.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(391317609, changed, -1,
                    "com.welritor.openkiwi.ui.tool.ToolScreen.<anonymous>.<anonymous>.<anonymous> (ToolScreen.kt:51)");
        }
        // Read on each pass, so a change to selectedTab makes this content recompose with the new
        // selection.
        boolean builtInSelected = selectedTab.getIntValue() == 0;
        composer.startReplaceGroup(1928186486);
        ComposerKt.sourceInformation(composer, "CC(remember):ToolScreen.kt#9igjgp");
        Object onBuiltInClick = composer.rememberedValue();
        // Remembered with no key: it is created on the first composition and then reused, and it
        // sets the state to 0.
        if (onBuiltInClick == Composer.Companion.getEmpty()) {
            onBuiltInClick = (Function0<Unit>) () -> {
                selectedTab.setIntValue(0);
                return Unit.INSTANCE;
            };
            composer.updateRememberedValue(onBuiltInClick);
        }
        composer.endReplaceGroup();
        // The built-in label gets builtInTools, so the label can show data from that list.
        ToolScreenKt.ToolTab(builtInSelected, (Function0) onBuiltInClick,
                (Function2) ComposableLambdaKt.rememberComposableLambda(480814543, true,
                        new ToolTabsBuiltInLabel(builtInTools), composer, 54),
                composer, 0);
        // Checked separately from builtInSelected, so both flags are false when the value is
        // neither 0 nor 1.
        boolean customSelected = selectedTab.getIntValue() == 1;
        composer.startReplaceGroup(1928208406);
        ComposerKt.sourceInformation(composer, "CC(remember):ToolScreen.kt#9igjgp");
        Object onCustomClick = composer.rememberedValue();
        // Same one-time creation as the built-in handler, but it writes 1.
        if (onCustomClick == Composer.Companion.getEmpty()) {
            onCustomClick = (Function0<Unit>) () -> {
                selectedTab.setIntValue(1);
                return Unit.INSTANCE;
            };
            composer.updateRememberedValue(onCustomClick);
        }
        composer.endReplaceGroup();
        // Mirrors the built-in tab, with customToolInfos passed to its label.
        ToolScreenKt.ToolTab(customSelected, (Function0) onCustomClick,
                (Function2) ComposableLambdaKt.rememberComposableLambda(-564129786, true,
                        new ToolTabsCustomLabel(customToolInfos), composer, 54),
                composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
