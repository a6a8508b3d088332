/*
 * Opens a TCP connection with a connect timeout and wraps it in TLS at once when flag 1 is set, or
 * later through reopenTls once the caller has negotiated STARTTLS, then exposes buffered streams
 * over the socket. open and reopenTls map SSLException to CertificateValidationException and other
 * failures to type-1 MessagingExceptions. close drops the socket and the streams together, and
 * isOpen reports that state.
 */
package com.brivirix.hd3.api.imap.transport;

import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.utils.mime.mail.CertificateValidationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The socket under an IMAP or SMTP session, as a host auth describes it: its address and port,
 * and its flags: 1 TLS from the start, 2 STARTTLS, 8 trust every certificate, 0x10 send the host
 * name (SNI). Failures are MessagingExceptions: type 1 for I/O (the cause kept, so a read timeout
 * shows as a SocketTimeoutException), type 10 for a certificate that fails validation.
 */
public class MailTransport {
    private final String mHost;
    private final int mPort;
    private final int mFlags;
    private Socket mSocket;
    private InputStream mIn;
    private OutputStream mOut;

    public MailTransport(HostAuthEntity hostAuth) {
        this(hostAuth.getAddress(), hostAuth.getPort(), hostAuth.getFlags());
    }

    public MailTransport(String host, int port, int flags) {
        mHost = host;
        mPort = port;
        mFlags = flags;
    }

    public boolean canTryTls() {
        return (mFlags & 2) != 0;
    }

    public void open(int connectTimeoutMillis, int readTimeoutMillis) throws MessagingException {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(mHost, mPort), connectTimeoutMillis);
            socket.setSoTimeout(readTimeoutMillis);
            // With flag 1 the handshake runs inside wrap before any stream is made, so setStreams
            // always reads from the socket the session will use.
            mSocket = (mFlags & 1) != 0 ? wrap(socket) : socket;
            setStreams();
        } catch (SSLException e) {
            throw new CertificateValidationException(e.getMessage(), e);
        } catch (IOException | GeneralSecurityException e) {
            throw new MessagingException(1, "Unable to connect to " + mHost + ":" + mPort, e);
        }
    }

    /**
     * Turns the open plain connection into a TLS one (after STARTTLS was accepted).
     */
    public void reopenTls() throws MessagingException {
        try {
            // The new SSL socket is layered over the existing one. setStreams must follow, because
            // the old buffered streams still read plaintext.
            mSocket = wrap(mSocket);
            setStreams();
        } catch (SSLException e) {
            throw new CertificateValidationException(e.getMessage(), e);
        } catch (IOException | GeneralSecurityException e) {
            throw new MessagingException(1, "Unable to start TLS", e);
        }
    }

    private SSLSocket wrap(Socket plain) throws IOException, GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        TrustManager[] trust = null;
        if ((mFlags & 8) != 0) {
            trust = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
        }
        context.init(null, trust, null);
        // autoClose true makes closing the SSL socket also close the plain one under it, so close
        // only needs mSocket.
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(plain, mHost, mPort, true);
        SSLParameters parameters = socket.getSSLParameters();
        if ((mFlags & 8) == 0) {
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
        }
        if ((mFlags & 0x10) != 0) {
            parameters.setServerNames(Collections.singletonList(new SNIHostName(mHost)));
        }
        socket.setSSLParameters(parameters);
        // The handshake runs here, so certificate and protocol errors come out of open or
        // reopenTls and not on the first read or write.
        socket.startHandshake();
        return socket;
    }

    private void setStreams() throws IOException {
        // Both streams are buffered, so bytes reach the server only on flush. writeLine flushes
        // each line, and callers that write to getOutputStream directly must flush themselves.
        mIn = new BufferedInputStream(mSocket.getInputStream(), 16384);
        mOut = new BufferedOutputStream(mSocket.getOutputStream(), 8192);
    }

    public InputStream getInputStream() {
        return mIn;
    }

    public OutputStream getOutputStream() {
        return mOut;
    }

    public void setSoTimeout(int millis) throws MessagingException {
        try {
            mSocket.setSoTimeout(millis);
        } catch (IOException e) {
            throw new MessagingException(1, "Unable to set the read timeout", e);
        }
    }

    public boolean isOpen() {
        // After close mSocket is null, so this is false. A peer that closed its end is not seen
        // here until a read or write fails.
        return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
    }

    /**
     * Writes a line and CRLF and flushes.
     */
    public void writeLine(String line) throws MessagingException {
        try {
            mOut.write(line.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            mOut.write('\r');
            mOut.write('\n');
            mOut.flush();
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    public void close() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        // With the fields cleared, isOpen reports false and getInputStream and getOutputStream
        // return null.
        mSocket = null;
        mIn = null;
        mOut = null;
    }

    public static MessagingException ioError(IOException e) {
        // Keeps the IOException as the cause and gives a timeout its own message, so callers can
        // tell a read timeout from other I/O errors.
        return new MessagingException(1, e instanceof SocketTimeoutException ? "Read timed out" : "I/O error", e);
    }
}
