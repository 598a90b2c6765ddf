package com.example.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for a Hi-Link Wi-Fi module: the module is a device and is not rebuilt here. It answers,
 * on this machine's loopback, only what the app's code reads of a module:
 * - the search: "HLK" heard on UDP 988 at the loopback broadcast address 127.255.255.255 is
 *   answered "NAME(MAC)" from the module's own address;
 * - AT commands on UDP 988 ("hlkATat+Key=?" queries, "hlkATat+Key=value" sets), one datagram of
 *   answers per packet, line for line: the stored value, or "ok" for a set; an M50 first echoes
 *   each command line ("at+Key=..."); "hlkATat+ScanSSID=?" gets "at+RScanSSID=" and its SSIDs;
 * - serial data on TCP 8080: 12-byte "aa .. bb" frames of types 01, 02, 03 and 06 get their
 *   "cc .. dd" frame, other bytes are echoed back.
 * Run: java -cp target/classes com.example.stubs.HlkModule IP NAME MAC MODEL [SSID...]
 */
public class HlkModule {
    private static final int AT_PORT = 988;
    private static final int TCP_PORT = 8080;
    private static final String BROADCAST = "127.255.255.255";
    private static final String DEFAULTS = "Netmode=2,Dhcpd=1,LANIp=192.168.16.254,LANIpMask=255.255.255.0,"
            + "DhcpdIpStart=192.168.16.100,DhcpdIpStop=192.168.16.250,APSsid=HLK-AP,APEncType=0,APPasswd=12345678,"
            + "STASsid=HLK-STA,STAEncType=6,STAPasswd=12345678,Dhcpc=1,WANIp=192.168.1.100,WANIpMask=255.255.255.0,"
            + "SGw=192.168.1.1,SDnsF=192.168.1.1,NProType0=1,NDomain0=192.168.1.10,NRPort0=8080,NLPort0=8080,"
            + "SBaud0=115200,SWidth0=8,SPari0=0,SStop0=1,NProType1=0,NDomain1=192.168.1.11,NRPort1=8081,"
            + "NLPort1=8081,SBaud1=9600,SWidth1=8,SPari1=0,SStop1=1,"
            + "WA=0,AS=1,Assid=HLK-AP,Assidl=6,Achan=6,Aam=0,Apw=12345678,Apwl=8,Ahid=0,Adtim=1,Aip=192.168.16.254,"
            + "WM=0,Sssid=HLK-STA,Sssidl=7,Sam=9,Spw=12345678,Spwl=8,dhcp=1,ip=192.168.1.100,mask=255.255.255.0,"
            + "gw=192.168.1.1,dns=192.168.1.1,UType=1,UIp=192.168.1.10,URPort=8080,ULPort=8080,Ub=115200,Ud=8,"
            + "Up=0,Us=1,UPL=0,UPT=0,UPT2=0";

    private final String ip, name, mac;
    private final boolean echo;
    private final List<String> ssids;
    private final Map<String, String> values = new HashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile boolean obstacle = false;
    private DatagramSocket atSocket, searchSocket;
    private ServerSocket tcpServer;

    public HlkModule(String ip, String name, String mac, String model, String... ssids) {
        this.ip = ip;
        this.name = name;
        this.mac = mac;
        this.echo = model.contains("M50");
        this.ssids = Arrays.asList(ssids);
        for (String pair : DEFAULTS.split(",")) {
            values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
    }

    public static void main(String[] args) throws IOException {
        new HlkModule(args[0], args[1], args[2], args[3], Arrays.copyOfRange(args, 4, args.length)).start();
        System.out.println("module " + args[1] + "(" + args[2] + ") on " + args[0]);
    }

    public void start() throws IOException {
        atSocket = new DatagramSocket(new InetSocketAddress(ip, AT_PORT));
        searchSocket = new DatagramSocket(null);
        searchSocket.setReuseAddress(true);
        searchSocket.bind(new InetSocketAddress(BROADCAST, AT_PORT));
        tcpServer = new ServerSocket();
        tcpServer.bind(new InetSocketAddress(ip, TCP_PORT));
        thread(() -> listen(atSocket));
        thread(() -> listen(searchSocket));
        thread(this::acceptLoop);
    }

    public void stop() throws IOException {
        atSocket.close();
        searchSocket.close();
        tcpServer.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    /** The stored value of an AT parameter. */
    public synchronized String get(String key) {
        return values.get(key);
    }

    /** Sets the obstacle sensor and sends its type 03 frame to every TCP client. */
    public void setObstacle(boolean on) throws IOException {
        obstacle = on;
        for (Socket client : clients) {
            write(client.getOutputStream(), frame(new byte[]{(byte) 0xaa, 3}));
        }
    }

    private static void thread(Runnable body) {
        Thread thread = new Thread(body);
        thread.start();
    }

    private void listen(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String answer = answer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (answer != null) {
                    byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                    atSocket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    synchronized String answer(String packet) {
        if (packet.equals("HLK")) {
            return name + "(" + mac + ")";
        }
        StringBuilder out = new StringBuilder();
        for (String line : packet.split("\r\n|\r|\n")) {
            line = line.trim();
            if (!line.startsWith("hlkATat+") || line.indexOf('=') < 0) {
                continue;
            }
            String command = line.substring("hlkAT".length());
            String key = command.substring("at+".length(), command.indexOf('='));
            String value = command.substring(command.indexOf('=') + 1);
            if (out.length() > 0) {
                out.append("\r\n");
            }
            if (key.equals("ScanSSID")) {
                out.append("at+RScanSSID=").append(String.join(",", ssids));
                continue;
            }
            if (echo) {
                out.append(command).append("\r\n");
            }
            if (value.equals("?")) {
                out.append(values.getOrDefault(key, ""));
            } else {
                values.put(key, value);
                out.append("ok");
            }
        }
        return out.length() == 0 ? null : out.toString();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket client = tcpServer.accept();
                clients.add(client);
                thread(() -> serve(client));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                byte[] reply = Arrays.copyOf(buffer, len);
                if (len == 12 && (buffer[0] & 0xFF) == 0xaa && (buffer[11] & 0xFF) == 0xbb) {
                    reply = frame(reply);
                }
                if (reply != null) {
                    write(out, reply);
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        }
        clients.remove(client);
    }

    /** The "cc .. dd" answer to a request frame, or null for a type the module doesn't answer. */
    private byte[] frame(byte[] request) {
        byte[] frame = new byte[12];
        frame[0] = (byte) 0xcc;
        frame[1] = request[1];
        frame[11] = (byte) 0xdd;
        switch (request[1]) {
            case 1: // direction and PWM, as sent
                frame[2] = request[2];
                frame[3] = request[3];
                break;
            case 2: // humidity 45.5 %RH, temperature 25.3 ℃
                frame[2] = 45;
                frame[3] = 5;
                frame[4] = 25;
                frame[5] = 3;
                break;
            case 3: // obstacle: 02 on
                frame[2] = (byte) (obstacle ? 2 : 0);
                break;
            case 6: // light
                frame[2] = 120;
                break;
            default:
                return null;
        }
        return frame;
    }

    private static void write(OutputStream out, byte[] data) throws IOException {
        synchronized (out) {
            out.write(data);
            out.flush();
        }
    }
}
