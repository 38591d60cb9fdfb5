/*
 * Deferred notification work. run either reposts or cancels the self-test HUD notification by
 * passing the captured manager, id and notifier to a static SelfTestNotifier method.
 */
package io.github.gartano.autoexpand.selftest;

import android.app.NotificationManager;

public final class SelfTestNotifyTask implements Runnable {
   /**
    * 0 reposts and 1 cancels; the value comes only from which constructor built the task.
    */
   public final int mode;
   public final NotificationManager manager;
   public final SelfTestNotifier notifier;
   public final int notificationId;

   public SelfTestNotifyTask(SelfTestNotifier notifier, NotificationManager manager, int notificationId) {
      this.mode = 0;
      this.notifier = notifier;
      this.manager = manager;
      this.notificationId = notificationId;
   }

   /**
    * Takes the same three values as the first constructor in another order, and that order alone
    * makes this a cancel task.
    */
   public SelfTestNotifyTask(NotificationManager manager, int notificationId, SelfTestNotifier notifier) {
      this.mode = 1;
      this.manager = manager;
      this.notificationId = notificationId;
      this.notifier = notifier;
   }

   @Override
   public void run() {
      if (this.mode == 0) {
         SelfTestNotifier.repostHudNotification(this.manager, this.notificationId, this.notifier);
      } else {
         SelfTestNotifier.cancelHudNotification(this.manager, this.notificationId, this.notifier);
      }
   }
}
