package com.solmevex.lib.client.command;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Wraps around a different output stream while allowing it to write encrypted data to that output stream.
 * <p/>
 * Until {@code startEncryption(byte[], byte[])} has been called, data is written to the underlying output stream
 * unchanged.
 * <p/>
 * {@code startEncryption(byte[], byte[])} may be called from a different thread than the thread writing to the output
 * stream. Writing and changing the encryption parameters are synchronized on a common lock.
 * <p/>
 * Each encrypted packet consists of a 3-byte length header followed by the AES-GCM cipher text and a 16-byte tag.
 * The header is used as additional authenticated data. A packet carries at most {@code MAX_PAYLOAD_SIZE} bytes of
 * plain text.
 * <p/>
 * An {@code IOException} is thrown if the number of packets or the number of bytes sent would exceed
 * {@code Long.MAX_VALUE}.
 */
public class EncryptingOutputStream extends OutputStream {
    private static final byte CRYPT_START_BYTE = 0;
    /**
     * Largest length the 3-byte packet header can hold: 16777215.
     */
    private static final int MAX_PAYLOAD_SIZE = (1 << 24) - 1;
    public static final String STR_RES_KEY_TOO_MANY_PACKETS_SENT = "EncryptingOutputStream.too_many_packets_sent";
    public static final String STR_RES_KEY_TOO_MANY_BYTES_SENT = "EncryptingOutputStream.too_many_bytes_sent";

    private final OutputStream outputStream;

    private final GCMBlockCipher gcmEngine = new GCMBlockCipher(new AESEngine());
    private boolean isClosed = false;

    private boolean sendCryptStartByte = false;
    private boolean encrypt = false;
    private final Object encryptionParamsLock = new Object();
    private KeyParameter key = null;
    private byte[] ivFixedField = null;
    private long invocationField = 0;
    private long protectedBytes = 0;

    /**
     * Creates a new encrypting {@code OutputStream} associated with the specified {@code OutputStream}.
     * <p/>
     * The {@code EncryptingOutputStream} initially does not encrypt the data on write.
     *
     * @param outputStream {@code java.io.OutputStream} object as a base output stream
     */
    public EncryptingOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Configures the encryption parameters to be used for encryption.
     * <p/>
     * All data written after the call to this method, no matter from which thread, will be encrypted according to the
     * most recently provided parameters.
     * <p/>
     * The IV used for encryption is a 12 byte long {@code byte} array whose first 4 bytes are
     * taken from {@code ivFixedField} plus 8 further bytes that are filled with sequential encryption-packet numbers
     * (starting with {@code 0x0000000000000000}).
     *
     * @param key          The key to use for encryption as {@code byte} array which is 16 bytes long
     * @param ivFixedField The fixed part of the IV to use for encryption, given as a 4-byte long, {@code byte}
     *                     array
     */
    public void startEncryption(byte[] key, byte[] ivFixedField) {
        if (key.length != 16)
            throw new IllegalArgumentException("Invalid length of encryption key: " + key.length);

        if (ivFixedField.length != 4)
            throw new IllegalArgumentException("Invalid length of fixed part of IV: " + ivFixedField.length);

        // Parameters change under the write lock, so no packet mixes an old key with a new IV. The
        // packet counter restarts at 0 for the new key.
        synchronized (encryptionParamsLock) {
            encrypt = true;
            this.key = new KeyParameter(key);
            this.ivFixedField = new byte[4];
            this.invocationField = 0;
            System.arraycopy(ivFixedField, 0, this.ivFixedField, 0, ivFixedField.length);
        }
    }

    @Override
    public void close() throws IOException {
        if (!isClosed) {
            this.outputStream.close();
            this.isClosed = true;
        }
    }

