package com.google.zxing.client.android.tunnel;

import java.io.Serializable;

/**
 * Projector connection data read from a QR code.
 *
 * Text format (the projector's own is not known; this is the project's): one "key=value" field a
 * line, lines split by "\n" (a "\r" before it is dropped), keys in any order, the value is all
 * after the first '=':
 * <pre>
 * ip=192.168.10.1       projector address (needed)
 * name=Projector-1      projector name (needed)
 * ssid=PJ-AP            network to join; left out when the phone needs no Wi-Fi change
 * ecr=6                 encryption code of that network, see WiFiUtils (0 = open); needed with ssid
 * password=secret       network key; left out, the user is asked for it
 * </pre>
 * A line without '=', an unknown key, an ecr that is not a number, or an ssid without ecr make
 * the code invalid. Without ssid and ecr, ecr is -1.
 */
public class QRCodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ip;
    public String name;
    public String ssid;
    public int ecr = -1;

    private String password;
    private String mText;

    public QRCodeInfo(String text) {
        mText = text;
    }

    public QRCodeTunnelManager.RESULT parserQRCodeData() {
        if (mText == null) {
            return QRCodeTunnelManager.RESULT.READ_FAILED;
        }
        boolean hasEcr = false;
        for (String line : mText.split("\n")) {
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                return QRCodeTunnelManager.RESULT.READ_FAILED;
            }
            String key = line.substring(0, eq);
            String value = line.substring(eq + 1);
            if (key.equals("ip")) {
                ip = value;
            } else if (key.equals("name")) {
                name = value;
            } else if (key.equals("ssid")) {
                ssid = value;
            } else if (key.equals("password")) {
                password = value;
            } else if (key.equals("ecr")) {
                try {
                    ecr = Integer.parseInt(value);
                    hasEcr = true;
                } catch (NumberFormatException e) {
                    return QRCodeTunnelManager.RESULT.READ_FAILED;
                }
            } else {
                return QRCodeTunnelManager.RESULT.READ_FAILED;
            }
        }
        if (ip == null || name == null || (ssid != null && !ssid.isEmpty() && !hasEcr)) {
            return QRCodeTunnelManager.RESULT.READ_FAILED;
        }
        return QRCodeTunnelManager.RESULT.READ_SUCCESS;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
