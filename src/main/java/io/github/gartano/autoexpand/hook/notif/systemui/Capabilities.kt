/*
 * Resolves SystemUI notification classes, methods and fields by reflection against a given class
 * loader and bundles them into one immutable Capabilities snapshot. The companion's resolve runs
 * build, which loads classes, looks up each member with exact signatures or fallback shapes,
 * records a Piece per capability, and picks a family label from a fixed order of signals. A
 * snapshot is cached in a volatile field only when every required piece is present; otherwise each
 * later resolve call builds and logs it again. Callers read the nullable members and capability
 * flags, and the diagnostic helpers render the same pieces as a caps line or CapsRow list.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

import android.view.View
import io.github.gartano.autoexpand.hook.notif.HookTargetResolver
import io.github.gartano.autoexpand.hook.notif.HookTargets
import io.github.gartano.autoexpand.hook.notif.NotifLog
import io.github.gartano.autoexpand.hook.notif.diag.CapsRow
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Capabilities — SystemUI の通知関連クラス・メソッド・フィールドを reflection で解決し、
 * resolve 時にキャッシュする。
 *
 * 解決結果は [Piece] ごとに present / required / 試した候補名として記録され、caps line と
 * 診断行に出力される。family は同じ指紋を OEM プレフィックス等で分類するのみ。
 */
