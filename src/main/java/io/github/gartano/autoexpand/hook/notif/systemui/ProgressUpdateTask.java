/*
 * Groups four deferred actions behind one no-argument callback that holds three untyped values.
 * The first three selectors forward a SystemUiAdapter, an untyped value and a View to
 * SystemUiAdapter helpers. Any other selector runs updateProgress, which writes a worker's
 * progress to its WorkDatabase only while that worker's stored record is in the RUNNING state.
 */
package io.github.gartano.autoexpand.hook.notif.systemui;

import android.view.View;

import androidx.work.Data;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.impl.model.WorkProgress;
import androidx.work.impl.model.WorkProgressDao_Impl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.WorkProgressUpdater;

import java.util.UUID;

import kotlin.jvm.functions.Function0;

// No-argument lambda capturing three values; the selector picks which body runs.
public final class ProgressUpdateTask implements Function0<Object> {
    public final int selector;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The three values must match the casts of the chosen case. For the progress case they are the
     * owner, the work UUID and the progress data, in that order.
     */
    public ProgressUpdateTask(Object first, Object second, Object third, int selector) {
        this.selector = selector;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return SystemUiAdapter.clickArrowUnit((SystemUiAdapter) first, second, (View) third);
            case 1: return SystemUiAdapter.suppressPresenterUnit((SystemUiAdapter) first, second, (View) third);
            case 2: return SystemUiAdapter.clickArrowAction((SystemUiAdapter) first, second, (View) third);
            default: return updateProgress((WorkProgressUpdater) first, (UUID) second, (Data) third);
        }
    }

    // Stores the worker's progress if its work spec is still running.
    static Object updateProgress(WorkProgressUpdater owner, UUID id, Data data) {
        // The UUID's string form is the key used both for the lookup and for the stored progress
        // record.
        String workSpecId = id.toString();
        Logger logger = Logger.get();
        String tag = WorkProgressUpdater.TAG;
        logger.debug(tag, "Updating progress for " + id + " (" + data + ')');
        WorkDatabase workDatabase = owner.mWorkDatabase;
        // This call is paired with setTransactionSuccessful() on the success path and
        // endTransaction() in the finally block, so endTransaction() runs even if the lookup, the
        // write or the logging throws.
        workDatabase.beginTransaction();
        try {
            WorkSpec workSpec = workDatabase.workSpecDao().getWorkSpec(workSpecId);
            // A missing record for the id counts as an error, not a skip. The exception then goes
            // through the catch below, which logs and rethrows it.
            if (workSpec == null) {
                throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
            }
            // Only the RUNNING state gets a write. Any other state logs a message and still
            // reaches setTransactionSuccessful() below, so the outer block completes without
            // writing.
            if (workSpec.state == WorkInfo.State.RUNNING) {
                WorkProgress progress = new WorkProgress(workSpecId, data);
                WorkProgressDao_Impl progressDao = (WorkProgressDao_Impl) workDatabase.workProgressDao();
                WorkDatabase daoDatabase = (WorkDatabase_Impl) progressDao.__db;
                // The inner write follows the same pattern on the database held by the progress
                // accessor. Its own finally runs endTransaction() before the outer steps go on,
                // even if the insert throws.
                daoDatabase.assertNotSuspendingTransaction();
                daoDatabase.beginTransaction();
                try {
                    progressDao.__insertionAdapterOfWorkProgress.insert(progress);
                    daoDatabase.setTransactionSuccessful();
                } finally {
                    daoDatabase.endTransaction();
                }
            } else {
                Logger.get().warning(tag, "Ignoring setProgressAsync(...). WorkSpec (" + workSpecId + ") is not in a RUNNING state.");
            }
            workDatabase.setTransactionSuccessful();
            // Always null, because the only result the caller gets is the stored progress.
            return null;
        } catch (Throwable th) {
            // Any Throwable is logged with this message and rethrown unchanged, so callers still
            // see the original failure, and the finally block then runs endTransaction().
            Logger.get().error(tag, "Error updating Worker progress", th);
            throw th;
        } finally {
            workDatabase.endTransaction();
        }
    }
}
