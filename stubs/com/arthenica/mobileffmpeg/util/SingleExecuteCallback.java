/* Stand-in for com.arthenica.mobileffmpeg.util.SingleExecuteCallback (mobile-ffmpeg, not served): told the return code
 * and output of one ffmpeg run. */
package com.arthenica.mobileffmpeg.util;

public interface SingleExecuteCallback {
    void apply(int returnCode, String executeOutput);
}