    /**
     * Throws an {@code IOException} if this stream is closed; otherwise flushes the underlying output stream.
     *
     * @throws IOException if this stream is closed
     */
    @Override
    public void flush() throws IOException {
        if (this.isClosed)
            throw new IOException("Stream is closed.");
        else {
            outputStream.flush();
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Every single-byte write goes through the array path. While encrypting, each byte
        // therefore becomes its own packet, 20 bytes on the wire.
        byte[] singleByte = new byte[1];
        singleByte[0] = (byte) b;
        write(singleByte);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (isClosed)
            throw new IOException("Stream is closed.");

        synchronized (encryptionParamsLock) {
            // Before startEncryption, bytes go out unframed and unencrypted.
            if (!encrypt) {
                outputStream.write(b, off, len);
                return;
            }

            // Zero length gives 0 packets and an empty write. For example, len 16777216 gives 2
            // packets of 16777215 and 1 bytes.
            int requiredCryptPackets = (int) Math.ceil(len / (double) MAX_PAYLOAD_SIZE);

            // Each packet adds a 3-byte header and a 16-byte tag. For example, len 100 without a
            // start byte needs 119 bytes.
            int cipherDataLength = (sendCryptStartByte ? 1 : 0)
                    + requiredCryptPackets * (3 + 16)
                    + len;

            byte[] cipherData = new byte[cipherDataLength];
            int cipherDataOffset = 0;

            int plainDataOffset = off;

            if (sendCryptStartByte) {
                cipherData[0] = CRYPT_START_BYTE;
                cipherDataOffset++;
                sendCryptStartByte = false;
            }

            int processedPlainBytes = 0;
            for (int i = 0; i < requiredCryptPackets; i++) {
                // Every packet is full except the last, which takes the remainder.
                int packetPlainTextLength = Math.min(len - processedPlainBytes, MAX_PAYLOAD_SIZE);

                byte[] header = new byte[3];
                // Big-endian plain text length, which the decrypting side reads back as the
                // payload size.
                header[0] = (byte) ((packetPlainTextLength & 0xff0000) >>> 16);
                header[1] = (byte) ((packetPlainTextLength & 0x00ff00) >>> 8);
                header[2] = (byte) ((packetPlainTextLength & 0x0000ff) >>> 0);

                System.arraycopy(header, 0, cipherData, cipherDataOffset, header.length);
                cipherDataOffset += header.length;

                // IV = fixed field (4 bytes) followed by the big-endian packet counter (8 bytes)
                byte[] iv = new byte[12];
                System.arraycopy(ivFixedField, 0, iv, 0, 4);
                iv[4] = (byte) ((invocationField & 0xff00000000000000L) >>> 56);
                iv[5] = (byte) ((invocationField & 0x00ff000000000000L) >>> 48);
                iv[6] = (byte) ((invocationField & 0x0000ff0000000000L) >>> 40);
                iv[7] = (byte) ((invocationField & 0x000000ff00000000L) >>> 32);
                iv[8] = (byte) ((invocationField & 0x00000000ff000000L) >>> 24);
                iv[9] = (byte) ((invocationField & 0x0000000000ff0000L) >>> 16);
                iv[10] = (byte) ((invocationField & 0x000000000000ff00L) >>> 8);
                iv[11] = (byte) (invocationField & 0x00000000000000ffL);

                // The header is passed as authenticated data. The counter-based IV gives each
                // packet under one key a distinct IV.
                AEADParameters parameters = new AEADParameters(key, 128, iv, header);
                gcmEngine.init(true, parameters);

                // The GCM output must be exactly payload plus tag, or cipherDataLength would not
                // match the data written.
                int requiredCryptSpace = gcmEngine.getOutputSize(packetPlainTextLength);
                if (requiredCryptSpace != packetPlainTextLength + 16)
                    throw new RuntimeException("Invalid cipher text output length");

                int encLen = gcmEngine.processBytes(b, plainDataOffset, packetPlainTextLength, cipherData, cipherDataOffset);
                try {
                    encLen += gcmEngine.doFinal(cipherData, cipherDataOffset + encLen);
                } catch (InvalidCipherTextException ex) {
                    ex.printStackTrace();
                    throw new IOException("Encryption failed. See output on stderr for details.");
                }

                if (encLen != requiredCryptSpace)
                    throw new RuntimeException("Error while encrypting: encLen=" + encLen + ", requiredCryptSpace=" + requiredCryptSpace);

                cipherDataOffset += encLen;
                gcmEngine.reset();

                processedPlainBytes += packetPlainTextLength;
                plainDataOffset += packetPlainTextLength;

                // The limit is checked before incrementing, so the counter never wraps to a
                // negative value.
                if (invocationField == Long.MAX_VALUE)
                    throw new IOException(STR_RES_KEY_TOO_MANY_PACKETS_SENT);
                invocationField++;

                // encLen includes the 16-byte tag, so tags count toward the byte limit.
                if (Long.MAX_VALUE - encLen < protectedBytes)
                    throw new IOException(STR_RES_KEY_TOO_MANY_BYTES_SENT);
                protectedBytes += encLen;
            }

            // All packets of this call are built before anything is written. An exception inside
            // the loop therefore sends none of them.
            outputStream.write(cipherData);
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

}
