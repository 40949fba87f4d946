package com.fenvero.edgemanagement.data;

/**
 * What a command needs from the service: its status report, and the messages to plug-ins and to
 * the I/O board.
 */
public interface CommandCallBack {
    void replyServerCommandStatus(ServerCommandData data);

    void SendStopPlugIn(int callback_id);

    void SendPlugInCommand(int callback_id, String content);

    void SendComPortSetting(int com_num, int operate);
}
