package com.ixrolix.waiter.printer;

import android.util.Base64;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class EscPos {

    /**
     * Opens a blocking TCP connection to the printer. Returns null when the connection fails, so
     * callers must check the result.
     */
    public static Socket printerConnect(String ip, int port) {
        Socket socket = null;
        try {
            socket = new Socket(ip, port);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socket;
    }

    /**
     * Decodes the Base64 string and writes the raw bytes in one write, then closes the socket.
     */
    public static void sendData(String ip, int port, int times, String data) {
        Socket socket = printerConnect(ip, port);
        byte[] dd = Base64.decode(data, Base64.NO_PADDING);
        // With no connection nothing is sent and the caller gets no error.
        if (null == socket) {
            return;
        }

        try {
            OutputStream outputStream = socket.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.write(dd);
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
