/*
 * Stand-in for a Bluetooth GPS receiver, on BlueCove's emulator: an emulated device,
 * discoverable, that offers one RFCOMM service ("GPS") and writes to each client the sentences of
 * a recorded file (lines "delay-in-ms<TAB>sentence", the GPS.recordedFile format) with their
 * delays, over and over. Its address comes from -Dbluecove.deviceAddress; started several times
 * with other addresses, its copies are also the neighbors that a scan finds.
 *
 * Run, after the build and with com.intel.bluetooth.emu.EmuServer started:
 *   java -cp "target/lib/*" -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost \
 *     -Dbluecove.deviceAddress=0B1000000042 stubs/BluetoothGps.java example/gps.nmea
 */
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class BluetoothGps {

    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(args[0]));
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier server = (StreamConnectionNotifier) Connector
                .open("btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
        System.out.println("Bluetooth GPS at "
                + local.getRecord(server).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        while (true) {
            StreamConnection connection = server.acceptAndOpen();
            new Thread(() -> replay(lines, connection)).start();
        }
    }

    /** writes the recorded sentences until the client goes away  */
    private static void replay(List<String> lines, StreamConnection connection) {
        try (Writer out = new OutputStreamWriter(connection.openOutputStream(), "US-ASCII")) {
            while (true) {
                for (String line : lines) {
                    int tab = line.indexOf('\t');
                    Thread.sleep(Long.parseLong(line.substring(0, tab)));
                    out.write(line.substring(tab + 1) + "\r\n");
                    out.flush();
                }
            }
        } catch (IOException | InterruptedException ex) {
            System.out.println("client gone: " + ex);
        }
    }
}
