/*
 * Groups four deferred actions behind one no-argument callback that holds three untyped values.
 * The first three selectors forward a SystemUiAdapter, an untyped value and a View to
 * SystemUiAdapter helpers. Any other selector runs updateProgress, which writes a worker's
 * progress to its WorkDatabase only while that worker's stored record is in the RUNNING state.
 */
package io.github.gartano.autoexpand.hook.notif.systemui;

import android.view.View;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import b2.b0_2;
import b2.k_2;
import b2.m0;

import java.util.UUID;

import k2.m_2;
import k2.p_2;

import kotlin.jvm.functions.Function0;

import l2.n;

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
            default: return updateProgress((n) first, (UUID) second, (k_2) third);
        }
    }

    // Stores the worker's progress if its work spec is still running.
    static Object updateProgress(n owner, UUID id, k_2 data) {
        // The UUID's string form is the key used both for the lookup and for the stored progress
        // record.
        String string = id.toString();
        b0_2 logger = b0_2.d();
        String str = n.c;
        logger.a(str, "Updating progress for " + id + " (" + data + ')');
        WorkDatabase workDatabase = owner.a;
        // This call is paired with p() on the success path and k() in the finally block, so k()
        // runs even if the lookup, the write or the logging throws.
        workDatabase.c();
        try {
            p_2 workSpec = workDatabase.u().h(string);
            // A missing record for the id counts as an error, not a skip. The exception then goes
            // through the catch below, which logs and rethrows it.
            if (workSpec == null) {
                throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
            }
            // Only the RUNNING state gets a write. Any other state logs a message and still
            // reaches p() below, so the outer block completes without writing.
            if (workSpec.b == m0.RUNNING) {
                m_2 progress = new m_2(string, data);
                k2.n progressDao = workDatabase.t();
                WorkDatabase daoDatabase = (WorkDatabase_Impl) progressDao.b;
                // The inner write follows the same pattern on the database held by the progress
                // accessor. Its own finally runs k() before the outer steps go on, even if the
                // insert throws.
                daoDatabase.b();
                daoDatabase.c();
                try {
                    ((k2.b_2) progressDao.c).h(progress);
                    daoDatabase.p();
                } finally {
                    daoDatabase.k();
                }
            } else {
                b0_2.d().g(str, "Ignoring setProgressAsync(...). WorkSpec (" + string + ") is not in a RUNNING state.");
            }
            workDatabase.p();
            // Always null, because the only result the caller gets is the stored progress.
            return null;
        } catch (Throwable th) {
            // Any Throwable is logged with this message and rethrown unchanged, so callers still
            // see the original failure, and the finally block then runs k().
            b0_2.d().c(str, "Error updating Worker progress", th);
            throw th;
        } finally {
            workDatabase.k();
        }
    }
}
