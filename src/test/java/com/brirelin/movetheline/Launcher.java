package com.brirelin.movetheline;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts the app under Robolectric (the application from the manifest, then MainActivity) and
 * plays it from standard input; it is no test and asserts nothing. Commands, in window pixels
 * with y down: frames N | tap X Y | drag X1 Y1 X2 Y2 | back | screen.
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        @Test
        public void play() throws IOException {
            AppDriver app = new AppDriver();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while (!app.activity.isFinishing() && (line = in.readLine()) != null) {
                String[] w = line.trim().split("\\s+");
                try {
                    switch (w[0]) {
                        case "frames": app.frames(Integer.parseInt(w[1])); break;
                        case "tap": app.tap(num(w[1]), num(w[2])); break;
                        case "drag": app.drag(num(w[1]), num(w[2]), num(w[3]), num(w[4])); break;
                        case "back": app.back(); break;
                        case "screen": app.print(System.out); break;
                        case "": break;
                        default: System.out.println("unknown command: " + line);
                    }
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    System.out.println("bad arguments: " + line);
                }
                System.out.flush();
            }
            if (app.activity.isFinishing()) System.out.println("app exited");
            app.controller.pause().stop().destroy();
        }

        private static float num(String s) {
            return Float.parseFloat(s);
        }
    }
}
