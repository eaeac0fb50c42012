/* Stand-in for com.arthenica.mobileffmpeg.util.AsyncSingleFFmpegExecuteTask (mobile-ffmpeg, not served): runs one ffmpeg
 * command in the background with the machine's ffmpeg binary (arguments split on spaces outside quotes) and hands its
 * return code (0 on success) and output to the callback on the main thread. */
package com.arthenica.mobileffmpeg.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AsyncSingleFFmpegExecuteTask extends AsyncTask<String, Integer, Integer> {
    private final String command;
    private final SingleExecuteCallback executeCallback;
    private String output = "";

    public AsyncSingleFFmpegExecuteTask(String command, SingleExecuteCallback executeCallback) {
        this.command = command;
        this.executeCallback = executeCallback;
    }

    @Override
    protected Integer doInBackground(String... unused) {
        List<String> arguments = new ArrayList<>();
        arguments.add("ffmpeg");
        arguments.add("-nostdin");
        arguments.addAll(parseArguments(command));
        try {
            // Unlike the mobile-ffmpeg task, which runs its bundled ffmpeg library inside the app
            // process, this stub needs an ffmpeg program on the search path. When that program
            // cannot start, the callback gets code 1 and the exception message.
            Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    bytes.write(buffer, 0, n);
            }
            int returnCode = process.waitFor();
            output = bytes.toString("UTF-8");
            return returnCode;
        } catch (IOException e) {
            output = String.valueOf(e.getMessage());
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            output = "cancelled";
            return 255;
        }
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        if (executeCallback != null)
            executeCallback.apply(returnCode, output);
    }

    /* splits a command on spaces; quoted parts (single or double quotes) stay one argument, quotes removed */
    static List<String> parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote)
                    quote = 0;
                else
                    current.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (c == ' ') {
                if (inArgument)
                    arguments.add(current.toString());
                current.setLength(0);
                inArgument = false;
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument)
            arguments.add(current.toString());
        return arguments;
    }
}
