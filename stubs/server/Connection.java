// Stands in for the game servers' side of one client connection: frames (a 4-byte big-endian
// length, then a handshake.ClientRequest in or a handshake.ServerResponse out) and the keys agreed
// in the handshake.
package server;

import app.crypto.CryptoCodec;
import app.protocol.ClientProtocol.ClientRequest;
import app.protocol.ClientProtocol.ServerResponse;

import com.google.protobuf.MessageLite;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.PublicKey;

/**
 * One client connection to a stand-in server.
 */
public class Connection {

    private final Socket socket;
    private final DataInputStream input;
    private final DataOutputStream output;
    private PublicKey clientKey;
    private CryptoCodec codec;
    private boolean versionAccepted;
    private boolean ready;
    private Store.Account account;
    private Store.Character character;

    Connection(Socket socket) throws IOException {
        this.socket = socket;
        this.input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    ClientRequest read() throws IOException {
        byte[] data = new byte[input.readInt()];
        input.readFully(data);
        return ClientRequest.parseFrom(data);
    }

    synchronized void write(ServerResponse response) throws IOException {
        byte[] data = response.toByteArray();
        output.writeInt(data.length);
        output.write(data);
        output.flush();
    }

    /**
     * Sends one application message (account response, world or stream message).
     */
    public void send(MessageLite message) throws IOException {
        write(ServerResponse.newBuilder().setData(message.toByteString()).build());
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * The codec shared with this client: the server's key pair and the client's public key.
     */
    public CryptoCodec getCodec() {
        return codec;
    }

    public PublicKey getClientKey() {
        return clientKey;
    }

    void setKeys(PublicKey clientKey, CryptoCodec codec) {
        this.clientKey = clientKey;
        this.codec = codec;
    }

    boolean isVersionAccepted() {
        return versionAccepted;
    }

    void setVersionAccepted(boolean versionAccepted) {
        this.versionAccepted = versionAccepted;
    }

    boolean isReady() {
        return ready;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The account that logged in on this connection, or null.
     */
    public Store.Account getAccount() {
        return account;
    }

    public void setAccount(Store.Account account) {
        this.account = account;
    }

    /**
     * The character in the world on this connection, or null.
     */
    public Store.Character getCharacter() {
        return character;
    }

    public void setCharacter(Store.Character character) {
        this.character = character;
    }

}