class Capabilities private constructor(
    // --- classes ---
    val rowClass: Class<*>?,
    val notificationEntryClass: Class<*>?,
    val entryAdapterClass: Class<*>?,
    val contentViewClass: Class<*>?,
    val groupExpansionManagerClass: Class<*>?,
    val headsUpManagerClass: Class<*>?,
    val groupEntryClass: Class<*>?,
    val childrenContainerClasses: List<Class<*>>,
    val messagingTextClass: Class<*>?,
    val oplusTouchHelperClass: Class<*>?,
    val activityStarterClass: Class<*>?,
    val presenterClass: Class<*>?,
    // --- row expansion ---
    val isExpandedArg: Method?,            // boolean isExpanded(boolean)
    val isExpandedNoArg: Method?,          // boolean isExpanded$1()
    val setSystemExpanded: Method?,        // void setSystemExpanded(boolean)
    val setUserExpanded2: Method?,         // void setUserExpanded(boolean, boolean)
    val setUserExpanded1: Method?,         // void setUserExpanded(boolean)
    val setHeadsUp: Method?,               // void setHeadsUp(boolean)
    val setPinnedStatus: Method?,          // setPinnedStatus(PinnedStatus)
    val isPinned: Method?,                 // boolean isPinned()
    val isChildInGroup: Method?,           // boolean isChildInGroup()
    val isSummaryWithChildren: Method?,    // boolean isSummaryWithChildren()
    val isGroupExpanded: Method?,          // boolean isGroupExpanded() / $1()
    val pinnedStatusIsPinned: Method?,     // PinnedStatus.isPinned()
    val getIntrinsicHeight: Method?,       // int getIntrinsicHeight()
    val getPinnedHeadsUpHeight: Method?,   // int getPinnedHeadsUpHeight() / 1 引数版
    val resetUserExpansion: Method?,       // resetUserExpansion()
    // --- expansion observation ---
    val onExpansionChanged: Method?,       // void onExpansionChanged(boolean,boolean)
    // --- height ---
    val notifyHeightChanged: Method?,      // void notifyHeightChanged(boolean)
    val notifyHeightChangedReason: Method?,// void notifyHeightChanged(String, boolean)
    val expansionListenerOnChanged: Method?,// OnExpansionChangedListener.onExpansionChanged(boolean)
    // --- row identity / render / lifecycle ---
    val entryGet: Method?,                 // getEntry() / getEntryLegacy()
    val onNotificationUpdated: Method?,    // void onNotificationUpdated()
    val contentOnNotificationUpdated: Method?, // ContentView.onNotificationUpdated(NotificationEntry)
    val binderInflateViews: Method?,       // NotificationRowBinderImpl.inflateViews(NotificationEntry, …)
    val entryRowExists: Method?,           // NotificationEntry.rowExists()
    val entryGetAdapter: Method?,          // EntryAdapter getEntryAdapter()
    val fEntryAdapter: Field?,             // field: ExpandableNotificationRow.mEntryAdapter
    val fRowEntry: Field?,                 // field: ExpandableNotificationRow.mEntry
    val entryKeyField: Field?,             // field: NotificationEntry.key
    val entrySbnField: Field?,             // field: NotificationEntry.mSbn
    val entryRowField: Field?,             // field: NotificationEntry.row
    val adapterGetEntry: Method?,          // EntryAdapter.getEntry()
    val adapterGetKey: Method?,            // EntryAdapter.getKey()
    val adapterGetSbn: Method?,            // EntryAdapter.getSbn()
    val adapterGetRow: Method?,            // EntryAdapter.getRow()
    val adapterGetParent: Method?,         // EntryAdapter.getParent()
    val fAttachState: Field?,              // field: PipelineEntry.attachState
    val fAttachParent: Field?,             // field: PipelineEntry.attachState.parent
    val entrySetHeadsUp: Method?,          // NotificationEntry.setHeadsUp(boolean)
    val fIsHeadsUp: Field?,                // field: ExpandableNotificationRow.mIsHeadsUp
    val fOnKeyguard: Field?,               // field: ExpandableNotificationRow.mOnKeyguard
    val fUserExpanded: Field?,             // field: ExpandableNotificationRow.mUserExpanded
    val fHasUserChangedExpansion: Field?,  // field: ExpandableNotificationRow.mHasUserChangedExpansion
    val fExpandedWhenPinned: Field?,       // field: ExpandableNotificationRow.mExpandedWhenPinned
    val fExpansionChangedListener: Field?, // field: ExpandableNotificationRow.mExpansionChangedListener
    val fExpandClickListener: Field?,      // field: ExpandableNotificationRow.mExpandClickListener
    val arrowOnClick: Method?,             // OnClickListener.onClick(View)
    // --- group-context read ---
    val fChildrenContainer: Field?,        // field: ExpandableNotificationRow.mChildrenContainer
    val fNotificationParent: Field?,       // field: ExpandableNotificationRow.mNotificationParent
    val fGroupParentWhenDismissed: Field?, // field: ExpandableNotificationRow.mGroupParentWhenDismissed
    val fAttachedChildren: Field?,         // field: ChildrenContainer.mAttachedChildren
    val getAttachedChildren: Method?,      // ChildrenContainer.getAttachedChildren()
    val fGroupExpansionManager: Field?,    // field: ExpandableNotificationRow.mGroupExpansionManager
    // --- content view ---
    val fPrivateLayout: Field?,            // field: ExpandableNotificationRow.mPrivateLayout
    val fExpandedChild: Field?,            // field: NotificationContentView.mExpandedChild
    val fContainingNotification: Field?,   // field: NotificationContentView.mContainingNotification
    val calculateVisibleType: Method?,     // NotificationContentView.calculateVisibleType()
    val selectLayout: Method?,             // NotificationContentView.selectLayout(...)
    val shadeSetExpanded: Method?,         // NotificationStackScrollLayout.setIsExpanded(boolean)
    // --- group lifecycle write ---
    val setGroupExpanded: Method?,         // void setGroupExpanded(NotificationEntry, boolean)
    val setGroupExpandedAdapter: Method?,  // void setGroupExpanded(EntryAdapter, boolean)
    val collapseGroups: Method?,           // void collapseGroups()
    // --- entry parent linkage ---
    val getParent: Method?,                // PipelineEntry.getParent() / ListEntry.getParent()
    val getGroupSummary: Method?,          // GroupEntry.getSummary()
    val fGroupSummary: Field?,             // field: GroupEntry.mSummary
    /** GroupEntry の root entry 検査結果。caps line に出力される。 */
    val rootEntry: DeferredRootEntry,
    // --- heads-up ---
    val showNotification: Method?,         // void showNotification(NotificationEntry, boolean)
    val showNotification1: Method?,        // void showNotification(NotificationEntry)
    val onEntryAdded: Method?,             // onEntryAdded(HeadsUpEntry, …)
    val createHeadsUpEntry: Method?,       // createHeadsUpEntry(NotificationEntry)
    val removeNotification: Method?,       // boolean removeNotification(String,boolean,String)
    val removeNotificationAlt: Method?,    // boolean removeNotification(String,String,boolean)
    // --- presenter ---
    val onExpandClicked: Method?,          // onExpandClicked(NotificationEntry, boolean)
    val onExpandClicked3: Method?,         // void onExpandClicked(row, EntryAdapter, boolean)
    // --- children container ---
    val addNotification: Method?,          // addNotification(ExpandableNotificationRow,int)
    val addChildNotification: Method?,     // addChildNotification(ExpandableNotificationRow,int)
    // --- messaging ---
    val setMaxDisplayedLines: Method?,     // void setMaxDisplayedLines(int)
    // --- identity accessors ---
    val entryGetKey: Method?,              // NotificationEntry.getKey()
    val entryGetSbn: Method?,              // NotificationEntry.getSbn()
    val entryGetRow: Method?,              // NotificationEntry.getRow()
    val sbnKey: Method?,                   // StatusBarNotification.getKey()
    val sbnPackage: Method?,               // StatusBarNotification.getPackageName()
    val sbnGroupKey: Method?,              // StatusBarNotification.getGroupKey()
    val sbnNotification: Method?,          // StatusBarNotification.getNotification()
    val sbnPostTime: Method?,              // StatusBarNotification.getPostTime()
    // --- diagnostics ---
    val pieces: List<Piece>,
    val family: String,                    // aosp | oplus | hyperos | vivo | unknown
    val familyVia: String?,
) {
    // Arrow clicks can be replayed only with both parts: the listener field to read the object
    // from and the onClick(View) method to call on it, so one alone gives false.
    val arrowCapable: Boolean get() = fExpandClickListener != null && arrowOnClick != null
    // True if any of the three key sources resolved; readers are expected to try the entry getter,
    // then the entry field, then the adapter getter, the same order resolvedFor reports.
    val entryKeyAvailable: Boolean get() = entryGetKey != null || entryKeyField != null || adapterGetKey != null
    // Same three-way alternative as entryKeyAvailable but for the StatusBarNotification accessors;
    // mirrors the present flag of the entrySbn piece.
    val entrySbnAvailable: Boolean get() = entryGetSbn != null || entrySbnField != null || adapterGetSbn != null
    // Either the one-boolean-argument isExpanded or the no-argument isExpanded$1 variant is enough
    // to read a row's expansion.
    val expansionReadCapable: Boolean get() = isExpandedArg != null || isExpandedNoArg != null
    // Any of the three setters counts; matches the required expansionWrite piece, so a cached
    // instance always has this true.
    val expansionWriteCapable: Boolean get() = setSystemExpanded != null || setUserExpanded2 != null || setUserExpanded1 != null
    // Needs both group reads, plus at least one way to write group state; setUserExpanded(boolean,
    // boolean) on the row is accepted as that writer when neither GroupExpansionManager signature
    // resolved.
    val groupCapable: Boolean get() = isSummaryWithChildren != null && isGroupExpanded != null &&
        (setGroupExpanded != null || setGroupExpandedAdapter != null || setUserExpanded2 != null)
    // NotificationEntry の getKey / getSbn のどちらかが無ければ identity v2 経路。
    val identityV2: Boolean get() = entryGetKey == null || entryGetSbn == null

    // Builds one space-separated line: every piece as name=1 or name=0 in list order, then the
    // name of rootEntry.state and the family, then a name(tried:a|b) block for each missing piece.
    // Example: with arrowField missing and family aosp it ends "family=aosp
    // arrowField(tried:mExpandClickListener)".
    fun capsLine(): String = buildString {
        append("caps ")
        // Each entry ends with a trailing space, so the rootEntry key that follows is already
        // separated.
        for (p in pieces) append(p.name).append('=').append(if (p.present) 1 else 0).append(' ')
        // rootEntry is not a Piece, so its state is appended separately after the piece list.
        append("rootEntry=").append(rootEntry.state.name)
        append(" family=").append(family)
        // Only absent pieces list their tried names, keeping the line short when most lookups
        // succeed.
        pieces.filter { !it.present }.forEach {
            append(' ').append(it.name).append("(tried:").append(it.triedNames.joinToString("|")).append(')')
        }
    }

    /** Piece ごとの診断行（解決済み symbol と補足付き）。 */
    fun diagCapabilities(): List<CapsRow> =
        pieces.map { p ->
            val r = resolvedFor(p.name)
            // Argument order is name, required, present, resolved symbol, tried names, then the
            // fallback note from resolvedFor.
            CapsRow(
                p.name, p.required, p.present, r.first, p.triedNames, r.second,
            )
        }

    // Maps a piece name to a pair of (resolved symbol, note). The symbol is
    // "DeclaringClassSimpleName.method" for methods and the bare name for fields or classes; the
    // note is non-null only when a fallback variant won. Example: isExpandedArg null and
    // isExpandedNoArg present gives ("<row simple name>.isExpanded$1", "isExpanded$1"). Pieces
    // with no branch here, such as shadeSetExpanded or collapseGroups, fall to else and report
    // (null, null) even when present.
    private fun resolvedFor(name: String): Pair<String?, String?> {
        // Local formatter; a null method yields a null symbol, which lets the ?: chains below fall
        // through to the next candidate.
        fun m(mm: Method?) = mm?.let { "${it.declaringClass.simpleName}.${it.name}" }
        // Each branch tries candidates in the same priority order that the consumers and build
        // use, so the reported symbol is the one actually selected.
        return when (name) {
            "expansionRead" -> (m(isExpandedArg) ?: m(isExpandedNoArg)) to
                if (isExpandedArg == null && isExpandedNoArg != null) "isExpanded\$1" else null
            "expansionWrite" -> (m(setSystemExpanded) ?: m(setUserExpanded2) ?: m(setUserExpanded1)) to
                if (setSystemExpanded == null) "setUserExpanded" else null
            "setHeadsUp" -> (m(setHeadsUp) ?: m(entrySetHeadsUp)) to
                if (setHeadsUp == null) "NotificationEntry.setHeadsUp" else null
            "setPinnedStatus" -> m(setPinnedStatus) to null
            "pinnedStatus" -> m(pinnedStatusIsPinned) to null
            "expandedWhenPinnedField" -> fExpandedWhenPinned?.name to null
            "notifyHeightChanged" -> (m(notifyHeightChanged) ?: m(notifyHeightChangedReason)) to
                if (notifyHeightChanged == null) "String,boolean" else null
            "groupExpansionManager" -> fGroupExpansionManager?.name to null
            "setGroupExpanded" -> (m(setGroupExpanded) ?: m(setGroupExpandedAdapter)) to
                if (setGroupExpanded == null) "EntryAdapter signature" else null
            "presenterOnExpandClicked" -> (m(onExpandClicked) ?: m(onExpandClicked3)) to
                if (onExpandClicked == null) "row,EntryAdapter,boolean" else null
            "showNotification" -> (m(showNotification) ?: m(showNotification1)) to
                if (showNotification == null) "NotificationEntry" else null
            "removeNotification" -> (m(removeNotification) ?: m(removeNotificationAlt)) to
                if (removeNotification == null) "String,String,boolean" else null
            "groupEntrySummary" -> (m(getGroupSummary) ?: fGroupSummary?.name) to
                if (getGroupSummary == null && fGroupSummary != null) "GroupEntry.mSummary" else null
            "entryGetParent" -> m(getParent) to null
            "entryKey" -> (m(entryGetKey) ?: entryKeyField?.name ?: m(adapterGetKey)) to
                if (entryGetKey == null) (if (entryKeyField != null) "PipelineEntry.key" else "EntryAdapter.getKey") else null
            "entrySbn" -> (m(entryGetSbn) ?: entrySbnField?.name ?: m(adapterGetSbn)) to
                if (entryGetSbn == null) (if (entrySbnField != null) "NotificationEntry.mSbn" else "EntryAdapter.getSbn") else null
            "sbnKey" -> m(sbnKey) to null
            "sbnPackage" -> m(sbnPackage) to null
            "sbnGroupKey" -> m(sbnGroupKey) to null
            "sbnNotification" -> m(sbnNotification) to null
            "sbnPostTime" -> m(sbnPostTime) to null
            "isPinned" -> m(isPinned) to null
            "isChildInGroup" -> m(isChildInGroup) to null
            "isSummaryWithChildren" -> m(isSummaryWithChildren) to null
            "isGroupExpanded" -> m(isGroupExpanded) to
                (isGroupExpanded?.name?.takeIf { it.contains("\$1") }?.let { "isGroupExpanded\$1" })
            "onExpansionChanged" -> m(onExpansionChanged) to null
            "arrowField" -> fExpandClickListener?.name to null
            "arrowOnClick" -> m(arrowOnClick) to null
            "messagingText" -> messagingTextClass?.name to null
            "setMaxDisplayedLines" -> m(setMaxDisplayedLines) to null
            "onEntryAdded" -> m(onEntryAdded) to null
            "createHeadsUpEntry" -> m(createHeadsUpEntry) to null
            "oplusTouchHelper" -> oplusTouchHelperClass?.name to null
            "activityStarter" -> activityStarterClass?.name to null
            "row" -> rowClass?.name to null
            "contentView" -> contentViewClass?.name to null
            "getIntrinsicHeight" -> m(getIntrinsicHeight) to null
            "getPinnedHeadsUpHeight" -> m(getPinnedHeadsUpHeight) to
                if (getPinnedHeadsUpHeight?.parameterTypes?.isNotEmpty() == true) "shape-match" else null
            "calculateVisibleType" -> m(calculateVisibleType) to null
            "selectLayout" -> m(selectLayout) to null
            "addNotification" -> m(addNotification) to
                if (addNotification?.declaringClass?.name?.startsWith("com.oplus.") == true) "oplus-override" else null
            "addChildNotification" -> m(addChildNotification) to null
            "childrenContainer" -> childrenContainerClasses.joinToString(",") { it.name } to null
            else -> null to null
        }
    }

    // Only row, expansionRead and expansionWrite are built with required = true, so at most those
    // three can appear here.
    fun missingRequired(): List<Piece> = pieces.filter { it.required && !it.present }

    // Holds the process-wide snapshot and the reflection lookups that produce it.
    companion object {
        /**
         * Volatile so the unlocked fast path in resolve sees a fully built instance written by
         * another thread.
         */
        @Volatile private var cached: Capabilities? = null

        /** キャッシュ済みフィンガープリント。未解決なら null。 */
        fun peek(): Capabilities? = cached

        /**
         * resolve 時にフィンガープリントを構築する。必須 piece がすべて解決できた場合のみ
         * キャッシュし、キャッシュされなければ次回呼び出しで再構築する。
         */
        fun resolve(classLoader: ClassLoader): Capabilities =
            cached ?: synchronized(this) {
                // Second null check under the lock, so two threads that both missed the fast path
                // do not both cache; a non-cacheable build can still run once per call.
                cached ?: build(classLoader).also {
                    // An incomplete snapshot is returned to the caller but not stored, so the next
                    // resolve tries again, for example after more classes become loadable.
                    if (it.missingRequired().isEmpty()) cached = it   // キャッシュ：必須 piece 解決済み
                    // Runs for every build started here, including the non-cached ones, so a
                    // device missing a required piece logs the caps line on each resolve call.
                    log(it)                                           // build のたびに log
                }
            }

        /**
         * Pure lookup: builds a new snapshot from the class loader without touching the cache or
         * the log. Missing classes propagate as null members because every helper below returns
         * null for a null class.
         */
        private fun build(cl: ClassLoader): Capabilities {
            // Classes with several possible names come from HookTargets; the rest are loaded by
            // fully qualified name and are null when absent.
            val rowC = HookTargets.row(cl)
            val entryC = load(cl, "com.android.systemui.statusbar.notification.collection.NotificationEntry")
            val adapterC = load(cl, "com.android.systemui.statusbar.notification.collection.EntryAdapter")
            val contentC = HookTargets.contentView(cl)
            val gemC = HookTargets.groupExpansionManager(cl)
            val hunC = HookTargets.headsUpManager(cl)
            val groupC = load(cl, "com.android.systemui.statusbar.notification.collection.GroupEntry")
            val containerCs = HookTargets.childrenContainers(cl)
            val msgC = HookTargets.messagingText(cl)
            val oplusHelperC = HookTargets.oplusTouchHelper(cl)
            val actStarterC = HookTargets.activityStarter(cl)
            val presenterC = HookTargets.presenter(cl)

            // Primitive class objects; reflection signatures distinguish boolean from
            // java.lang.Boolean, so the primitive types must be used for parameter and return
            // matching.
            val bT = java.lang.Boolean.TYPE
            val iT = java.lang.Integer.TYPE
            val lT = java.lang.Long.TYPE
            val vT = java.lang.Void.TYPE

            // Shorthand: a null class gives null without calling the resolver; a null ret is
            // passed through unchanged to findMethod.
            fun m(c: Class<*>?, names: List<String>, params: List<Class<*>>, ret: Class<*>?, hints: List<String>) =
                c?.let { HookTargetResolver.findMethod(it, names, params, ret, hints) }
            // Field counterpart of m, with the same null-class short circuit.
            fun f(c: Class<*>?, names: List<String>) = c?.let { HookTargetResolver.findField(it, names) }

            // The two isExpanded variants are looked up independently; family detection later uses
            // "only the $1 form found" as a vivo signal.
            val isExpandedArg = m(rowC, listOf("isExpanded"), listOf(bT), bT, listOf("isexpanded"))
            // A no-argument isExpanded$1 with a boolean return is the alternative shape accepted
            // for the expansionRead piece.
            val isExpandedNoArg = m(rowC, listOf("isExpanded\$1"), emptyList(), bT, listOf("isexpanded"))
            val setSystemExpanded = m(rowC, listOf("setSystemExpanded"), listOf(bT), vT, listOf("setsystemexpanded"))
            // setUserExpanded is resolved for both the two-boolean and the one-boolean overloads;
            // the two-boolean one also counts toward groupCapable.
            val setUserExpanded2 = m(rowC, listOf("setUserExpanded"), listOf(bT, bT), vT, listOf("setuserexpanded"))
            val setUserExpanded1 = m(rowC, listOf("setUserExpanded"), listOf(bT), vT, listOf("setuserexpanded"))
            // Row-level setHeadsUp is preferred; the NotificationEntry setter on the next line is
            // the fallback reported by resolvedFor.
            val setHeadsUp = m(rowC, listOf("setHeadsUp"), listOf(bT), vT, emptyList())
            val entrySetHeadsUp = m(entryC, listOf("setHeadsUp"), listOf(bT), vT, emptyList())
            // Matched by name and parameter count only, so the PinnedStatus parameter type does
            // not need to be loaded first.
            val setPinnedStatus = anyMethod(rowC, "setPinnedStatus", 1)
            val isPinned = m(rowC, listOf("isPinned"), emptyList(), bT, listOf("ispinned"))
            val isChildInGroup = m(rowC, listOf("isChildInGroup"), emptyList(), bT, listOf("ischildingroup"))
            val isSummaryWithChildren = m(rowC, listOf("isSummaryWithChildren"), emptyList(), bT, listOf("issummarywithchildren"))
            val isGroupExpanded = m(rowC, listOf("isGroupExpanded", "isGroupExpanded\$1"), emptyList(), bT, listOf("isgroupexpanded"))
            val getIntrinsicHeight = m(rowC, listOf("getIntrinsicHeight"), emptyList(), iT, listOf("getintrinsicheight"))
            // Exact no-argument int shape first; if absent, any one-parameter method of that name
            // is taken, and resolvedFor then notes "shape-match".
            val getPinnedHeadsUpHeight = m(rowC, listOf("getPinnedHeadsUpHeight"), emptyList(), iT, listOf("getpinnedheadsupheight"))
                ?: anyMethod(rowC, "getPinnedHeadsUpHeight", 1)
            // No-argument lookup by name with no return-type check.
            val resetUserExpansion = anyMethod(rowC, "resetUserExpansion", 0)
            val onExpansionChanged = m(rowC, listOf("onExpansionChanged"), listOf(bT, bT), vT, listOf("onexpansionchanged"))
            val notifyHeightChanged = m(rowC, listOf("notifyHeightChanged"), listOf(bT), vT, emptyList())
            val notifyHeightChangedReason = m(rowC, listOf("notifyHeightChanged"), listOf(String::class.java, bT), vT, emptyList())
            val listenerField = f(rowC, listOf("mExpansionChangedListener"))
            // Resolved on the declared type of mExpansionChangedListener, so it is null whenever
            // that field is missing.
            val expansionListenerOnChanged = listenerField?.type?.let { m(it, listOf("onExpansionChanged"), listOf(bT), vT, listOf("onexpansionchanged")) }
            val pinnedStatusCls = load(cl, "com.android.systemui.statusbar.notification.headsup.PinnedStatus")
            // Only searched when the PinnedStatus class loads; any no-argument isPinned on it is
            // accepted.
            val pinnedStatusIsPinned = pinnedStatusCls?.let { anyMethod(it, "isPinned", 0) }
            // row identity / render / lifecycle
            val entryGet = m(rowC, listOf("getEntry", "getEntryLegacy"), emptyList(), null, emptyList())
            // No-argument void onNotificationUpdated on the row.
            val onNotificationUpdated = m(rowC, listOf("onNotificationUpdated"), emptyList(), vT, emptyList())
            // Both classes are needed because NotificationEntry is the exact parameter type of the
            // content view overload.
            val contentOnNotificationUpdated = if (contentC != null && entryC != null)
                m(contentC, listOf("onNotificationUpdated"), listOf(entryC), vT, emptyList()) else null
            // Row binder class used only for locating inflateViews.
            val binderC = load(cl, "com.android.systemui.statusbar.notification.collection.inflation.NotificationRowBinderImpl")
            // inflateViews はオーバーロードされ得るので、第 1 引数が NotificationEntry のものを選ぶ。
            val binderInflateViews = if (binderC != null && entryC != null)
                // Candidates are three-parameter methods named inflateViews; if none has a first
                // parameter whose type name contains NotificationEntry, the result is null.
                HookTargetResolver.findByNameHint(binderC, "inflateViews", 3).firstOrNull {
                    it.parameterTypes.firstOrNull()?.name?.contains("NotificationEntry") == true } else null
            val entryRowExists = m(entryC, listOf("rowExists"), emptyList(), bT, emptyList())
            val arrowListenerField = f(rowC, listOf("mExpandClickListener"))
            // onClick(View) is searched on the declared type of mExpandClickListener rather than
            // on the runtime listener object.
            val arrowOnClick = arrowListenerField?.type?.let {
                m(it, listOf("onClick"), listOf(View::class.java), vT, listOf("onclick"))
            }
            // Group-context fields on the row; each is independent and may be null without
            // affecting the others.
            val childrenContainerField = f(rowC, listOf("mChildrenContainer"))
            val notificationParentField = f(rowC, listOf("mNotificationParent"))
            val gpWhenDismissedField = f(rowC, listOf("mGroupParentWhenDismissed"))
            // mAttachedChildren is searched on the declared type of mChildrenContainer, so a
            // missing container field leaves both this and the getter below null.
            val attachedChildrenField = childrenContainerField?.type?.let { f(it, listOf("mAttachedChildren")) }
            // Any no-argument getAttachedChildren on the container's declared type.
            val getAttachedChildren = childrenContainerField?.type?.let { anyMethod(it, "getAttachedChildren", 0) }
            val gemField = f(rowC, listOf("mGroupExpansionManager"))
            // If no field is named mPrivateLayout, falls back to a field on the row whose type
            // matches the content view class, passing "private" as the resolver hint.
            val privateLayoutField = f(rowC, listOf("mPrivateLayout")) ?: contentC?.let { HookTargetResolver.findUniqueFieldOfType(rowC, it, "private") }
            // Content-view fields are searched on the resolved content view class and are null
            // when it did not resolve.
            val expandedChildField = f(contentC, listOf("mExpandedChild"))
            val containingNotificationField = f(contentC, listOf("mContainingNotification"))
            val calcVisibleType = anyMethod(contentC, "calculateVisibleType", 0)
            // Any two-parameter selectLayout is taken; the tried name in the pieces list describes
            // the expected shape.
            val selectLayoutM = anyMethod(contentC, "selectLayout", 2)
            val nssClass = load(cl, "com.android.systemui.statusbar.notification.stack.NotificationStackScrollLayout")
            // Shade-level setIsExpanded(boolean) on the stack scroll layout.
            val shadeSetExpanded = m(nssClass, listOf("setIsExpanded"), listOf(bT), vT, listOf("setisexpanded"))
            // Two signatures of setGroupExpanded are tried because the first parameter may be
            // NotificationEntry or EntryAdapter; each needs its parameter class loaded.
            val setGroupExpanded = if (gemC != null && entryC != null)
                m(gemC, listOf("setGroupExpanded"), listOf(entryC, bT), vT, emptyList()) else null
            val setGroupExpandedAdapter = if (gemC != null && adapterC != null)
                m(gemC, listOf("setGroupExpanded"), listOf(adapterC, bT), vT, emptyList()) else null
            // collapseGroups is looked up on the group expansion manager class with a void return.
            val collapseGroups = m(gemC, listOf("collapseGroups"), emptyList(), vT, listOf("collapsegroups"))
            // PipelineEntry is preferred; ListEntry is tried only when PipelineEntry does not
            // load, and getParent is looked up on whichever was found.
            val pipelineEntryCls = load(cl, "com.android.systemui.statusbar.notification.collection.PipelineEntry")
                ?: load(cl, "com.android.systemui.statusbar.notification.collection.ListEntry")
            // Any no-argument getParent on the chosen base class.
            val getParent = pipelineEntryCls?.let { anyMethod(it, "getParent", 0) }
            // GroupEntry summary access through a getter or the mSummary field; the case of getter
            // absent and field present is used as a hyperos signal below.
            val getGroupSummary = anyMethod(groupC, "getSummary", 0)
            val fGroupSummary = f(groupC, listOf("mSummary"))
            // Inspection result kept as-is for the caps line; its state name is appended by
            // capsLine.
            val rootEntry = DeferredRootEntry.inspect(groupC)
            // Search order for heads-up members: the resolved manager first, then
            // BaseHeadsUpManager if it loads; listOfNotNull drops whichever is absent, and
            // firstNotNullOfOrNull makes the first class that has a match win.
            val hunClasses = listOfNotNull(hunC,
                load(cl, "com.android.systemui.statusbar.policy.BaseHeadsUpManager"))
            // Two-argument showNotification(NotificationEntry, boolean) is preferred.
            val showNotification = if (entryC != null)
                hunClasses.firstNotNullOfOrNull { m(it, listOf("showNotification"), listOf(entryC, bT), vT, emptyList()) } else null
            // The one-argument form is searched only when the two-argument form is missing, so at
            // most one of the two is non-null.
            val showNotification1 = if (showNotification == null && entryC != null)
                hunClasses.firstNotNullOfOrNull { m(it, listOf("showNotification"), listOf(entryC), vT, emptyList()) } else null
            // Among two-parameter onEntryAdded methods, only one whose first parameter type name
            // contains HeadsUpEntry is accepted.
            val onEntryAdded = hunClasses.firstNotNullOfOrNull { c ->
                HookTargetResolver.findByNameHint(c, "onEntryAdded", 2).firstOrNull {
                    it.parameterTypes.firstOrNull()?.name?.contains("HeadsUpEntry") == true } }
            // Any one-parameter createHeadsUpEntry on the first manager class that has it.
            val createHeadsUpEntry = hunClasses.firstNotNullOfOrNull { anyMethod(it, "createHeadsUpEntry", 1) }
            // removeNotification is matched in two parameter orders, (String, boolean, String) and
            // (String, String, boolean), both returning boolean; resolvedFor notes when only the
            // second order exists.
            val removeNotification = hunClasses.firstNotNullOfOrNull { m(it,
                listOf("removeNotification"), listOf(String::class.java, bT, String::class.java), bT, emptyList()) }
            val removeNotificationAlt = hunClasses.firstNotNullOfOrNull { m(it,
                listOf("removeNotification"), listOf(String::class.java, String::class.java, bT), bT, emptyList()) }
            // Two-parameter onExpandClicked matched by count; the three-parameter form below needs
            // row, adapter and presenter classes for an exact signature.
            val onExpandClicked = anyMethod(presenterC, "onExpandClicked", 2)
            val onExpandClicked3 = if (presenterC != null && rowC != null && adapterC != null)
                m(presenterC, listOf("onExpandClicked"), listOf(rowC, adapterC, bT), vT, emptyList()) else null
            // Taken from the first children container class that has a two-parameter
            // addNotification; resolvedFor flags it when that class is under com.oplus.
            val addNotification = containerCs.firstNotNullOfOrNull { anyMethod(it, "addNotification", 2) }
            // Two-parameter addChildNotification on the row class.
            val addChildNotification = anyMethod(rowC, "addChildNotification", 2)
            // setMaxDisplayedLines(int) on the messaging text class.
            val setMaxDisplayedLines = m(msgC, listOf("setMaxDisplayedLines"), listOf(iT), vT, listOf("setmaxdisplayedlines"))
            // Return type is left unchecked (null) for these entry accessors; only name and zero
            // parameters must match. identityV2 becomes true when either getKey or getSbn is
            // missing here.
            val entryGetKey = m(entryC, listOf("getKey"), emptyList(), null, emptyList())
            val entryGetSbn = m(entryC, listOf("getSbn"), emptyList(), null, emptyList())
            val entryGetRow = m(entryC, listOf("getRow"), emptyList(), null, emptyList())
            // Matched only when returning exactly the EntryAdapter class, so it needs both row and
            // adapter classes loaded.
            val entryGetAdapter = if (rowC != null && adapterC != null)
                m(rowC, listOf("getEntryAdapter"), emptyList(), adapterC, emptyList()) else null
            val entryAdapterField = f(rowC, listOf("mEntryAdapter"))
            val rowEntryField = f(rowC, listOf("mEntry"))
            val entryKeyField = f(entryC, listOf("key"))
            val entrySbnField = f(entryC, listOf("mSbn"))
            val entryRowField = f(entryC, listOf("row"))
            // Adapter getters are matched with exact return types where a class is known, so a
            // missing entry or row class leaves the matching getter null.
            val adapterGetEntry = m(adapterC, listOf("getEntry"), emptyList(), entryC, emptyList())
            val adapterGetKey = m(adapterC, listOf("getKey"), emptyList(), String::class.java, emptyList())
            val adapterGetSbn = m(adapterC, listOf("getSbn"), emptyList(),
                load(cl, "android.service.notification.StatusBarNotification"), emptyList())
            val adapterGetRow = m(adapterC, listOf("getRow"), emptyList(), rowC, emptyList())
            val adapterGetParent = m(adapterC, listOf("getParent"), emptyList(), null, emptyList())
            // attachState is looked up only on PipelineEntry, not on the ListEntry fallback, so it
            // is null when only ListEntry exists.
            val pipelineEntryBase = load(cl, "com.android.systemui.statusbar.notification.collection.PipelineEntry")
            val attachStateField = f(pipelineEntryBase, listOf("attachState"))
            // The parent field is searched on the declared type of attachState.
            val attachStateCls = attachStateField?.type
            val attachParentField = attachStateCls?.let { f(it, listOf("parent")) }
            // StatusBarNotification accessors are resolved through the same class loader as the
            // SystemUI classes.
            val sbnCls = load(cl, "android.service.notification.StatusBarNotification")
            val sbnKey = m(sbnCls, listOf("getKey"), emptyList(), null, listOf("getkey"))
            val sbnPackage = m(sbnCls, listOf("getPackageName"), emptyList(), null, listOf("getpackagename"))
            val sbnGroupKey = m(sbnCls, listOf("getGroupKey"), emptyList(), null, listOf("getgroupkey"))
            val sbnNotification = m(sbnCls, listOf("getNotification"), emptyList(), null, listOf("getnotification"))
            // getPostTime is the only accessor here with a fixed return type, the primitive long.
            val sbnPostTime = m(sbnCls, listOf("getPostTime"), emptyList(), lT, listOf("getposttime"))
            // Row state fields read or written directly; each is null when the name does not exist
            // on the row.
            val fIsHeadsUp = f(rowC, listOf("mIsHeadsUp"))
            val fOnKeyguard = f(rowC, listOf("mOnKeyguard"))
            val fUserExpanded = f(rowC, listOf("mUserExpanded"))
            val fHasUserChangedExpansion = f(rowC, listOf("mHasUserChangedExpansion"))
            val fExpandedWhenPinned = f(rowC, listOf("mExpandedWhenPinned"))

            // One Piece per reported capability, in the order capsLine prints them; the present
            // flags repeat the alternatives the resolved members allow, so they match the derived
            // properties above.
            val pieces = listOf(
                Piece("row", true, rowC != null, listOf("ExpandableNotificationRow")),
                Piece("expansionRead", true, isExpandedArg != null || isExpandedNoArg != null,
                    listOf("isExpanded(boolean)", "isExpanded\$1()")),
                Piece("expansionWrite", true,
                    setSystemExpanded != null || setUserExpanded2 != null || setUserExpanded1 != null,
                    listOf("setSystemExpanded", "setUserExpanded(boolean,boolean)", "setUserExpanded(boolean)")),
                Piece("arrowField", false, arrowListenerField != null, listOf("mExpandClickListener")),
                Piece("arrowOnClick", false, arrowOnClick != null, listOf("onClick(View)")),
                Piece("setHeadsUp", false, setHeadsUp != null || entrySetHeadsUp != null,
                    listOf("ExpandableNotificationRow.setHeadsUp(boolean)", "NotificationEntry.setHeadsUp(boolean)")),
                Piece("setPinnedStatus", false, setPinnedStatus != null,
                    listOf("setPinnedStatus(PinnedStatus)")),
                Piece("pinnedStatus", false, pinnedStatusIsPinned != null,
                    listOf("PinnedStatus.isPinned()")),
                Piece("expandedWhenPinnedField", false, fExpandedWhenPinned != null,
                    listOf("mExpandedWhenPinned")),
                Piece("notifyHeightChanged", false, notifyHeightChanged != null || notifyHeightChangedReason != null,
                    listOf("notifyHeightChanged(boolean)", "notifyHeightChanged(String,boolean)")),
                Piece("expansionChangedListener", false, listenerField != null,
                    listOf("mExpansionChangedListener")),
                Piece("expansionListenerOnChanged", false, expansionListenerOnChanged != null,
                    listOf("OnExpansionChangedListener.onExpansionChanged(boolean)")),
                Piece("getIntrinsicHeight", false, getIntrinsicHeight != null,
                    listOf("getIntrinsicHeight()")),
                Piece("getPinnedHeadsUpHeight", false, getPinnedHeadsUpHeight != null,
                    listOf("getPinnedHeadsUpHeight()", "getPinnedHeadsUpHeight(boolean)")),
                Piece("contentView", false, contentC != null, listOf("NotificationContentView")),
                Piece("calculateVisibleType", false, calcVisibleType != null,
                    listOf("calculateVisibleType()")),
                Piece("selectLayout", false, selectLayoutM != null,
                    listOf("selectLayout(boolean,boolean)")),
                Piece("shadeSetExpanded", false, shadeSetExpanded != null,
                    listOf("NotificationStackScrollLayout.setIsExpanded(boolean)")),
                Piece("isPinned", false, isPinned != null, listOf("isPinned()")),
                Piece("isChildInGroup", false, isChildInGroup != null, listOf("isChildInGroup()")),
                Piece("isSummaryWithChildren", false, isSummaryWithChildren != null,
                    listOf("isSummaryWithChildren()")),
                Piece("isGroupExpanded", false, isGroupExpanded != null,
                    listOf("isGroupExpanded()", "isGroupExpanded\$1()")),
                Piece("onExpansionChanged", false, onExpansionChanged != null,
                    listOf("onExpansionChanged(boolean,boolean)")),
                Piece("groupExpansionManager", false, gemC != null && gemField != null,
                    listOf("GroupExpansionManagerImpl", "mGroupExpansionManager")),
                Piece("setGroupExpanded", false, setGroupExpanded != null || setGroupExpandedAdapter != null,
                    listOf("setGroupExpanded(NotificationEntry,boolean)", "setGroupExpanded(EntryAdapter,boolean)")),
                Piece("collapseGroups", false, collapseGroups != null,
                    listOf("collapseGroups()")),
                Piece("presenterOnExpandClicked", false, onExpandClicked != null || onExpandClicked3 != null,
                    listOf("onExpandClicked(NotificationEntry,boolean)",
                        "onExpandClicked(ExpandableNotificationRow,EntryAdapter,boolean)")),
                Piece("showNotification", false, showNotification != null || showNotification1 != null,
                    listOf("showNotification(NotificationEntry,boolean)", "showNotification(NotificationEntry)")),
                Piece("onEntryAdded", false, onEntryAdded != null,
                    listOf("onEntryAdded(HeadsUpEntry,PinnedStatus)")),
                Piece("createHeadsUpEntry", false, createHeadsUpEntry != null,
                    listOf("createHeadsUpEntry(NotificationEntry)")),
                Piece("removeNotification", false, removeNotification != null || removeNotificationAlt != null,
                    listOf("removeNotification(String,boolean,String)", "removeNotification(String,String,boolean)")),
                Piece("childrenContainer", false, containerCs.isNotEmpty(),
                    listOf("NotificationChildrenContainer", "OplusNotificationChildrenContainer")),
                Piece("addNotification", false, addNotification != null,
                    listOf("addNotification(ExpandableNotificationRow,int)")),
                Piece("addChildNotification", false, addChildNotification != null,
                    listOf("addChildNotification(ExpandableNotificationRow,int)")),
                Piece("messagingText", false, msgC != null, listOf("MessagingTextMessage")),
                Piece("setMaxDisplayedLines", false, setMaxDisplayedLines != null,
                    listOf("setMaxDisplayedLines(int)")),
                Piece("oplusTouchHelper", false, oplusHelperC != null, listOf("OplusHeadsUpTouchHelper")),
                Piece("activityStarter", false, actStarterC != null, listOf("StatusBarNotificationActivityStarter")),
                Piece("groupEntrySummary", false, getGroupSummary != null || fGroupSummary != null,
                    listOf("GroupEntry.getSummary()", "GroupEntry.mSummary")),
                Piece("entryGetParent", false, getParent != null,
                    listOf("PipelineEntry.getParent()", "ListEntry.getParent()")),
                Piece("entryKey", false,
                    entryGetKey != null || entryKeyField != null || adapterGetKey != null,
                    listOf("NotificationEntry.getKey()", "PipelineEntry.key", "EntryAdapter.getKey()")),
                Piece("entrySbn", false,
                    entryGetSbn != null || entrySbnField != null || adapterGetSbn != null,
                    listOf("NotificationEntry.getSbn()", "NotificationEntry.mSbn", "EntryAdapter.getSbn()")),
                Piece("sbnKey", false, sbnKey != null, listOf("StatusBarNotification.getKey()")),
                Piece("sbnPackage", false, sbnPackage != null, listOf("StatusBarNotification.getPackageName()")),
                Piece("sbnGroupKey", false, sbnGroupKey != null, listOf("StatusBarNotification.getGroupKey()")),
                Piece("sbnNotification", false, sbnNotification != null, listOf("StatusBarNotification.getNotification()")),
                Piece("sbnPostTime", false, sbnPostTime != null, listOf("StatusBarNotification.getPostTime()")),
            )

            // family 分類 — 同じ指紋を OEM プレフィックス等で読むだけ。
            val oplusSignal = containerCs.firstOrNull { it.name.startsWith("com.oplus.") }
                ?: oplusHelperC?.takeIf { it.name.startsWith("com.oplus.") }
                ?: hunC?.takeIf { it.name.startsWith("com.oplus.") }
            // First matching signal wins: an oplus class beats every other test, so a device with
            // both a com.oplus container and only isExpanded$1 is reported as oplus, not vivo.
            val (family, familyVia) = when {
                // familyVia names the class that produced the oplus signal: the first com.oplus
                // container, else the touch helper, else the heads-up manager.
                oplusSignal != null -> "oplus" to oplusSignal.simpleName
                // GroupEntry exposing mSummary but no getSummary getter is read as hyperos.
                getGroupSummary == null && fGroupSummary != null -> "hyperos" to "GroupEntry.mSummary"
                // Also hyperos when neither showNotification form exists but the
                // HeadsUpEntry-typed onEntryAdded does.
                showNotification == null && showNotification1 == null && onEntryAdded != null -> "hyperos" to "HeadsUpManagerImpl.onEntryAdded"
                // Only the no-argument isExpanded$1 form, with the boolean-argument form missing,
                // is read as vivo.
                isExpandedArg == null && isExpandedNoArg != null -> "vivo" to "isExpanded\$1"
                // Any device where the row class loaded but no earlier signal matched falls back
                // to aosp; without a row class it is unknown.
                rowC != null -> "aosp" to rowC.simpleName
                else -> "unknown" to "no signature"
            }

            // Every resolved value is passed by name into the private constructor, so the
            // resulting snapshot is fixed once built.
            return Capabilities(
                rowClass = rowC, notificationEntryClass = entryC, entryAdapterClass = adapterC,
                contentViewClass = contentC,
                groupExpansionManagerClass = gemC, headsUpManagerClass = hunC, groupEntryClass = groupC,
                childrenContainerClasses = containerCs, messagingTextClass = msgC,
                oplusTouchHelperClass = oplusHelperC, activityStarterClass = actStarterC,
                presenterClass = presenterC,
                isExpandedArg = isExpandedArg, isExpandedNoArg = isExpandedNoArg,
                setSystemExpanded = setSystemExpanded,
                setUserExpanded2 = setUserExpanded2, setUserExpanded1 = setUserExpanded1,
                setHeadsUp = setHeadsUp, setPinnedStatus = setPinnedStatus, isPinned = isPinned,
                isChildInGroup = isChildInGroup, isSummaryWithChildren = isSummaryWithChildren,
                isGroupExpanded = isGroupExpanded, pinnedStatusIsPinned = pinnedStatusIsPinned,
                getIntrinsicHeight = getIntrinsicHeight, getPinnedHeadsUpHeight = getPinnedHeadsUpHeight,
                resetUserExpansion = resetUserExpansion, onExpansionChanged = onExpansionChanged,
                notifyHeightChanged = notifyHeightChanged, notifyHeightChangedReason = notifyHeightChangedReason,
                expansionListenerOnChanged = expansionListenerOnChanged,
                entryGet = entryGet, onNotificationUpdated = onNotificationUpdated,
                contentOnNotificationUpdated = contentOnNotificationUpdated,
                binderInflateViews = binderInflateViews,
                entryRowExists = entryRowExists,
                entryGetAdapter = entryGetAdapter, fEntryAdapter = entryAdapterField, fRowEntry = rowEntryField,
                entryKeyField = entryKeyField, entrySbnField = entrySbnField, entryRowField = entryRowField,
                adapterGetEntry = adapterGetEntry, adapterGetKey = adapterGetKey,
                adapterGetSbn = adapterGetSbn, adapterGetRow = adapterGetRow,
                adapterGetParent = adapterGetParent,
                fAttachState = attachStateField, fAttachParent = attachParentField,
                entrySetHeadsUp = entrySetHeadsUp, fIsHeadsUp = fIsHeadsUp,
                fOnKeyguard = fOnKeyguard, fUserExpanded = fUserExpanded,
                fHasUserChangedExpansion = fHasUserChangedExpansion,
                fExpandedWhenPinned = fExpandedWhenPinned,
                fExpansionChangedListener = listenerField, fExpandClickListener = arrowListenerField,
                arrowOnClick = arrowOnClick,
                fChildrenContainer = childrenContainerField, fNotificationParent = notificationParentField,
                fGroupParentWhenDismissed = gpWhenDismissedField, fAttachedChildren = attachedChildrenField,
                getAttachedChildren = getAttachedChildren,
                fGroupExpansionManager = gemField,
                fPrivateLayout = privateLayoutField, fExpandedChild = expandedChildField,
                fContainingNotification = containingNotificationField,
                calculateVisibleType = calcVisibleType, selectLayout = selectLayoutM,
                shadeSetExpanded = shadeSetExpanded,
                setGroupExpanded = setGroupExpanded, setGroupExpandedAdapter = setGroupExpandedAdapter,
                collapseGroups = collapseGroups,
                getParent = getParent, getGroupSummary = getGroupSummary, fGroupSummary = fGroupSummary,
                rootEntry = rootEntry,
                showNotification = showNotification, showNotification1 = showNotification1,
                onEntryAdded = onEntryAdded, createHeadsUpEntry = createHeadsUpEntry,
                removeNotification = removeNotification, removeNotificationAlt = removeNotificationAlt,
                onExpandClicked = onExpandClicked, onExpandClicked3 = onExpandClicked3,
                addNotification = addNotification, addChildNotification = addChildNotification,
                setMaxDisplayedLines = setMaxDisplayedLines,
                entryGetKey = entryGetKey, entryGetSbn = entryGetSbn, entryGetRow = entryGetRow,
                sbnKey = sbnKey, sbnPackage = sbnPackage, sbnGroupKey = sbnGroupKey,
                sbnNotification = sbnNotification, sbnPostTime = sbnPostTime,
                pieces = pieces, family = family, familyVia = familyVia,
            )
        }

        /**
         * Thin wrapper so all name-based class loading goes through the resolver.
         */
        private fun load(cl: ClassLoader, name: String): Class<*>? = HookTargetResolver.load(cl, name)

        /**
         * Takes the first candidate the resolver returns for this name and parameter count, or
         * null when there are none.
         */
        private fun anyMethod(cls: Class<*>?, name: String, paramCount: Int): Method? =
            HookTargetResolver.findByNameHint(cls, name, paramCount).firstOrNull()

        /**
         * Writes the caps line, one error line per missing required piece with its tried names,
         * and the family with the signal that chose it.
         */
        private fun log(c: Capabilities) {
            NotifLog.i(c.capsLine())
            for (p in c.missingRequired()) {
                // Tried names are comma-joined here, unlike the pipe-joined form in capsLine.
                NotifLog.e("caps required missing: ${p.name} tried=${p.triedNames.joinToString(",")}")
            }
            NotifLog.i("family=${c.family} via ${c.familyVia}")
        }

        /**
         * Runs build directly, skipping both the cache and the logging done by resolve.
         */
        internal fun buildForTest(cl: ClassLoader): Capabilities = build(cl)
    }
}
