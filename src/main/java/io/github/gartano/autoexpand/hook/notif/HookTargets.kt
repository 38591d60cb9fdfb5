/*
 * Names the SystemUI and vendor classes that the notification hooks target, and delegates each
 * lookup to HookTargetResolver. Lookups built on findClass get a logical label for logging and the
 * DexKit simple-name fallback. childrenContainers, oplusTouchHelper and messagingText use a plain
 * load, so an absent class just gives null or is left out. Nothing is cached, so each call
 * resolves again against the given class loader.
 */
package io.github.gartano.autoexpand.hook.notif

internal object HookTargets {

    /**
     * Package prefixes joined with simple names to form the candidate class names below.
     */
    private const val ROW_PKG = "com.android.systemui.statusbar.notification.row"
    private const val COLL_PKG = "com.android.systemui.statusbar.notification.collection"
    private const val PHONE_PKG = "com.android.systemui.statusbar.phone"
    private const val HU_PKG = "com.android.systemui.statusbar.notification.headsup"

    /**
     * Has a single candidate; if it fails to load, the DexKit fallback searches for
     * "ExpandableNotificationRow".
     */
    fun row(classLoader: ClassLoader): Class<*>? = HookTargetResolver.findClass(
        classLoader,
        "row",
        listOf("$ROW_PKG.ExpandableNotificationRow"),
    )

    /**
     * Loads every listed container that exists, so the list may hold none, some or all of the
     * three; hooks must handle each entry and also an empty list.
     */
    fun childrenContainers(classLoader: ClassLoader): List<Class<*>> =
        listOf(
            "com.android.systemui.statusbar.notification.stack.NotificationChildrenContainer",
            "com.android.systemui.statusbar.NotificationChildrenContainer",
            "com.oplus.systemui.notification.row.oplusgroup.OplusNotificationChildrenContainer",
        ).mapNotNull { HookTargetResolver.load(classLoader, it) }.distinct()

    fun contentView(classLoader: ClassLoader): Class<*>? = HookTargetResolver.findClass(
        classLoader,
        "contentView",
        listOf("$ROW_PKG.NotificationContentView"),
    )

    fun presenter(classLoader: ClassLoader): Class<*>? = HookTargetResolver.findClass(
        classLoader,
        "presenter",
        listOf("$PHONE_PKG.StatusBarNotificationPresenter"),
    )

    fun activityStarter(classLoader: ClassLoader): Class<*>? = HookTargetResolver.findClass(
        classLoader,
        "activityStarter",
        listOf("$PHONE_PKG.StatusBarNotificationActivityStarter"),
    )

    /**
     * The logical label "groupExpansion" differs from the function name and appears only in
     * resolver log lines.
     */
    fun groupExpansionManager(classLoader: ClassLoader): Class<*>? = HookTargetResolver.findClass(
        classLoader,
        "groupExpansion",
        listOf("$COLL_PKG.render.GroupExpansionManagerImpl"),
    )

    fun headsUpManager(classLoader: ClassLoader): Class<*>? = HookTargetResolver.findClass(
        classLoader,
        "headsUpManager",
        listOf("$HU_PKG.HeadsUpManagerImpl"),
    )

    /**
     * Loaded by exact name without any DexKit fallback, so builds lacking this vendor class get
     * null.
     */
    fun oplusTouchHelper(classLoader: ClassLoader): Class<*>? = HookTargetResolver.load(
        classLoader,
        "com.oplus.systemui.notification.headsup.windowframe.OplusHeadsUpTouchHelper",
    )

    fun messagingText(classLoader: ClassLoader): Class<*>? = HookTargetResolver.load(
        classLoader,
        "com.android.internal.widget.MessagingTextMessage",
    )
}
