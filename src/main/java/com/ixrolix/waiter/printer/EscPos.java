package com.ixrolix.waiter.printer;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.ixrolix.waiter.AppController;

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
     * Decodes the Base64 string and writes the raw bytes in one write, then closes the socket. A
     * failed print is shown to the user as a toast.
     */
    public static void sendData(String ip, int port, int times, String data) {
        Socket socket = printerConnect(ip, port);
        byte[] decoded = Base64.decode(data, Base64.NO_PADDING);
        // With no connection nothing is sent, and the user is told so.
        if (null == socket) {
            printFailed();
            return;
        }

        try {
            OutputStream outputStream = socket.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.write(decoded);
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            printFailed();
        }

    }

    private static void printFailed() {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(AppController.getInstance(), "Failed to print!", Toast.LENGTH_SHORT).show());
    }
}
