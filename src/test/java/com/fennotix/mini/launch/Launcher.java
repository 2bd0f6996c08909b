package com.fennotix.mini.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts an activity under Robolectric outside of surefire.
 * Usage: Launcher &lt;activity class&gt; [png file], or the system properties launch.activity and
 * launch.png.
 */
public class Launcher {
  /**
   * Arguments override the system properties, and an empty second argument leaves launch.png as it
   * was. Exit status is 2 for usage, 1 if the run failed, 0 otherwise.
   */
  public static void main(String[] args) {
    if (args.length > 0) {
      System.setProperty("launch.activity", args[0]);
    }
    if (args.length > 1 && !args[1].isEmpty()) {
      System.setProperty("launch.png", args[1]);
    }
    if (System.getProperty("launch.activity", "").isEmpty()) {
      System.err.println("usage: Launcher <activity class> [png file]  (or -Dlaunch.activity=... [-Dlaunch.png=...])");
      System.exit(2);
    }
    // JUnitCore runs ActivityDump as a test class, so Robolectric sets up the Android environment
    // for it.
    Result result = new JUnitCore().run(ActivityDump.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
