/*
 * Puts an Android Service into the foreground through reflection, so the same call works whether
 * or not the runtime class exposes startForeground(int, Notification). getStartMethod looks that
 * method up, and if it is found it is invoked and nothing else runs. Otherwise setForeground(true)
 * is looked up and invoked reflectively, and the notification is posted through
 * NotificationManager under the same id. Caught failures are logged through Logger and not
 * rethrown.
 */
package com.fenvalix.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceUtil {
      /**
       * Exact parameter list that getMethod must match for startForeground; a method with any
       * other parameter types is not found.
       */
      private static final Class[] mStartForegroundSignature = new Class[] {int.class, Notification.class};
      private static final Class[] mStopForegroundSignature = new Class[] {boolean.class};

      public static void startForegroundCompat(Service service, int notificationId, Notification notification) {
                    Method startForeground = getStartMethod(service);
            if (startForeground != null) {
                      /*
                              Starting the service in the foreground through startForeground.
                                          */

                                  try {
                                                    startForeground.invoke(service, notificationId, notification);
                                        }
                                        catch (InvocationTargetException e) {
                                        			Logger.logSevere("Unable to invoke startForeground", e);
                                                    }
                                  catch (IllegalAccessException e) {
                                        				Logger.logSevere("Unable to invoke startForeground", e);
                                                    }
                                  // Returning here keeps the fallback from also calling
                                  // setForeground and posting the notification a second time.
                                  return;
                              }

                        // Fall back on setForeground and posting the notification directly.
                              try {
                                    // getMethod sees only public methods, inherited ones included;
                                    // if none matches, NoSuchMethodException goes to the catch
                                    // below and is logged.
                                    Method setForeground = service.getClass().getMethod("setForeground", new Class[] {boolean.class});
                                        setForeground.invoke(service, true);
                                            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
                                                notificationManager.notify(notificationId, notification);
                                                  }
                            catch (Exception e) {
                                    Logger.logSevere("Unable to invoke setForeground", e);
                                        }
                          }

              
      /**
       * Returns null when the method is absent, which tells the caller to take the setForeground
       * fallback.
       */
      private static Method getStartMethod(Service service) {
                      try {
                              return service.getClass().getMethod("startForeground", mStartForegroundSignature);
                                }
                          catch (NoSuchMethodException e) {
                                  return null;
                                }
                        }
}
