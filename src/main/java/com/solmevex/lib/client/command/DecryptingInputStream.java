package com.solmevex.lib.client.command;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.gcm.Tables64kGCMMultiplier;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Wraps around a different input stream while allowing it to read encrypted data from that stream.
 * <p/>
 * Until decryption starts, bytes are passed through unchanged. Decryption starts either when
 * {@code setDecryptionParameters} is called or when a {@code CRYPT_START_BYTE} is read from the underlying stream.
 * <p/>
 * Reading an encrypted packet blocks until {@code setDecryptionParameters} has been called, which may happen from a
 * different thread than the thread reading from the input stream.
 * <p/>
 * Each encrypted packet consists of a 3-byte length header followed by the AES-GCM cipher text and a 16-byte tag.
 * The header is used as additional authenticated data.
 * <p/>
 * An {@code IOException} is thrown if the number of packets or the number of bytes received would exceed
 * {@code Long.MAX_VALUE}.
 */
public class DecryptingInputStream extends InputStream {

    /**
     * A zero byte read in pass-through mode switches this stream to decrypting. That byte is
     * consumed and never returned to the caller.
     */
    private static final byte CRYPT_START_BYTE = 0;
    public static final String STR_RES_KEY_INVALID_CIPHER_TEXT = "DecryptingInputStream.invalid_cipher_text";
    public static final String STR_RES_KEY_TOO_MANY_PACKETS_RECEIVED = "DecryptingInputStream.too_many_packets_received";
    public static final String STR_RES_KEY_TOO_MANY_BYTES_RECEIVED = "DecryptingInputStream.too_many_bytes_received";
    public static final String STR_RES_KEY_GZIP_STREAM_ERROR = "DecryptingInputStream.gzip_stream_error";

    private final InputStream inputStream;
    private final boolean decompress;
    /**
     * One inflater serves the whole stream and is never reset. Compressed data may therefore span
     * packets, with its state carried from one packet to the next.
     */
    private final Inflater inflater = new Inflater();

    private boolean isEndOfStream = false;

    private final GCMBlockCipher gcmEngine = new GCMBlockCipher(new AESEngine(), new Tables64kGCMMultiplier());
    private KeyParameter key = null;
    private byte[] ivFixedField = null;
    /**
     * Packet counter for the last 8 IV bytes. It must advance in the same order as the encrypting
     * side, which also starts at 0, or the tag check fails.
     */
    private long invocationField = 0;
    /**
     * Sum of cipher text plus tag bytes accepted so far. It is only used for the Long.MAX_VALUE
     * limit.
     */
    private long protectedBytes = 0;

    private final CountDownLatch keySetLatch = new CountDownLatch(1);
    private volatile boolean isDecrypting = false;
    private boolean isClosed = false;

    /**
     * Starts empty, so the first decrypting read goes straight to readEncryptedPacket.
     */
    private InputStream decryptedStream = new ByteArrayInputStream(new byte[0]);

    /**
     * Creates a new decrypting input stream associated with the specified input stream, reading all data from {@code inputStream}.
     * <p/>
     * If {@code decompress} is {@code true}, the decrypted data is inflated before it is returned.
     * <p/>
     * The underlying input stream is wrapped in a buffer of 10KiB.
     *
     * @param inputStream {@code java.io.InputStream} object used as a base input stream
     * @param decompress  {@code true} if decompression should be used, {@code false} otherwise
     */
    public DecryptingInputStream(InputStream inputStream, boolean decompress) {
        this.inputStream = new BufferedInputStream(inputStream, 10 * 1024);
        this.decompress = decompress;
    }

    /**
     * Sets the parameters to be used for decryption and switches this stream to decrypting mode.
     * <p/>
     * Reading encrypted packets blocks until this method has been called.
     *
     * @param key          The key to use for decryption as {@code byte} array which is 16 bytes long
     * @param ivFixedField The fixed part of the IV to use for decryption, given as a 4-byte long, {@code byte}
     *                     array
     */
    public void setDecryptionParameters(byte[] key, byte[] ivFixedField) {
        if (key.length != 16)
            throw new IllegalArgumentException("Invalid length of decryption key: " + key.length);

        if (ivFixedField.length != 4)
            throw new IllegalArgumentException("Invalid length of fixed part of IV: " + ivFixedField.length);

        this.key = new KeyParameter(key);
        this.ivFixedField = new byte[4];
        System.arraycopy(ivFixedField, 0, this.ivFixedField, 0, ivFixedField.length);
        // New parameters restart the packet counter at 0.
        this.invocationField = 0;

        // Counting down after key and IV are stored lets a reader waiting on the latch see both.
        this.isDecrypting = true;
        keySetLatch.countDown();
    }

    /**
     * Returns whether this {@code DecryptingInputStream} is currently decrypting data.
     *
     * @return {@code true} if currently decrypting data, {@code false} if not
     */
    public boolean isDecrypting() {
        return isDecrypting;
    }

    @Override
    public int read() throws IOException {
        if (isClosed)
            throw new IOException("Stream is closed.");

        if (isEndOfStream)
            return -1;

        // In pass-through mode a -1 from the underlying stream also ends this stream for good.
        if (!isDecrypting) {
            int srcByte = inputStream.read();

            if (srcByte != CRYPT_START_BYTE) {
                if (srcByte == -1)
                    isEndOfStream = true;

                return srcByte;
            } else {
                isDecrypting = true;
            }
        }

        int decryptedByte = decryptedStream.read();
        // A packet may yield no bytes, for example an empty payload or inflater output still
        // pending. Packets are read until one yields data or the stream ends.
        while (decryptedByte == -1) {
            readEncryptedPacket();

            if (isEndOfStream)
                return -1;

            decryptedByte = decryptedStream.read();
        }

        return decryptedByte;
    }

