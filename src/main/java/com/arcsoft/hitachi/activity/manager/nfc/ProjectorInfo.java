/*
 * Decodes a Wi-Fi credential payload into an SSID, authentication and encryption codes, a network
 * key, MAC text, an IPv4 address and subnet mask bytes. All parsing happens once, in the
 * constructor. Each field's position comes from fixed offsets plus the length bytes read before
 * it, so a bad length shifts every later field. Any exception, such as an offset past the payload
 * end, is caught; fields keep what was parsed so far and isVaildData stays false. The getters trim
 * the SSID, password and IP strings and store the trimmed value back.
 */
package com.arcsoft.hitachi.activity.manager.nfc;

/**
 * ProjectorInfo: information of projector , projectorInfo data
 * define as defined by specification.
 * 
 *
 */

public class ProjectorInfo {

    /**
     * Authentication codes are single-bit values; NfcManager compares them by equality, so a value
     * with several bits set matches no case there.
     */
    public static final short AUTHENTICATE_TYPE_OPEN = 1;
    public static final short AUTHENTICATE_TYPE_SHARED = 4;
    public static final short AUTHENTICATE_TYPE_WPA_PSK = 2;
    public static final short AUTHENTICATE_TYPE_WPA2PSK = 32;
    public static final short AUTHENTICATE_TYPE_WPA1X = 8;
    public static final short AUTHENTICATE_TYPE_WPA21X = 16;

    public static final short ENCRYPT_TYPE_NONE = 1;
    public static final short ENCRYPT_TYPE_WEP = 2;
    public static final short ENCRYPT_TYPE_TKIP = 4;
    public static final short ENCRYPT_TYPE_AES = 8;

    private byte[] mPayloads = null;

    private int mVerDef;
    private int mCrdDef;
    private int mNetworkIndex;
    private int mSsiLen;

    private short mAuthType;
    private short mEcrTp;

    /**
     * These start empty because parsing appends to them one char at a time.
     */
    private String mSsid = "";
    private String mSsiDef;
    private String mPassword = "";

    private String mMacAddress="";
    private String mIPAddress;
    private String mSubnetMask="";

    /**
     * Set to true only when parsing gets through the subnet mask without an exception.
     */
    private boolean isVaildData = false;

    /**
     * Constructor ,
     * 
     * @param payload
     *            data from obtained by user data exchange device.
     **/
    public ProjectorInfo(byte[] payload) {
        mPayloads = payload;
        // A null payload makes mPayloads.length throw inside the try, which leaves the object
        // invalid.
        parserPayloadData();
    }

    private void parserPayloadData() {
        isVaildData = false;
        try{
            int iLen = mPayloads.length;
            if (iLen >= 0) {
                // Read as a signed byte: 0xFF gives -1, which skips all further parsing; a payload
                // shorter than 14 bytes throws and is caught.
                mNetworkIndex = mPayloads[13];
                if (mNetworkIndex != -1) {
                    // SSID length sits at offset 17 and its bytes start at 18; a length byte of
                    // 0x80 or more reads as negative and skips parsing.
                    mSsiLen = mPayloads[17];
                    if (mSsiLen > 0) {
                        
                        for (int ssid_iter = 0; ssid_iter < mSsiLen; ssid_iter++) {
                            // Each byte becomes one char with no charset decoding, so only
                            // single-byte ASCII text comes through unchanged.
                            mSsid += (char) mPayloads[ssid_iter + 18];
                        }

                        // ENROLLESS_AUTH_ENCR_SETTING
                        int authTypePosition = 18 + mSsiLen + 5;
                        // Worked example with SSID length 5: auth code at 28, encryption code at
                        // 34, key length at 38 and key bytes from 39.
                        mAuthType = mPayloads[authTypePosition];

                        // ENROLLESS_ENCR_SETTING
                        mEcrTp = mPayloads[authTypePosition + 6];

                        // KEY INFO.
                        int passwordLen = mPayloads[authTypePosition + 6 + 4];

                        // A zero-length key still goes on to the MAC and IP fields, giving an
                        // empty password.
                        if (passwordLen >= 0) {

                            // network key
                            int passwordposition = authTypePosition + 6 + 4 + 1;
                            for (int password_iter = 0; password_iter < passwordLen; password_iter++) {
                                mPassword += (char) mPayloads[passwordposition+ password_iter];
                            }

                            // MAC info.
                            int macAddressLen = mPayloads[passwordposition
                                    + passwordLen + 3];
                            int macAddressPosition = passwordposition
                                    + passwordLen + 3 + 1;
                            for (int macAddress_iter = 0; macAddress_iter < macAddressLen; macAddress_iter++) {
                                // MAC bytes are kept as raw chars, not formatted as hex text.
                                mMacAddress += (char) mPayloads[macAddressPosition
                                       + macAddress_iter];
                            }

                            // IP Info.
                            int[] IP = new int[4];
                            int ipAddressPosition = macAddressPosition
                                    + macAddressLen + 3;
                            int ipAddressLen = 4;
                            for (int ip_iter = 0; ip_iter < ipAddressLen; ip_iter++) {
                                IP[ip_iter] = (int) mPayloads[ipAddressPosition
                                        + ip_iter];
                                // Adds 256 to turn a signed byte into 0..255, for example -64
                                // becomes 192.
                                if (IP[ip_iter] < 0) {
                                    IP[ip_iter] += 256;
                                }
                            }

                            mIPAddress = new String(IP[0] + "." + IP[1] + "."
                                    + IP[2] + "." + IP[3]);

                            // Sub-net mask info.
                            int subnetPosition = ipAddressPosition
                                    + ipAddressLen;
                            int subnetMaskLen = 4;
                            for (int subnet_iter = 0; subnet_iter < subnetMaskLen; subnet_iter++) {
                                // Mask bytes are kept as raw chars, not dotted text, so
                                // getSubnetMask returns four chars.
                                mSubnetMask += (char) mPayloads[subnetPosition
                                        + subnet_iter];
                            }

                            isVaildData = true;

                        }
                    }
                }

            }

        }  catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * during analysis ,some exception occurred ,return false ,otherwise return
     * true.
     * 
     * @return true if projector information is valid, otherwise return false.
     */
    public boolean isVaildData() {
        return isVaildData;
    }

    public String getSsid() {

        if (mSsid != null) {
            // trim drops leading and trailing chars at or below a space, including NUL padding.
            mSsid = mSsid.trim();
        }

        return mSsid;
    }

    public String getPassword() {

        if (mPassword != null) {
            mPassword = mPassword.trim();
        }

        return mPassword;
    }

    public int getNetworkIndex() {
        return mNetworkIndex;
    }

    public short getAuthType() {
        return mAuthType;
    }

    public short getEcrType() {
        return mEcrTp;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * mIPAddress stays null if parsing stopped before the IP step.
     */
    public String getIpAddress() {
        if ( mIPAddress != null ) {
            mIPAddress = mIPAddress.trim();
        }
        return mIPAddress;
    }

    public String getSubnetMask() {
        return mSubnetMask;
    }

}
