// Small working replacement for the camera vendor's LAN search (shake) library: sends one UDP
// search to the address it is given and reports each device that answers within the search time
// to the handler as message 18 (Bundle id, name, flag, type, address), then message 17 at the end
// of the round. The devices' side is DeviceResponder. Only a loopback address is ever sent to.
package com.p2p.shake;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class ShakeManager {
    /** UDP port the devices (DeviceResponder) listen on for searches. */
    public static final int PORT = 47110;
    /** First int of a search datagram. */
    static final int CMD_SEARCH = 0x5348414B;
    /** First int of an answer: then UTF id, UTF name, int flag, int type. */
    static final int CMD_ANSWER = 0x5348414C;

    /** Handler message: end of a search round. */
    private static final int MSG_ROUND_END = 17;
    /** Handler message: one device answered. */
    private static final int MSG_DEVICE = 18;

    private static ShakeManager manager;

    private Handler handler;
    private long searchTime = 10000;
    private InetAddress inetAddress;
    private SearchRound round;

    private ShakeManager() {
    }

    public static synchronized ShakeManager getInstance() {
        if (manager == null) {
            manager = new ShakeManager();
        }
        return manager;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    public void setInetAddress(InetAddress inetAddress) {
        this.inetAddress = inetAddress;
    }

    /**
     * Starts a search round. A round still running ends first (with its message 17).
     */
    public synchronized void shaking() {
        if (round != null) {
            round.finish(true);
        }
        round = new SearchRound(handler, inetAddress, searchTime);
        round.start();
    }

    /** Ends the running round; no message 17 is sent for it. */
    public synchronized void stopShaking() {
        if (round != null) {
            round.finish(false);
            round = null;
        }
    }

    private static class SearchRound extends Thread {
        private final Handler handler;
        private final InetAddress address;
        private final long searchTime;
        private DatagramSocket socket;
        private volatile boolean finished;
        private volatile boolean reportEnd = true;

        SearchRound(Handler handler, InetAddress address, long searchTime) {
            super("ShakeManager");
            this.handler = handler;
            this.address = address;
            this.searchTime = searchTime;
        }

        synchronized void finish(boolean reportEnd) {
            this.reportEnd = reportEnd;
            finished = true;
            if (socket != null) {
                socket.close();
            }
            notifyAll();
        }

        @Override
        public void run() {
            long end = System.currentTimeMillis() + searchTime;
            try {
                // Loopback only: any other address (a LAN broadcast) is not sent to.
                if (address != null && address.isLoopbackAddress()) {
                    DatagramSocket s = new DatagramSocket(0, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
                    synchronized (this) {
                        if (finished) {
                            s.close();
                            return;
                        }
                        socket = s;
                    }
                    search(end);
                } else {
                    sleepUntil(end);
                }
            } catch (IOException e) {
                // the round ends
            } finally {
                if (socket != null) {
                    socket.close();
                }
                if (reportEnd && handler != null) {
                    handler.sendEmptyMessage(MSG_ROUND_END);
                }
            }
        }

        private void search(long end) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(CMD_SEARCH);
            byte[] request = bytes.toByteArray();
            socket.send(new DatagramPacket(request, request.length, address, PORT));
            byte[] buffer = new byte[1024];
            while (!finished) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.setSoTimeout((int) left);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                report(packet);
            }
        }

        private void report(DatagramPacket packet) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                        packet.getData(), packet.getOffset(), packet.getLength()));
                if (in.readInt() != CMD_ANSWER) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", in.readUTF());
                bundle.putString("name", in.readUTF());
                bundle.putInt("flag", in.readInt());
                bundle.putInt("type", in.readInt());
                bundle.putSerializable("address", packet.getAddress());
                if (handler != null && !finished) {
                    Message msg = handler.obtainMessage(MSG_DEVICE);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                // not an answer
            }
        }

        private void sleepUntil(long end) {
            while (!finished) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                synchronized (this) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
