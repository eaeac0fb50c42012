package com.dallefen.splitter.model;

/**
 * The call_logs/&lt;channel id&gt; record of the database (read with getValue(CallLog.class)); the
 * call_status values are those CallManager and CallingServiceNew write and act on.
 */
public class CallLog {

    private int call_status;
    private String caller_token;
    private String channel_id;

    public CallLog() {
    }

    public int getCall_status() {
        return call_status;
    }

    public void setCall_status(int call_status) {
        this.call_status = call_status;
    }

    public String getCaller_token() {
        return caller_token;
    }

    public void setCaller_token(String caller_token) {
        this.caller_token = caller_token;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }
}
