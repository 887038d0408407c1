package com.ixrerel.blu.android.utils;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootDetector {


    /**
     * Method that check if the device is rooted or not
     *
     * @return true if the device is rooted, false if not
     */
    public static boolean isRooted() {
        // Only the su check is used here. Build tags are checked separately by isOfficialBuild.
        return hasSuBinary();
    }

    /**
     * Method that check if the device has a ROM with official signature or not
     * @return true if the device has official signature, otherwise false
     */
    public static boolean isOfficialBuild() {
        // A missing TAGS value counts as an official build.
        String TAG = Build.TAGS;
        return TAG == null || !TAG.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        CommandRunner commandRunner = new CommandRunner();
        // runCommand returns null only when the command could not be started.
        ArrayList response = commandRunner.runCommand(
                CommandRunner.SuCommand.check_su_binary
        );
        if (response != null && !response.isEmpty()) {
            return true;
        }
        return false;
    }

    public static class CommandRunner {
        private String logTag = CommandRunner.class.getName();

        /**
         * Runs the SuCommand value in the enum SuCommand provided as the parameter
         *
         * @param suCommand <code>SuCommand</code> with the command to run with the su binary
         * @return <code>ArrayList</code> of <code>String</code> with the response, or null if the command could not be started
         */
        private ArrayList runCommand(SuCommand suCommand) {
            ArrayList response = new ArrayList();
            Process process;

            try {
                // The array form runs the binary directly with its argument list, without a shell.
                process = Runtime.getRuntime().exec(suCommand.command
                );
            } catch (Exception e) {
                // Any failure to start the process is swallowed and reported as null.
                e.getLocalizedMessage();
                return null;

            }

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()
                    ));

            // A read error stops collecting but still returns the lines read so far.
            try {
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    Log.d(logTag, "--> Line received: " + line);
                    response.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(logTag, "--> Full response was: " + response);

            return response;
        }

        /**
         * 'SuCommand' Enum with the implemented SU binary commands
         */
        public enum SuCommand {
            /**
             * The absolute path of the which binary, with su as its single argument.
             */
            check_su_binary(new String[] {
                    "/system/xbin/which", "su"
            });

            String[] command;

            SuCommand(String[] command) {
                this.command = command;
            }
        }
    }
}