    private void readEncryptedPacket() throws IOException {
        if (isEndOfStream)
            return;

        try {
            // An interrupt while waiting for parameters is treated as end of stream, so this and
            // every later read return -1.
            keySetLatch.await();
        } catch (InterruptedException ex) {
            isEndOfStream = true;
            return;
        }

        byte[] header = new byte[3];
        // If the stream ends inside a header or packet body, isEndOfStream is set and the partial
        // packet is dropped without an error.
        readBytesFromInputStream(header);
        if (isEndOfStream)
            return;

        // 24-bit big-endian plain text length. Masking undoes byte sign extension; for example,
        // 0x01 0x00 0x10 gives 65552, and the maximum is 16777215.
        int cipherTextLength = (header[0] << 16 & 0xff0000) | (header[1] << 8 & 0xff00) | (header[2] & 0xff);

        // The header counts only the payload; the 16-byte GCM tag follows it.
        byte[] cipherText = new byte[cipherTextLength + 16];
        readBytesFromInputStream(cipherText);
        if (isEndOfStream)
            return;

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

        // The header is authenticated data, so an altered length makes the tag check fail.
        AEADParameters parameters = new AEADParameters(key, 128, iv, header); // do not forget 'header'
        gcmEngine.init(false, parameters);

        byte[] plainText = new byte[gcmEngine.getOutputSize(cipherText.length)];
        int decLen = gcmEngine.processBytes(cipherText, 0, cipherText.length, plainText, 0);
        try {
            // doFinal verifies the tag. A mismatch surfaces as an IOException whose message is the
            // resource key.
            decLen += gcmEngine.doFinal(plainText, decLen);
        } catch (InvalidCipherTextException ex) {
            throw new IOException(STR_RES_KEY_INVALID_CIPHER_TEXT);
        }
        // Resetting prepares the engine to be initialised again with the next packet's IV.
        gcmEngine.reset();

        if (decompress) {
            Vector<InputStream> inputStreams = new Vector<InputStream>();

            // Only the plain text bytes are passed in, which is the cipher text length minus the
            // 16-byte tag.
            inflater.setInput(plainText, 0, cipherText.length - 16);
            // Output is collected in 512 KiB chunks until the inflater asks for more input. The
            // chunks are then chained through a SequenceInputStream.
            do {
                try {
                    byte[] chunk = new byte[512 * 1024];
                    int r = inflater.inflate(chunk);
                    if (r > 0) {
                        inputStreams.add(new ByteArrayInputStream(chunk, 0, r));
                    }
                } catch (DataFormatException ex) {
                    throw new IOException(STR_RES_KEY_GZIP_STREAM_ERROR);
                }
            } while (!inflater.needsInput());

            decryptedStream = new SequenceInputStream(inputStreams.elements());
        } else {
            decryptedStream = new ByteArrayInputStream(plainText, 0, cipherText.length - 16);
        }

        // The limit is checked before incrementing, so the counter never wraps to a negative
        // value.
        if (invocationField == Long.MAX_VALUE)
            throw new IOException(STR_RES_KEY_TOO_MANY_PACKETS_RECEIVED);
        invocationField++;

        // The check is written as a subtraction so that it cannot overflow itself.
        if (Long.MAX_VALUE - cipherText.length < protectedBytes)
            throw new IOException(STR_RES_KEY_TOO_MANY_BYTES_RECEIVED);
        protectedBytes += cipherText.length;
    }

    /**
     * Fills b completely unless the stream ends first. In that case isEndOfStream is set and b is
     * left partly filled.
     */
    private void readBytesFromInputStream(byte[] b) throws IOException {
        if (isEndOfStream)
            return;

        int offset = 0;
        int remainingBytes = b.length;

        while (remainingBytes > 0) {
            int bytesRead = inputStream.read(b, offset, remainingBytes);
            if (bytesRead == -1) {
                isEndOfStream = true;
                return;
            }

            offset += bytesRead;
            remainingBytes -= bytesRead; // remainingBytes cannot be < 0 since bytesRead <= remainingBytes

            if (remainingBytes > 0) {
                int nextByte = inputStream.read();
                if (nextByte == -1) {
                    isEndOfStream = true;
                    return;
                }

                b[offset] = (byte) nextByte;
                offset++;
                remainingBytes--;
            }
        }
    }

    @Override
    public void mark(int readlimit) {
        // Not supported
    }

    @Override
    public void reset() throws IOException {
        throw new IOException(); // mark/reset not supported
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Closes this {@code DecryptingInputStream} and the underlying input stream.
     * <p/>
     * A subsequent call to {@code read} results in an {@code IOException} being thrown.
     * <p/>
     * If this {@code DecryptingInputStream} has already been closed a call to this method will have no effect.
     *
     * @throws IOException if an I/O error occurs while closing the underlying input stream
     */
    @Override
    public void close() throws IOException {
        if (isClosed)
            return;

        inputStream.close();
        inflater.end();
        isClosed = true;
    }

    @Override
    public int available() throws IOException {
        // Once decrypting, only bytes already decrypted and buffered are counted, not bytes of
        // packets still unread.
        if (!isDecrypting)
            return inputStream.available();
        else
            return decryptedStream.available();
    }
}
