/*
 * Stands in for the restaurant's printers: a TCP listener on 127.0.0.1 that takes the ESC/POS bytes
 * printer/EscPos sends to a LAN printer (one connection per slip), and the USB print server the
 * app posts slips to (printerUrl). Both append the slips as readable text (control sequences
 * stripped, a header line naming the printer) to one file.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import static standin.Json.*;

final class PrinterStandIn {

    final ServerSocket listener;
    final Path file;

    PrinterStandIn(int port, Path file) throws IOException {
        this.file = file;
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::listen, "printer-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return listener.getLocalPort();
    }

    private void listen() {
        while (!listener.isClosed()) {
            try (Socket connection = listener.accept()) {
                byte[] bytes = connection.getInputStream().readAllBytes();
                append("LAN printer 127.0.0.1:" + port() + " (from " + connection.getRemoteSocketAddress() + ")", bytes);
            } catch (IOException e) {
                System.err.println("printer stand-in: " + e);
            }
        }
    }

    synchronized void append(String header, byte[] escPos) {
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String text = "==== " + stamp + " " + header + " ====\n" + readable(escPos) + "\n";
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("printer stand-in: " + e);
        }
    }

    /** The text of ESC/POS bytes: ESC and GS commands with their parameters dropped, other control bytes but new lines too. */
    static String readable(byte[] bytes) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            if (value == 0x1B) {
                i += i + 1 < bytes.length && bytes[i + 1] == '@' ? 1 : 2;
            } else if (value == 0x1D) {
                i += i + 2 < bytes.length && bytes[i + 1] == 'V' && (bytes[i + 2] == 65 || bytes[i + 2] == 66) ? 3 : 2;
            } else if (value >= 0x20 || value == '\n') {
                text.write(value);
            }
        }
        return text.toString(StandardCharsets.UTF_8).stripTrailing();
    }

    /** Prints one slip on one printer as the app would: USB through the print server, others over TCP. */
    void print(JsonObject printer, String printdata) {
        byte[] bytes = Base64.getMimeDecoder().decode(printdata);
        int copies = Math.max(1, (int) number(printer, "copies"));
        for (int copy = 0; copy < copies; copy++) {
            if (text(printer, "connType").equalsIgnoreCase("USB")) {
                append("USB printer " + text(printer, "name") + " (" + text(printer, "usbId") + ")", bytes);
            } else {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(text(printer, "ipAddress"), (int) number(printer, "port")), 3000);
                    OutputStream out = socket.getOutputStream();
                    out.write(bytes);
                } catch (IOException e) {
                    System.err.println("printing to " + text(printer, "name") + ": " + e);
                }
            }
        }
    }

    /** Prints slips in PrintSlip's shape on their kot and receipt printers (the server's own printing, for non-"LP" users). */
    void printSlips(JsonArray slips) {
        for (JsonObject slip : objects(slips)) {
            for (String key : new String[]{"kotPrinters", "receiptPrinters"}) {
                for (JsonObject printer : objects(array(slip, key))) {
                    print(printer, text(slip, "printdata"));
                }
            }
        }
    }

    /** The print server behind printerUrl: {slips:[{id, number, printdata, printers:{...}}]}. */
    JsonObject printServer(JsonObject body) {
        JsonArray slips = array(body, "slips");
        int printed = 0;
        for (JsonObject slip : objects(slips)) {
            if (!text(slip, "printdata").isEmpty() && slip.has("printers") && slip.get("printers").isJsonObject()) {
                print(slip.getAsJsonObject("printers"), text(slip, "printdata"));
                printed++;
            }
        }
        return printed == 0 ? fail("ERROR_400", "No slip to print") : ok("Printed " + printed + " slip(s)");
    }
}
