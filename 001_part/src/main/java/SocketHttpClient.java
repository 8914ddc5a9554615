import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class SocketHttpClient extends RemoteConnectionBase {
    protected SocketConnection connection = null;

    protected final void connect() throws ConnectionException {
        try {
            String targetUrl = (new StringBuffer()).append("socket://").append(host).append(":").append(port).toString();
            synchronized (lock) {
                String connectionUrl = (new StringBuffer()).append(targetUrl).append(urlSuffix).toString();
                connection = (SocketConnection) ConnectorFactory.getInstance().open(connectionUrl, Connector.READ_WRITE, AppConfig.getBoolean("USE_HTTP_TIMEOUT", false));
            }
            return;
        } catch (IllegalArgumentException e) {
            throw new ConnectionException(this, "Parameter is invalid");
        } catch (SecurityException e) {
            throw new ConnectionException(this, "Access to the protocol handler is prohibited", false);
        } catch (NullPointerException e) {
            throw new ConnectionException(this, "URI isn't defined");
        } catch (ConnectionNotFoundException e) {
            networkError = true;
            throw new ConnectionException(this, "Timeout occurs, or the requested protocol type isn't supported");
        } catch (IOException e) {
            networkError = true;
            throw new ConnectionException(this, "I/O error occurs");
        } catch (Exception e) {
            AppConfig.log((new StringBuffer()).append("connect(): ").append(e).toString());
            throw new ConnectionException(this, (new StringBuffer()).append("connect(): ").append(e).toString());
        }
    }

    protected final void disconnect() {
        synchronized (lock) {
            AppConfig.closeQuietly(inputStream);
            inputStream = null;
            AppConfig.closeQuietly(outputStream);
            outputStream = null;
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                AppConfig.log((new StringBuffer()).append("disconnect(): ").append(e).toString());
            } finally {
                connection = null;
            }
        }
    }

    private void writeRequest() throws IOException, ConnectionException {
        try {
            outputStream = connection.openOutputStream();
        } catch (Exception e) {
            outputStream = null;
        }
        if (outputStream == null) {
            throw new ConnectionException(this, "Client's request stream not initialized: reset by peer or timeout");
        }
        boolean isMultipart = mimeType.startsWith("multipart/");
        boolean isGetMethod = requestMethod == METHOD_GET;
        if (isGetMethod && isMultipart) {
            throw new ConnectionException(this, "Wrong request combination: GET & multipart boundary upload");
        }
        int uploadContentLength = -1;
        ByteArrayOutputStream bufferStream = !isMultipart ? encodeParams() : new ByteArrayOutputStream();
        try {
            String contentType = "";
            String filePath = "";
            String fileName = "";
            String boundary = (new StringBuffer()).append("--").append(AppConfig.uniqueId()).toString();
            String endBoundary = (new StringBuffer()).append("\r\n--").append(boundary).append("--\r\n").toString();
            String overrideHost = AppConfig.getProperty("HDR-HOST", "");

            StringBuffer headerBuffer = isGetMethod
                                        ? (new StringBuffer("GET /"))
                                                .append(path)
                                                .append((bufferStream.size() > 0) ? "?" : "")
                                                .append(new String(bufferStream.toByteArray()))
                                        : (new StringBuffer("POST /")).append(path);
            headerBuffer
                    .append(" HTTP/")
                    .append(AppConfig.getProperty("HTTP_VER", "1.1"))
                    .append("\r\n")
                    .append("Connection: ")
                    .append((keepAlive ? "keep-alive" : "close"))
                    .append("\r\n")
                    .append("User-Agent: ")
                    .append(userAgent)
                    .append("\r\n")
                    .append("Cache-Control: no-cache\r\n")
                    .append("Pragma: no-cache\r\n")
                    .append("X-APP_PROFILE: ")
                    .append(Integer.toString(AppContext.appProfile))
                    .append("\r\n")
                    .append("X-IMEI: ")
                    .append(Config.getImei())
                    .append("\r\n")
                    .append("X-Handset_Platform: J2ME_")
                    .append(Config.handset.platform)
                    .append("\r\n");

            String handsetProps = AppConfig.getProperty("HANDSET_PROP", "");

            if (handsetProps.length() > 0) {
                headerBuffer.append("X-Handset_Prop: ").append(handsetProps).append("\r\n");
            }

            String msisdn = AppConfig.getProperty("MSISDN", "");

            if (msisdn.length() > 2) {
                headerBuffer.append("MSISDN: ").append(msisdn).append("\r\n");
            }

            if (cookies.size() > 0) {
                String cookieString = "";
                int cookieCount = cookies.size();
                for (int i = 0; i < cookieCount; i++) {
                    cookieString = (new StringBuffer()).append(cookieString).append((i > 0) ? "; " : "").append(cookies.elementAt(i)).toString();
                }
                headerBuffer.append("Cookie: ").append(cookieString).append("\r\n");
            } else {
                AppConfig.log("*** NO Cookie");
            }

            if (isGetMethod) {
                mimeType = "text/html";
            } else {
                int contentLength;
                if (isMultipart) {
                    mimeType = (new StringBuffer())
                            .append(AppConfig.getProperty("MULTIPART_CONTENT_TYPE", "multipart/form-data"))
                            .append("; boundary=")
                            .append(boundary)
                            .toString();

                    int formPairCount = AppConfig.min(paramNames.size(), paramValues.size());
                    boolean includeEmptyFields = allowEmptyFields();
                    bufferStream.write("--".getBytes());
                    bufferStream.write(boundary.getBytes());
                    bufferStream.write("\r\n".getBytes());

                    for (int i = 0; i < formPairCount; i++) {
                        String fieldName = (String) paramNames.elementAt(i);
                        Object fieldValue = paramValues.elementAt(i);

                        if (fieldValue != null || includeEmptyFields
                                || (!"mobile".equals(fieldName) && !"password".equals(fieldName))) {
                            bufferStream.write("Content-Disposition: form-data; name=\"".getBytes());

                            // A file part ends the form part; its content is streamed after the buffered fields
                            if (fieldValue instanceof Hashtable) {
                                contentType = (String) ((Hashtable) fieldValue).get("contenttype");
                                filePath = (String) ((Hashtable) fieldValue).get("filepath");
                                fileName = (String) ((Hashtable) fieldValue).get("filename");
                                bufferStream.write(fieldName.getBytes());
                                bufferStream.write("\"; filename=\"".getBytes());
                                bufferStream.write(ByteEncoder.encode(fileName));
                                bufferStream.write("\"\r\n".getBytes());
                                bufferStream.write("Content-Type: ".getBytes());
                                bufferStream.write(contentType.getBytes());
                                bufferStream.write("\r\n\r\n".getBytes());
                                break;
                            }

                            if (fieldValue == null || fieldValue instanceof String) {
                                bufferStream.write(fieldName.getBytes());
                                bufferStream.write("\"\r\n\r\n".getBytes());
                                bufferStream.write(ByteEncoder.encode((String) fieldValue));
                                bufferStream.write("\r\n--".getBytes());
                                bufferStream.write(boundary.getBytes());
                                bufferStream.write("\r\n".getBytes());
                            }
                        }
                    }

                    contentLength = bufferStream.size() + endBoundary.length();
                    if (contentType.length() > 0) {
                        long fileLength = FileScanner.fileSize((new StringBuffer()).append(filePath).append(fileName).toString());
                        AppConfig.log((new StringBuffer()).append("File Content-Length: ").append(contentLength).append("+").append(fileLength).toString());
                        contentLength = (int) (contentLength + fileLength);
                    }
                } else {
                    mimeType = AppConfig.getProperty("POST_CONTENT_TYPE", "application/x-www-form-urlencoded");
                    contentLength = bufferStream.size();
                }

                headerBuffer.append("Content-Length: ").append(contentLength).append("\r\n");
            }

            headerBuffer
                    .append("Accept: */*\r\n")
                    .append("Content-Type: ")
                    .append(mimeType)
                    .append("\r\n")
                    .append("Host: ")
                    .append(overrideHost.length() <= 0
                            ? ((new StringBuffer()).append(host).append("80".equals(port) ? "" : (new StringBuffer()).append(":").append(port).toString()).toString())
                            : overrideHost)
                    .append("\r\n\r\n");

            String headerText = headerBuffer.toString();
            byte[] headerBytes = headerText.getBytes();
            outputStream.write(headerBytes);

            if (!isGetMethod) {
                writeBody(outputStream, bufferStream);
                if (isMultipart) {
                    if (contentType.length() > 0) {
                        try {
                            FileScanner.copyFile((new StringBuffer()).append(filePath).append(fileName).toString(), outputStream);
                        } catch (OutOfMemoryError e) {
                            AppConfig.log("* os.flush() not supported: Out of memory occurred");
                            throw new IOException((new StringBuffer()).append("").append(e).toString());
                        }
                    }
                    outputStream.write(endBoundary.getBytes());
                }
            }
        } finally {
            AppConfig.closeQuietly(bufferStream);
        }
    }

    protected final void sendRequest() throws ConnectionException {
        try {
            disconnect();
            if (cancelled) {
                return;
            }
            connect();
            if (cancelled) {
                return;
            }
            writeRequest();
            return;
        } catch (ConnectionException ce) {
            throw ce;
        } catch (Exception e) {
            throw new ConnectionException(this, (new StringBuffer()).append("sendRequest(): ").append(e).toString());
        }
    }

    private String headerValue(String headerText, String headerName) {
        String value = "";
        if (headerText != null && headerName != null) {
            try {
                int idx = headerText.indexOf(headerName);
                int valueStart = idx + headerName.length();
                if (idx != -1) {
                    value = headerText.substring(valueStart, headerText.indexOf("\r", valueStart)).trim();
                }
            } catch (Exception e) {
            }
        }
        return value == null ? "" : value;
    }

    protected final int readResponse() throws ConnectionException {
        try {
            String headerText;
            int statusCode;
            int attempts = 0;
            while (attempts < 20) {
                try {
                    if (cancelled) {
                        return CANCELLED;
                    }
                    inputStream = connection.openInputStream();
                    break;
                } catch (Exception ioe) {
                    pause(500);
                    inputStream = null;
                    attempts++;
                }
            }

            if (inputStream == null) {
                throw new ConnectionException(this, "Server's response stream not retreived: reset by peer or timeout");
            }

            int maxHeaderSize = 1024;
            byte[] singleByte = new byte[]{0};

            try {
                // Reads the header byte by byte up to the blank line, skipping interim 100 responses
                do {
                    int errorCount = 0;
                    int lineFeedCount = 0;
                    int charIndex = 0;
                    char[] headerChars = new char[maxHeaderSize];

                    while (charIndex < headerChars.length) {
                        if (cancelled) {
                            return CANCELLED;
                        }
                        if (inputStream.read(singleByte) != 1) {
                            if (errorCount < 20) {
                                pause(500);
                                errorCount++;
                                continue;
                            }
                            throw new ConnectionException(this, "Server's response not retreived");
                        }

                        if (singleByte[0] == 13 || singleByte[0] == 10) {
                            lineFeedCount++;
                            if (lineFeedCount < 3) {
                                headerChars[charIndex] = (char) singleByte[0];
                            }
                            if (lineFeedCount == 4) {
                                break;
                            }
                        } else {
                            lineFeedCount = 0;
                            headerChars[charIndex] = (char) singleByte[0];
                        }

                        charIndex++;
                        // A longer header (long cookies) gets a larger buffer
                        if (charIndex == headerChars.length) {
                            char[] larger = new char[2 * charIndex];
                            System.arraycopy(headerChars, 0, larger, 0, charIndex);
                            headerChars = larger;
                        }
                    }

                    headerText = new String(headerChars);
                    statusCode = AppConfig.parseInt(headerText.substring(9, 12).trim());
                } while (statusCode == 100);
            } catch (Exception e) {
                throw new IOException((new StringBuffer()).append("Header: ").append(e).toString());
            }

            switch (statusCode) {
                case 200: {
                    Config.setImei(headerValue(headerText, "X-IMEI: "));
                    storeCookie(headerValue(headerText, (new StringBuffer()).append(AppConfig.getProperty("COOKIE_DEF", "Set-Cookie")).append(": ").toString()));
                    headerText = headerText.toUpperCase();

                    if (headerText.indexOf(resetMarker) != -1) {
                        responseBody = null;
                        return RESET;
                    }

                    if (cancelled) {
                        return CANCELLED;
                    }

                    mimeType = headerValue(headerText, "CONTENT-TYPE: ").toLowerCase();
                    int semicolonIndex = mimeType.indexOf(";");
                    mimeType = mimeType.substring(0, semicolonIndex > 0 ? semicolonIndex : mimeType.length());

                    if (cancelled) {
                        return CANCELLED;
                    }

                    responseLength = AppConfig.parseIntOrDefault(headerValue(headerText, "CONTENT-LENGTH: "), -1);

                    if (cancelled) {
                        return CANCELLED;
                    }

                    if (sizeListener.isActive()) {
                        sizeListener.deliver((new StringBuffer()).append("").append(responseLength).toString());
                        return OK;
                    }

                    if (readBody(responseLength) == -1) {
                        return CANCELLED;
                    }
                    return OK;
                }
                default: {
                    AppConfig.log((new StringBuffer()).append("Server's response code: ").append(statusCode).toString());
                    return HTTP_ERROR;
                }
            }
        } catch (Exception e) {
            throw new ConnectionException(this, (new StringBuffer()).append("parse(): ").append(e).toString());
        }
    }
}
