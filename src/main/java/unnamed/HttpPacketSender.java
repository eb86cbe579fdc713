package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP packet send.
 */
public final class HttpPacketSender extends Thread implements Runnable {
	/**
	 * Packet sent by run() while the queue is empty and both enabled and autoSend are true; null
	 * whenever setEnabled(false) has run.
	 */
	private static PacketReader heartbeat;
    /**
     * Enabled flag - when true, the heartbeat packet is sent while the queue is empty.
     */
    public static boolean enabled = false;
    
    /**
     * Second gate for the heartbeat; it is only checked together with enabled.
     */
    public static boolean autoSend = true;


    /**
     * Queue of packets waiting to be sent.
     */
    private static Vector queue = new Vector(3, 5);


    /**
     * HTTP connection handle.
     */
    private static HttpConnection connection;

    /**
     * Current state of the sender.
     * 0 = idle, 3 = busy (active transmission).
     */
    private static byte state = 0;


    
    /**
     * Creates the heartbeat packet that is sent while the queue is empty.
     */
	public static void buildHeartbeat(int roleId) {
		// The heartbeat has no body (length 0), so the Content-Length header sent for it is 0.
		heartbeat = new PacketReader();
		heartbeat.slot = 2;
		heartbeat.roleId = roleId;
		heartbeat.length = 0;
		heartbeat.level = 0;
	}

    
    /**
     * Attempts to send a packet to the server. 
     * Returns true if successful, false if the attempt failed.
     */
    private static boolean trySend(PacketReader packet) {
        // Cleared first so the finally block never closes a handle left over from an earlier call.
        connection = null;
        DataInputStream inputStream = null;
        
        sendFailed: {
            try {
                if (!ServerConfig.useProxy) {
                    connection = (HttpConnection) Connector.open(ServerConfig.serverUrl, Connector.READ_WRITE, true);
                } else {
                    // Route through the proxy, passing the real host in x-online-host
                    connection = (HttpConnection) Connector.open(ServerConfig.proxyUrl, Connector.READ_WRITE, true);
                    connection.setRequestProperty("x-online-host", ServerConfig.serverUrl.substring(7));
                }

                connection.setRequestMethod("POST");
                connection.setRequestProperty("host", ServerConfig.serverUrl.substring(7));
                connection.setRequestProperty("accept", "application/octet-stream");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // The declared length is packet.length; encodeRecord must write exactly that
                // many body bytes or the request length is wrong.
                connection.setRequestProperty("Content-Length", String.valueOf(packet.length));
                connection.setRequestProperty("accept-charset", "iso-8859-1, utf-8");
                connection.setRequestProperty("accept-language", "zh-ch, zh, zh-cn, en");

                // Write the packet data into the post body
                DataOutputStream outputStream;
                writePacket(outputStream = connection.openDataOutputStream(), packet);

                // The output stream is closed before getResponseCode, so the request is finished
                // before the response is read.
                outputStream.close();

                if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                    // ex. 503 Service Unavailable
                    break sendFailed;
                }
                
                inputStream = connection.openDataInputStream();
                final PacketReader response = new PacketReader();
                readPacket(inputStream, response);
                
                // A slot of -1 in the response means there is nothing to hand on; any other slot
                // is dispatched.
                if (response.slot != -1) {
                    PacketBuilder.receive(response);
                }
                MessageHandler.setFailedSends((byte)0);
            } catch (Exception e) {
                // Every exception, including a read failure in readPacket, takes the failure path,
                // and the stream and connection are still closed in finally.
                e.printStackTrace();
                break sendFailed;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception innerEx) {
                }
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception innerEx) {
                }
            }
            
            // Reached only when the response is 200 and was read without error.
            return true;
        }
        
        // Failure path: reached on a non-OK response or an exception
        MessageHandler.countFailedSend();
        // Each failed attempt is counted once, so a packet that fails twice in run()
        // advances it twice.
        return false;
    }

    /**
     * Writes a packet to the output stream (HTTP body).
     */
    private static void writePacket(DataOutputStream out, PacketReader pkt) throws Exception{
        out.write(ByteCodec.encodeRecord(pkt));
    }
    
    /**
     * Reads a packet from the stream.
     */
    private static void readPacket(DataInputStream in, PacketReader pkt) throws Exception {
        // Fixed 12-byte header: bytes 0-1 slot, 2-3 length, 4-7 role id, 8 unused, 9 flags, 10
        // level, 11 kind.
        byte[] buffer = new byte[12];
        // The header may arrive in several pieces, so all 12 bytes are waited for.
        in.readFully(buffer, 0, 12);
        
        pkt.slot = ByteCodec.readShort(0, buffer);
        
        final byte[] lengthBytes = new byte[2];
        lengthBytes[0] = buffer[2];
        lengthBytes[1] = buffer[3];
        pkt.length = ByteCodec.readShort(0, lengthBytes);
        
        final byte[] roleIdBytes = new byte[4];
        roleIdBytes[0] = buffer[4];
        roleIdBytes[1] = buffer[5];
        roleIdBytes[2] = buffer[6];
        roleIdBytes[3] = buffer[7];
        pkt.roleId = ByteCodec.readInt(0, roleIdBytes);
        
        pkt.flags = buffer[9];
        pkt.level = buffer[10];
        pkt.kind = buffer[11];
        
        // A negative length makes this allocation throw, which trySend treats as a failed send.
        pkt.data = new byte[pkt.length];
        in.readFully(pkt.data);
    }
    
	/** 
	 * This thread method runs and sends packets to the server.
	 */
    public final void run() {
        // Checked only once at start; after that the loop never ends.
        if (!GameLoop.running) return;

        // Run main loop
        PacketReader packet = null;
        for (;;) {
            // Wait for something to show up in the queue
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        // Waits at most timeoutMs. The break ends the wait after one timeout even
                        // if the queue is still empty, so the loop can reach the heartbeat branch.
                        queue.wait(ServerConfig.timeoutMs);
                        break;
                    } catch (InterruptedException ex1) {
                    }
                }
            }
            
            // State only moves from 0 to 3 and is never reset, so after the first queued packet
            // the sender stays busy.
            if(state == 0 && queue.size() > 0){
        	    setStateBusy();
        	}

            // If there are packets in the queue
            if (state != 3) {
            	// not busy
            }else if (queue.size() > 0) {
                // Take a packet / batch of packets from the queue
                packet = takeBatch();

                // Send up to 2 times
                boolean sent = false;
                // A packet that fails twice is dropped; it was already removed from the queue by
                // takeBatch.
                for (byte attempt = 0; attempt < 2; attempt++) {
                    sent = trySend(packet);
                    if(sent){
                        break;
                    } else {
                        continue;
                    }
                }
            } else if (enabled && autoSend) {
            	// No packets pending - send heartbeat packet
        		trySend(heartbeat);
            }
        }
    }

    /**
     * Sets the sender state to busy.
     */
    private static void setStateBusy() {
        state = 3;
    }

    /**
     * Takes a batch of packets from the queue.
     * If more than 1 packet could fit into the buffer,
     * they are all included in the batch.
     */
    private static PacketReader takeBatch() {
        PacketReader result = null;
        int i = 0;
        // Each record adds its body plus a 9-byte compact header. For example, bodies of 400 and
        // 495 bytes give 409 + 504 = 913.
        int totalSize = 0;
        int firstRoleId = -1;

        // Try to combine packets up to 900 bytes
        while (true) {
            if (i >= queue.size()) break;
            PacketReader queued = (PacketReader) queue.elementAt(i);
            if (i == 0) {
                firstRoleId = queued.roleId;
            }
             totalSize += queued.length + 9;
            i++;
            // The packet that passes 900 is still included, so a batch can go over 900. With the
            // example above, both packets are taken and the total is 913.
            if (totalSize > 900) break;
        }

        // A single packet is sent unchanged. Several are packed into one packet with slot 0xA1
        // whose level holds the packet count. Since i is at least 1 here, i is a byte-sized count
        // only while the batch has fewer than 128 packets.
        if (i != 1) {
            // Multiple packets - combine with compact encoding
            byte[] buffer = new byte[totalSize];
            int offset = 0;

            for (int j = 0; j < i; j++) {
                // Always index 0, because each pass removes the head element; the queue is not
                // locked here, while enqueue may add at the tail.
                PacketReader pkt = (PacketReader) queue.elementAt(0);

                byte[] packetBytes = ByteCodec.encodeCompactRecord(pkt);
                // Copies length + 9 bytes, so encodeCompactRecord must return at least that many
                // bytes.
                System.arraycopy(packetBytes, 0, buffer, offset, pkt.length + 9);
                offset += pkt.length + 9;
                queue.removeElementAt(0);
            }

            // Create combined packet: slot=0xA1, roleId=first packet's roleId
            result = new PacketReader();
            result.roleId = firstRoleId;
            result.slot = 0xA1;
            result.level = (byte) i;
            // The total is cast to short, which wraps past 32767 bytes.
            result.length = (short) offset;
            result.data = buffer;
        } else {
            // Single packet
            result = (PacketReader) queue.elementAt(0);
            queue.removeElementAt(0);
        }

        return result;
    }

    /**
     * Sets the sender enabled state.
     * When disabled, the heartbeat packet is cleared.
     */
	public static void setEnabled(boolean enabled, int roleId) {
		HttpPacketSender.enabled = enabled;
		// Disabling drops the heartbeat packet, so enabling again builds a new one with the id
		// given then.
		if (!enabled) {
			heartbeat = null;
			return;
		}
		// An existing heartbeat packet is kept, and the new id is ignored.
		if (heartbeat == null)
			buildHeartbeat(roleId);
	}

    /**
     * Queues a packet for sending and wakes the sender thread.
     */
    public static void enqueue(PacketReader packet) {
        synchronized(queue) {
            // Add to queue
            queue.addElement(packet);
            // Wakes the sender thread if it is waiting in run().
            queue.notify();
        }
    }
    
	public static void closeConnection() {
        // Throws a NullPointerException when no connection is open; it is caught and printed here.
        try {
			connection.close();
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static byte getSenderState() {
        return state;
    }
}
