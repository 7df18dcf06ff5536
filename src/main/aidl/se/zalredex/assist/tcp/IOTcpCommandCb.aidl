package se.zalredex.assist.tcp;

/** Receives the reply to a command written through IOTcpCommand. */
oneway interface IOTcpCommandCb {
    void onResult(String result);
}
