// Stand-in for the cameras/alarm panels on the LAN that answer ShakeManager's search: for tests
// and tries only. Each started responder is one device; all of them listen on one UDP socket
// bound to 127.0.0.1:ShakeManager.PORT, and each answers every search with the id, name, flag
// and type it was started with (flag 1: the device has no password yet).
package com.p2p.shake;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class DeviceResponder {
    private static final List<DeviceResponder> devices = new ArrayList<DeviceResponder>();
    private static DatagramSocket socket;

    private final String id;
    private final String name;
    private final int flag;
    private final int type;

    private DeviceResponder(String id, String name, int flag, int type) {
        this.id = id;
        this.name = name;
        this.flag = flag;
        this.type = type;
    }

    /** Starts answering searches as the device id; binds 127.0.0.1:ShakeManager.PORT when first needed. */
    public static synchronized DeviceResponder start(String id, String name, int flag, int type)
            throws IOException {
        if (socket == null) {
            final DatagramSocket s = new DatagramSocket(new InetSocketAddress(
                    InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), ShakeManager.PORT));
            socket = s;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    listen(s);
                }
            }, "DeviceResponder");
            thread.setDaemon(true);
            thread.start();
        }
        DeviceResponder device = new DeviceResponder(id, name, flag, type);
        devices.add(device);
        return device;
    }

    /** Stops this device; the socket closes with the last one. */
    public void stop() {
        synchronized (DeviceResponder.class) {
            devices.remove(this);
            if (devices.isEmpty()) {
                closeSocket();
            }
        }
    }

    /** Stops every device and closes the socket. */
    public static synchronized void stopAll() {
        devices.clear();
        closeSocket();
    }

    private static void closeSocket() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private static void listen(DatagramSocket s) {
        byte[] buffer = new byte[1024];
        while (!s.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                s.receive(packet);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                        packet.getData(), packet.getOffset(), packet.getLength()));
                if (packet.getLength() < 4 || in.readInt() != ShakeManager.CMD_SEARCH) {
                    continue;
                }
                List<DeviceResponder> answering;
                synchronized (DeviceResponder.class) {
                    answering = new ArrayList<DeviceResponder>(devices);
                }
                for (DeviceResponder device : answering) {
                    byte[] answer = device.answer();
                    s.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop(), or a datagram that could not be read or answered
            }
        }
    }

    private byte[] answer() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(ShakeManager.CMD_ANSWER);
        out.writeUTF(id);
        out.writeUTF(name);
        out.writeInt(flag);
        out.writeInt(type);
        return bytes.toByteArray();
    }
}
