package se.zalredex.assist.tcp;

import se.zalredex.assist.tcp.IOTcpCommandCb;

/** The Assist app's TCP command service, service id 7. */
interface IOTcpCommand {
    void writeCommand(String command, boolean isResponseExpected, IOTcpCommandCb cb);
}
